/*
 * Reads and writes rows of the SQLite currency table through the database handle inherited from
 * BaseDataSource, turning each row into a Curency with the private cursorToCurreancy helper. The
 * list queries sort by currency_name, getBaseCurrency picks rows whose currency_type is 1, and
 * single-row lookups match on currency_name or currency_id. Each query method closes its cursor
 * before it returns.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class CurrencyDataSource(context:Context,jobDbHelper: JobDbHelper):BaseDataSource(context,jobDbHelper) {
     /**
      * Returns every currency row sorted by currency_name. When the first query finds rows, that
      * cursor is closed and the same query is run again. The loop then walks from the first row
      * until it is past the last. On an empty table isAfterLast is already true, so the result is
      * an empty list.
      */
     fun getAllCurrency()
            : List<Curency> {

              val currencyList:MutableList<Curency> = ArrayList()

              var cursor:Cursor? = database.query("currency",null,null,null,null,null,"currency_name")
              if(cursor?.count!! >0)
              {
                  cursor.close()
                  cursor = database.query("currency",null,null,null,null,null,"currency_name")
              }

              cursor.moveToFirst()

              while(!cursor.isAfterLast) {
                  // The !! holds inside the loop because the cursor has at least one row while it
                  // is being walked.
                  val currency = cursorToCurreancy(cursor)!!
                  currencyList.add(currency)
                  cursor.moveToNext()
              }
              cursor.close()
              return currencyList
    }

    /**
     * Returns the name from the first row with currency_type = 1, or null when no row has that
     * type.
     */
    fun getBaseCurrency():String?
    {
        val  cursor:Cursor? = database.query("currency",null,
                                "currency_type = 1"
                                ,null,null,null,null,null)
        var baseCurrency:String?= null
        if((cursor?.count)!! >0) {
            cursor?.moveToFirst()
            val currency = cursorToCurreancy(cursor)!!
            baseCurrency = currency.name
        }
        cursor?.close()
        return baseCurrency
    }
    /**
     * Uses the same query and loop as getAllCurrency, so the list holds every row, including any
     * with currency_type = 1. The only difference is that an empty table gives null instead of an
     * empty list.
     */
    fun getAllCurrencyWithoutBase() :List<Curency>?
    {
        val currencyList:MutableList<Curency> = ArrayList()

        var cursor:Cursor? = database.query("currency",null,null,null,null,
                                            null,"currency_name")
        if(cursor?.count!! >0)
        {
            cursor.close()
            cursor = database.query("currency",null,null,null,null,null,"currency_name")
        }

        cursor.moveToFirst()

        while(!cursor.isAfterLast) {
            val currency = cursorToCurreancy(cursor)!!
            currencyList.add(currency)
            cursor.moveToNext()
        }
        cursor.close()

        if(currencyList.isEmpty())
            return null
        else
        return currencyList
    }

    /**
     * insertOrThrow raises an SQLException instead of returning -1 when the insert fails, for
     * example on a constraint violation.
     */
    fun createCurrency(currency:Curency)
    {
        val values = ContentValues()
        values.put("currency_name",currency.name)
        values.put("currency_type",currency.type)
        values.put("currency_remote_id",currency.remoteId)
        values.put("currency_rate",currency.currencyRate)
        database.insertOrThrow("currency",null,values)

    }

    /**
     * The name is passed as a bound parameter. If several rows share the name, only the first is
     * mapped, and no match gives null.
     */
    fun getCurrency(currencyName:String):Curency?
    {
        val cursor:Cursor = database.rawQuery(
                "Select * from currency where currency_name = ? "
                        , arrayOf(currencyName))
        var curency:Curency? = null
        if (cursor.moveToFirst()) {
            curency = cursorToCurreancy(cursor)
        }
        cursor.close()

        return curency

    }

    /**
     * Maps the row at the cursor's current position by column name, so the caller must already
     * have moved to a row. Returns null only when the cursor is null or has no rows.
     */
    private fun cursorToCurreancy (cursor:Cursor?) :Curency?
    {
        var currency:Curency?= null
        if(cursor!=null && cursor.count>0) {
            currency = Curency()
            currency?.id = cursor?.getLong(cursor.getColumnIndexOrThrow("currency_id"))
            currency?.name = cursor?.getString(cursor.getColumnIndexOrThrow("currency_name"))
            currency?.remoteId = cursor?.getLong(cursor.getColumnIndexOrThrow("currency_remote_id"))
            currency?.currencyRate = cursor?.getFloat(cursor.getColumnIndexOrThrow("currency_rate"))
            currency?.type = cursor?.getInt(cursor.getColumnIndexOrThrow("currency_type"))

        }
        return currency
    }

    /**
     * Writes only currency_rate, to the row whose currency_id equals currency.id. Other columns
     * keep their values, and when no row matches nothing changes.
     */
    fun updateCurrencyRate(currency:Curency)
    {
        val values = ContentValues()
        values.put("currency_rate",currency.currencyRate)
        database.update("currency",values,"currency_id" +
                                " = "+currency.id,null)
    }

    /**
     * Removes every row but leaves the table in place.
     */
    fun deleteCurrencyTable()
    {
        database.delete("currency",null,null)
    }
}
