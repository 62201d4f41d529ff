/*
 * Persists job contacts in the job_customer table and keeps each row's address in step through the
 * application's address data source, which it reaches by casting the context to SurveyApp. Create
 * and update write the address first and the customer row second, then read the row back through
 * cursorToCustomer. Reads by id or by account type also attach the stored address. Delete removes
 * the customer row and then its address. The context must be a SurveyApp instance, or each cast
 * throws ClassCastException.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.SurveyApp

class JobCustomerDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {


    fun createCustomer(customer: JobCustomer, address: JobAddress): JobCustomer? {
        // Every address saved through this method gets type 1 before it is stored.
        address.address_type = 1
        customer.address = (mContext as SurveyApp).mJobAddressDataSource.createAddress(address)


        val values = ContentValues()
        val name = customer.name
        val email = customer.email
        val mobileNumber = customer.mobileNumber
        val contactPerson = customer.contactPerson
        val atype = customer.accountType
        val company = customer.company
        val salutaion = customer.salutaion
        // Blank strings are skipped, so their columns keep the table default. Mobile is the
        // exception: when missing it is stored as an empty string.
        if (name != null && name.length > 0)
            values.put("cust_name", name)
        if (salutaion != -1)
            values.put("cust_salutation", salutaion)
        if (email != null && email.length > 0)
            values.put("cust_email", email)
        if (mobileNumber != null && mobileNumber.length > 0)
            values.put("cust_mobile", mobileNumber)
        else
            values.put("cust_mobile", "")
        if (contactPerson != null && contactPerson.length > 0)
            values.put("contact_person", contactPerson)
        if (atype != null)
            values.put("account_type", atype.value)
        if (customer.address != null && customer.address!!.id > 0)
            values.put("address_id", customer.address!!.id)
        // This unconditional put replaces the one guarded by the -1 check above, so the salutation
        // is always stored, including -1.
        values.put("cust_salutation", customer.salutaion)
        if (company != null && company.length > 0)
            values.put("cust_company", customer.company)
        // Also unconditional: it overwrites the guarded address_id put, and it throws
        // NullPointerException when createAddress returned no address.
        values.put("address_id", customer.address!!.id)

        if (customer.middleName != null && customer.middleName!!.length > 0)
            values.put("cust_middle_name", customer.middleName)
        if (customer.lastName != null && customer.lastName!!.length > 0)
            values.put("cust_last_name", customer.lastName)
        if (customer.countryCode != null && customer.countryCode!!.length > 0)
            values.put("cust_country_code", customer.countryCode)

        if (customer.countryCodename != null && customer.countryCodename!!.length > 0)
            values.put("cust_country_code_name", customer.countryCodename)

        database.insertOrThrow("job_customer", null, values)
        // Reads the whole table and returns the row the cursor places last. The address field of
        // this result is not filled.
        val cursor = database.query(
            "job_customer", null, null, null, null,
            null, null
        )
        cursor.moveToLast()
        val c = cursorToCustomer(cursor)
        cursor.close()
        return c

    }

    /**
     * Requires a non-null customer with a stored id. Unlike createCustomer, only null fields are
     * skipped, so an empty string clears its column. company and address_id are never changed
     * here, and the address row is updated only when an address is passed.
     */
    fun updateCustomer(customer: JobCustomer?, address: JobAddress?): JobCustomer? {

        val values = ContentValues()
        if (address != null)
            (mContext as SurveyApp).mJobAddressDataSource.updateAddress(address)

        val name = customer!!.name
        val email = customer.email
        val mobileNumber = customer.mobileNumber
        val contactPerson = customer.contactPerson
        val atype = customer.accountType
        val salutaion = customer.salutaion
        if (name != null && name.length > 0)
            values.put("cust_name", name)
        values.put("cust_salutation", salutaion)
        if (email != null)
            values.put("cust_email", email)
        if (mobileNumber != null)
            values.put("cust_mobile", mobileNumber)
        if (contactPerson != null)
            values.put("contact_person", contactPerson)
        if (atype != null)
            values.put("account_type", atype.value)

        if (customer.middleName != null)
            values.put("cust_middle_name", customer.middleName)
        if (customer.lastName != null)
            values.put("cust_last_name", customer.lastName)
        if (customer.countryCode  != null )
            values.put("cust_country_code", customer.countryCode)

        if (customer.countryCodename != null)
            values.put("cust_country_code_name", customer.countryCodename)



        // The row is matched by _id. If no row matches, nothing changes and the re-read below
        // returns null.
        database.update(
            "job_customer",
            values,
            "_id = " + customer.id,
            null
        )

        val cursor = database.query(
            "job_customer", null, "_id = " + customer.id,
            null, null, null, null, null
        )
        cursor.moveToFirst()
        val c = cursorToCustomer(cursor)
        cursor.close()
        return c
    }

    /**
     * Does nothing for an unknown id. Otherwise it deletes the row, then the address it points to
     * through address_id.
     */
    fun deleteCustomer(_id: Long) {
        val customer = getCustomer(_id)
        if (customer != null) {
            println("Customer deleted with id: $_id")
            database.delete("job_customer", "_id = $_id", null)
            (mContext as SurveyApp).mJobAddressDataSource.deleteAddress(customer.address_id)
        }
    }

    /**
     * cust_name is passed as orderBy, so every matching row is returned, sorted by name.
     * Each row's address costs one extra query.
     */
    fun getCustomersByType(accountType: AccountType): List<JobCustomer> {
        val customers = ArrayList<JobCustomer>()
        val cr = database.query(
            "job_customer", null,
            "account_type" + "=?",
            arrayOf("" + accountType.value), null, null, "cust_name", null
        )
        cr.moveToFirst()
        while (!cr.isAfterLast) {
            var customer: JobCustomer? = cursorToCustomer(cr)
            // cursorToCustomer cannot return null here, because the loop runs only while the
            // cursor has rows.
            customer!!.address = (mContext as SurveyApp).mJobAddressDataSource.getAddress(customer.address_id)
            customers.add(customer)
            cr.moveToNext()
        }
        cr.close()
        return customers
    }

    /**
     * Returns null when no row has this id. Otherwise it returns the customer with its address
     * loaded by address_id.
     */
    fun getCustomer(_id: Long): JobCustomer? {
        var c: JobCustomer? = null
        val cr = database.query(
            "job_customer", null, "_id = " + _id,
            null, null, null, null, null
        )
        if (cr.count > 0) {
            cr.moveToFirst()
            c = cursorToCustomer(cr)
            if (c != null)
                c.address = (mContext as SurveyApp).mJobAddressDataSource.getAddress(c.address_id)
        }
        cr.close()
        return c
    }

    /**
     * Returns null for a null or empty cursor. Any exception while reading, such as a missing
     * column, is swallowed. The customer then keeps only the fields read before the failure, and
     * id stays -1 if even _id fails.
     */
    private fun cursorToCustomer(cursor: Cursor?): JobCustomer? {
        var customer: JobCustomer? = null
        // Elvis binds tighter than >, so this reads as (count or 0) > 0.
        if (cursor?.count ?: 0 > 0) {
            customer = JobCustomer()
            try {
                customer.id = cursor!!.getLong(cursor.getColumnIndexOrThrow("_id"))
                customer.name = cursor.getString(cursor.getColumnIndexOrThrow("cust_name"))
                customer.email = cursor.getString(cursor.getColumnIndexOrThrow("cust_email"))
                customer.mobileNumber =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_mobile"))
                customer.address_id =
                    cursor.getLong(cursor.getColumnIndexOrThrow("address_id"))
                customer.contactPerson =
                    cursor.getString(cursor.getColumnIndexOrThrow("contact_person"))
                customer.accountType = AccountType.fromValue(
                    cursor.getInt(
                        cursor
                            .getColumnIndexOrThrow("account_type")
                    )
                )
                customer.company =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_company"))
                customer.salutaion =
                    cursor.getInt(cursor.getColumnIndexOrThrow("cust_salutation"))

                customer.middleName =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_middle_name"))
                customer.lastName =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_last_name"))
                customer.countryCode =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_country_code"))

                customer.countryCodename =
                    cursor.getString(cursor.getColumnIndexOrThrow("cust_country_code_name"))
            } catch (e: Exception) {
            }

        }
        return customer
    }

}
