/*
 * Stores and reads the app's user profile in the SQLite "user" table through the database handle
 * that BaseDataSource supplies. createUser lowercases the email before saving it. getUser
 * lowercases its argument too, so lookups by email match the stored form. updateUser and
 * updateUserDetails instead match on the email exactly as given. Every read turns a row into a
 * User through cursorToUser, and several reads take whichever row the cursor puts first or last,
 * so the code works best when the table holds one user.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import java.util.Locale

class UserDataSource(context: Context, helper: JobDbHelper) : BaseDataSource(context, helper) {

    /**
     * Runs an unfiltered query and maps the cursor's first row, or yields null when the table is
     * empty. `use` closes the cursor even if mapping throws.
     */
    val user: User?
        get() {
            val db = database
            return db.query("user", null, null, null, null, null, null).use { cursor ->
                if (cursor.moveToFirst())
                    cursorToUser(cursor)
                else
                    null
            }
        }

    /**
     * Walks every row and keeps overwriting the result, so it returns the name from the last row,
     * or null when there are no rows.
     */
    fun getUserName(): String? {
        val db = database
        val cursor = db.rawQuery("select name from user", null)
        var userName: String? = null
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                userName = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            }
        }
        cursor.close()
        return userName
    }

    /**
     * When email is null the "email" column is left out of the insert, so that row can't later be
     * found by getUser.
     */
    fun createUser(name: String, id: String?, mobile: String?, email: String?, company: String?, designation: String?, city: String?,
                   country: String?, server_url: String?, sendtoEmail: String?, password: String?, licenceCode: String?, osType: Int?,
                   driveId: String?, userType: Int): User? {
        val values = ContentValues()
        values.put("name", name)
        values.put("user_id", id)
        values.put("mobile", mobile)
        if(email!=null)
            values.put("email", email.lowercase(Locale.getDefault()))
        values.put("city", city)
        values.put("country", country)
        values.put("password", password)
        values.put("server_url", server_url)
        values.put("sendto_email", sendtoEmail)
        values.put("company", company)
        values.put("designation", designation)
        values.put("licence_code", licenceCode)
        values.put("os_type", osType)
        values.put("drive_id", driveId)
        values.put("user_type", userType)

        val db = database
        // insertOrThrow raises SQLException on failure instead of returning -1.
        val rowId = db.insertOrThrow("user", null, values)
        var newUser: User? = null
        if (-1L != rowId) {
            // Reads the new row back by taking the last row of an unordered query of the whole
            // table, then maps it.
            val cursor = database.query("user", null, null, null,
                    null, null, null)
            cursor.moveToLast()
            newUser = cursorToUser(cursor)
            cursor.close()
        }
        return newUser
    }

    /**
     * A null where clause removes every row in the table.
     */
    fun deleteUser() {
        database.delete("user", null, null)
    }

    fun getUser(email: String?): User? {
        var user: User? = null
        if (email != null) {
            val db = database
            val cursor = db.query("user", null,
                    "email=?",
                    arrayOf(email.lowercase(Locale.getDefault())), null, null, null)
            if (cursor.count > 0 && cursor.moveToFirst()) {
                user = cursorToUser(cursor)
            }
            cursor.close()
        }
        return user
    }

    /**
     * Rewrites the profile columns of the row whose email equals user.email exactly, with no
     * lowercasing here. The columns user_id, os_type and drive_id are left untouched.
     */
    fun updateUser(user: User): Boolean {
        val values = ContentValues()
        values.put("email", user.email)
        values.put("name", user.name)
        values.put("mobile", user.mobile)
        values.put("city", user.city)
        values.put("country", user.country)
        values.put("password", user.password)
        values.put("server_url", user.serverURL)
        values.put("sendto_email", user.sendto_email)
        values.put("company", user.company)
        values.put("designation", user.designation)
        // A blank licence code is not written, so the stored code is kept. For example, "  " trims
        // to length 0 and is skipped.
        if (user.licenceCode != null && user.licenceCode!!.trim { it <= ' ' }.length > 0) {
            values.put("licence_code", user.licenceCode)
        }

        values.put("user_type", user.userType)
        val db = database
        val rowUpdated = db.update("user", values,
                "email=?",
                arrayOf(user.email))
        // Returns true only when exactly one row matched. Zero matches, or duplicate emails giving
        // 2, both return false.
        return rowUpdated == 1
    }


    /**
     * Maps the cursor's current row. It returns null for a null or empty cursor and throws
     * IllegalArgumentException if any named column is missing.
     */
    private fun cursorToUser(cursor: Cursor?): User? {
        if (cursor != null) {
            if (cursor.count > 0) {
                val user = User()
                user.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                user.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"))
                user.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                user.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
                user.email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
                user.city = cursor.getString(cursor.getColumnIndexOrThrow("city"))
                user.country = cursor.getString(cursor.getColumnIndexOrThrow("country"))
                user.company = cursor.getString(cursor.getColumnIndexOrThrow("company"))
                user.licenceCode = cursor.getString(cursor.getColumnIndexOrThrow("licence_code"))
                user.designation = cursor.getString(cursor.getColumnIndexOrThrow("designation"))
                user.serverURL = cursor.getString(cursor.getColumnIndexOrThrow("server_url"))
                user.sendto_email = cursor.getString(cursor.getColumnIndexOrThrow("sendto_email"))
                user.password = cursor.getString(cursor.getColumnIndexOrThrow("password"))
                user.osType = cursor.getInt(cursor.getColumnIndexOrThrow("os_type"))
                user.driveId = cursor.getString(cursor.getColumnIndexOrThrow("drive_id"))
                user.userType = cursor.getInt(cursor.getColumnIndexOrThrow("user_type"))
                return user
            }
        }
        return null
    }

    /**
     * Changes only name, country, city and designation for the exact email given. The count of
     * updated rows is ignored, so a missing email goes unnoticed.
     */
    fun updateUserDetails(name: String, email: String, country: String, city: String, designation: String) {
        val values = ContentValues()
        values.put("name", name)
        values.put("country", country)
        values.put("city", city)
        values.put("designation", designation)
        val db = database
        db.update("user", values,
                "email=?",
                arrayOf(email))
    }
}
