/*
 * Reads and writes the goods_type table through the database handle inherited from BaseDataSource;
 * each row pairs a local goods_type_key with a goods_type_remote_key and a text value. Rows come
 * back as GoodsType objects built by the companion's cursorToGoodsType, which returns null for a
 * null or empty cursor. insertDataIfEmpty seeds the table from a string resource. The lookups then
 * translate between text values, local keys and remote keys. The existence check and
 * getGoodsTypeKey match names without regard to case, while the remote-key lookup by value needs
 * an exact match.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.DatabaseUtils
import android.util.Log
import android.widget.Toast
import com.beldator.sa.execution.R
import com.beldator.sa.execution.executor.DefaultExecutorSupplier

class GoodsTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {
    /**
     * Projection used by the list and key lookups; createGoodsType and insertDataIfEmpty query
     * with a null projection, which returns every column.
     */
    private val allColumns = arrayOf("goods_type_key", "goods_type_remote_key", "goods_type_value")

    /**
     * Maps each row from first to past-the-end; on an empty cursor isAfterLast is already true, so
     * an empty list is returned.
     */
    fun getAllGoodsTypes(): List<GoodsType> {
        val goodsTypes: MutableList<GoodsType> = ArrayList()
        var cursor = database.query("goods_type", allColumns, null, null, null, null, null)
        if (cursor.count < 1)
        {
            cursor.close()
            cursor= database.query("goods_type", allColumns, null, null, null, null, null)
        }
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val goodsType = cursorToGoodsType(cursor)!!
            goodsTypes.add(goodsType)
            cursor.moveToNext()
        }
        cursor.close()
        return goodsTypes
    }

    fun createGoodsType(goodsType: GoodsType): GoodsType {
        val values = ContentValues()

        // A negative remote key leaves goods_type_remote_key out of the insert, so only the text
        // value is supplied.
        if(goodsType.goodsTypeRemoteKey >=0){
            Log.d("TT", goodsType.goodsTypeRemoteKey.toString())
            values.put("goods_type_remote_key", goodsType.goodsTypeRemoteKey)
            Log.d("Key and value", goodsType.goodsTypeRemoteKey.toString() +"  " + goodsType.goodsType)
        }
        values.put("goods_type_value", goodsType.goodsType)

        database.insertOrThrow("goods_type", null, values)
        // The newly inserted row is the last one in the table
        val cursor = database.query("goods_type", null, null, null, null, null, null)
        cursor.moveToLast()
        val newGoodsType = cursorToGoodsType(cursor)
        Log.d("DAMN",newGoodsType!!.goodsTypeRemoteKey.toString())
        cursor.close()
        return newGoodsType
    }

    // Seeds the table from the goods_type string array, numbering remote keys from 1
    fun insertDataIfEmpty(){
        val cursor = database.query("goods_type", null, null, null, null, null, null)

        // Seeding runs only when the table has no rows; an array of three entries gets remote keys
        // 1, 2 and 3 in array order.
        if(cursor.count<=0) {
            val types = mContext.resources.getStringArray(R.array.goods_type)
            var order = 1
            for (type in types) {
                val values = ContentValues()

                values.put("goods_type_value", type)
                values.put("goods_type_remote_key", order)
                database.insertOrThrow("goods_type", null, values)

                order += 1
            }
        }
        cursor.close()
    }

    fun isGoodsTypeExists(goodsType: String): Boolean{
        // The value is quoted by sqlEscapeString before concatenation, and COLLATE NOCASE lets
        // "Boxes" match a stored "boxes".
        val cursor = database
                .rawQuery("SELECT goods_type_value" +
                        " FROM goods_type" +
                        " WHERE  goods_type_value" +
                        "  =  " + DatabaseUtils.sqlEscapeString(goodsType) + " COLLATE NOCASE", null)
        return if (cursor != null) {
            val exists = cursor.count > 0
            cursor.close()
            exists
        }else{
            false
        }
    }

    fun updateGoodsType(oldGoodsType: GoodsType, newGoodsType: GoodsType) {
        val values = ContentValues()
        values.put("goods_type_value", newGoodsType.goodsType)
        // Only the text value changes; the row is chosen by the old object's local key, and its
        // remote key is left as it was.
        database.update("goods_type", values, "goods_type_key = " + oldGoodsType.goodsTypeKey, null)
    }

    fun deleteGoodsType(goodsType: GoodsType) {
        // The value is read with !!, so a GoodsType whose text is null throws before the delete
        // runs.
        val id = goodsType.goodsType!!
        println("Customer deleted with id: $id")
        database.delete("goods_type", "goods_type_key = " + goodsType.goodsTypeKey, null)
    }

    fun deleteGoodsTypeTable(){
        database.delete("goods_type", null, null)
    }

    fun deleteGoodsType(goodsTypeKey: Int) {
        database.delete("goods_type", "goods_type_key = " + goodsTypeKey, null)
    }

    /**
     * Looks up by remote key; with no matching row the cursor stays before the first position,
     * getString throws, and null is returned.
     */
    fun getGoodsTypeValue(key: Int): String? {
        val cursor = database.query("goods_type", allColumns, "goods_type_remote_key = " + key, null, null, null, null)
        cursor.moveToFirst()
        var cVal: String? = null
        try {
            cVal = cursor.getString(cursor.getColumnIndexOrThrow("goods_type_value"))
        }catch (e: CursorIndexOutOfBoundsException){
            // No row for this key: ask the user to sync the settings again
            DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute(object: Runnable{
                // Posted through the main-thread executor so the toast is shown on the UI thread
                // whichever thread runs the lookup.
                override fun run() {
                    Toast.makeText(mContext, R.string.please_sync_settings_again,Toast.LENGTH_LONG).show()
                }

            })
        }

        cursor.close()
        return cVal
    }

    fun getGoodsTypeKey(value : String): Long{
        val cursor = database.query("goods_type", allColumns,
                "goods_type_value = ? COLLATE NOCASE ", arrayOf<String>(value), null, null, null)
        // Returns 0 when no row matches; when several rows match without regard to case,
        // moveToLast takes the last one the query returned.
        var key: Long = 0
        if(cursor.count > 0){
            cursor.moveToLast()
            key = cursor.getLong(cursor.getColumnIndexOrThrow("goods_type_key"))
        }
        cursor.close()
        return key
    }

    fun getGoodsTypeRemoteKeyInt(value : String): Int{
        Log.d("VALUE", value)
        // Stays -1 when no row has exactly this value, because cursorToGoodsType returns null for
        // an empty cursor.
        var key:Int = -1
        val cursor = database.query("goods_type", allColumns,
                "goods_type_value= ?",
                arrayOf<String>(value), null, null, null)
        cursor.moveToFirst()

        val goodsType = cursorToGoodsType(cursor)
        if(goodsType!=null){
            key = goodsType.goodsTypeRemoteKey
            Log.d("KEY",key.toString())
        }
        cursor.close()

        return key
    }

    companion object {
        /**
         * Reads the row at the cursor's current position, so callers must move onto a row first;
         * getColumnIndexOrThrow throws if any of the three columns is missing from the projection.
         */
        fun cursorToGoodsType(cursor: Cursor?): GoodsType? {
            var goodsType: GoodsType? = null
            if (cursor != null && cursor.count > 0) {
                val listKey = cursor.getInt(cursor.getColumnIndexOrThrow("goods_type_key"))
                val listRemoteId = cursor.getInt(cursor.getColumnIndexOrThrow("goods_type_remote_key"))
                val listValue = cursor.getString(cursor.getColumnIndexOrThrow("goods_type_value"))
                Log.d("Goods REMOTE", listRemoteId.toString())
                goodsType = GoodsType(listKey, listRemoteId, listValue)
            }
            return goodsType
        }
    }
}
