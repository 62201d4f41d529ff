/*
 * Reads and writes the product_type table, where each row links a product_id and product_name to a
 * numeric p_service_type. Lookups by id or name use the last matching row, and cursorToProductType
 * maps rows to ProductType. Missing rows yield a default ProductType or 0 rather than null, except
 * in createProductType.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.util.Log
import android.widget.Toast
import com.beldator.sa.execution.R
import com.beldator.sa.execution.log.QMLog

class ProductDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every product type in query order; an empty table yields an empty list.
     */
    val allProductType: List<ProductType>
        get() {
            val productList = ArrayList<ProductType>()
            var cursor = database.query("product_type", null, null, null, null, null, null)
            if (cursor.count < 1) {
                cursor.close()
                cursor = database.query("product_type", null, null, null, null, null, null)
            }
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val pt = cursorToProductType(cursor)
                productList.add(pt!!)
                cursor.moveToNext()
            }
            cursor.close()
            return productList

        }

    /**
     * Storage products are the rows whose p_service_type equals 7.
     */
    fun getStorageProducts(): List<ProductType> {
        val productList = ArrayList<ProductType>()
        val cursor = database.query("product_type", null, "p_service_type = '7'", null, null, null, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val pt = cursorToProductType(cursor)
            productList.add(pt!!)
            cursor.moveToNext()
        }
        cursor.close()
        return productList
    }

    /**
     * Clears the table and prints the count to standard output, e.g. "No of Rows Deleted: 12".
     */
    fun deleteProductTypeTable() {
        val rowAffected = database.delete("product_type", null, null)
        var message: String
        val builder = StringBuilder()
        builder.append("No of Rows Deleted: ")
        builder.append(rowAffected)

        message = builder.toString()
        println(message)


    }

    /**
     * Inserts a product type and returns the last row of an unordered full-table query as the new
     * record; insertOrThrow raises an exception rather than returning -1.
     */
    fun createProductType(productType: ProductType): ProductType? {
        val values = ContentValues()
        values.put("product_id", productType.productId)
        values.put("product_name", productType.productName)
        values.put("p_service_type", productType.serviceType)


        val insertId = database.insertOrThrow("product_type", null, values)
        Log.d("ProductType", "inserted id:$insertId")

        val cursor = database.query("product_type", null, null, null, null, null, null)
        cursor.moveToLast()
        val newProductType = cursorToProductType(cursor)
        cursor.close()
        return newProductType
    }

    /**
     * Returns the last row whose quoted product_id equals the given id, or a fresh ProductType
     * when no row matches.
     */
    fun getProductType(productId: Int?): ProductType {
        var productType = ProductType()
        val cursor = database.query("product_type", null, "product_id = '" + productId + "'", null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            try {
                productType = cursorToProductType(cursor)!!
            } catch (e: CursorIndexOutOfBoundsException) {
                Toast.makeText(mContext, R.string.please_sync_settings_again, Toast.LENGTH_LONG).show()
            }

        }
        cursor.close()
        return productType
    }

    /**
     * Returns the product id for an exact name match, bound as a parameter, or 0 when no row has
     * that name.
     */
    fun getProductId(productName: String): Int {
        var id = 0
        val db = database
        val cursor = db.query("product_type", null, "product_name = ?", arrayOf(productName), null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            id = cursor.getInt(cursor.getColumnIndexOrThrow("product_id"))
        }
        cursor.close()
        return id
    }

    /**
     * Only serviceType is filled in the returned ProductType; an unknown name or a failed read,
     * which is logged, leaves it a default ProductType, and the result is never null.
     */
    fun getServiceType(productName: String): ProductType? {
        val productType = ProductType()
        val db = database
        val cursor = db.query("product_type", null, "product_name = ?", arrayOf(productName), null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            try {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("p_service_type"))
                Log.d("S TYPE", id.toString())
                productType.serviceType = id
            } catch (e: Exception) {
                QMLog.Log.d("ProductDataSource", e.message)
            }

        }
        cursor.close()
        return productType
    }

    /**
     * Logs the cursor's row count, then maps the current row's name, id and service type; an empty
     * cursor gives null.
     */
    private fun cursorToProductType(cursor: Cursor): ProductType? {
        Log.d("ROWS", cursor.count.toString())
        if (cursor != null)
            if (cursor.count > 0) {
                val pType = ProductType()
                pType.productName = cursor.getString(cursor.getColumnIndexOrThrow("product_name"))
                pType.productId = cursor.getInt(cursor.getColumnIndexOrThrow("product_id"))
                pType.serviceType = cursor.getInt(cursor.getColumnIndexOrThrow("p_service_type"))
                return pType
            }

        return null
    }
}
