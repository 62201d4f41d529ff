/*
 * Creates, updates, reads and deletes rows of the Customer table, keeping each customer's address
 * row in step through address data sources on the SurveyApp application object, so mContext must
 * be a SurveyApp. createCustomer and updateCustomer write the address before the customer, then
 * read the customer row back through cursorToCustomer to return it. getCustomer also attaches the
 * stored address, while deleteCustomer removes the customer row and then its address row.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.beldator.sa.execution.SurveyApp

class CustomerDataSource(context:Context,surveyDbHelper: JobDbHelper)
    : BaseDataSource(context, surveyDbHelper){

    /**
     * Stores the address first so its generated id can go into address_id, then builds the
     * customer row. Null or blank optional fields are left out of the insert, except cust_mobile,
     * which gets an empty string instead.
     */
    fun createCustomer(customer:Customer,address:Address):Customer?{

        address.address_type=1
        customer.address=(mContext as SurveyApp).mAddressDataSource.
                    createAddress(address)

        val values = ContentValues()
        val name = customer.name
        val email = customer.email
        val mobNo = customer.mobileNumber
        val contactPerson = customer.contactPerson
        val accountType = customer.accountType
        val company = customer.company
        val assignee_name = customer.assigneeName
        val assignee_mob_no = customer.assigneeMobNo
        val salutation=customer.salutation

        if(name!=null && name.isNotEmpty())
            values.put("cust_name",name)

        if(email!=null && email.isNotEmpty())
            values.put("cust_email",email)

        if(mobNo!=null && mobNo.isNotEmpty())
            values.put("cust_mobile",mobNo)
        else
            values.put("cust_mobile","")

        if(contactPerson!=null && contactPerson.isNotEmpty())
            values.put("contact_person",contactPerson)

        if (accountType!=null)
            values.put("account_type",accountType.value)

        if(customer.address!=null && (customer.address!!.id>0))
            values.put("address_id",customer.address?.id)

        if(company!=null && company.isNotEmpty())
            values.put("cust_company",customer.company)

        if(assignee_name!=null && assignee_name.isNotEmpty())
            values.put("cust_assignee_name",customer.assigneeName)

        values.put("cust_salutation",customer.salutation)
        if(assignee_mob_no!=null && assignee_mob_no.isNotEmpty())
        values.put("cust_assingee_mob_no",
                                        customer.assigneeMobNo)
        values.put("cust_salutation",salutation)
        // This replaces the conditional address_id put above and needs createAddress to have
        // returned a non-null address, since !! throws otherwise.
        values.put("address_id",customer.address!!.id)
        if(customer.middleName!=null && customer.middleName!!.isNotEmpty())
            values.put("cust_middle_name",customer.middleName)

        if(customer.lastName!=null && customer.lastName!!.isNotEmpty())
            values.put("cust_last_name",customer.lastName)


        // insertOrThrow throws on failure, so the read-back below runs only after a successful
        // insert.
        database.insertOrThrow("Customer",null,values)
        // The new customer is taken to be whichever row this unordered query over the whole table
        // returns last.
        var cursor:Cursor = database.query("Customer",null,null,
                            null,null,null,null)
        cursor.moveToLast()

        val createdCustomer = cursorToCustomer(cursor)
         cursor.close()
        return createdCustomer
    }

    /**
     * customer must not be null, since its fields are read with !!. Only non-empty fields are
     * written, so a blank value leaves the stored column as it was rather than clearing it. This
     * method does not write address_id, company, middle name or last name.
     */
    fun updateCustomer(customer: Customer?,address: Address?):Customer?{

        val values = ContentValues()

        // The address row is updated through its own data source before the customer row; with a
        // null address it is left as it is.
        if(address!=null)
          (mContext as SurveyApp).mAddressDataSource.updateAddress(address)


        val name = customer!!.name
        val email = customer.email
        val mobNo = customer.mobileNumber
        val contactPerson = customer.contactPerson
        val accountType = customer.accountType
        val assignee_name = customer.assigneeName
        val assignee_mob_no = customer.assigneeMobNo
        val salutation=customer.salutation

        if(name!=null && name.length>0)
            values.put("cust_name",name)

        if(email!=null && email.length>0)
            values.put("cust_email",email)

        if(mobNo!=null && mobNo.length>0)
            values.put("cust_mobile",mobNo)

        if(contactPerson!=null && contactPerson.length>0)
            values.put("contact_person",contactPerson)

        if (accountType!=null)
            values.put("account_type",accountType.value)

        if(assignee_name!=null && assignee_name.length>0)
            values.put("cust_assignee_name",customer.assigneeName)

        values.put("cust_salutation",customer.salutation)
        if(assignee_mob_no!=null && assignee_mob_no.length>0)
            values.put("cust_assingee_mob_no",
                    customer.assigneeMobNo)
        values.put("cust_salutation",salutation)

        // Matches the row by _id and reads it back by the same id, so the caller gets what is now
        // stored. An id with no row gives null.
        database.update("Customer",values,"_id" + " = " + customer.id,null)
        val cursor = database.query("Customer",null,"_id" + " = " + customer.id,
                                                            null,null,null,null,null)

        cursor.moveToFirst()
        val updatedCustomer = cursorToCustomer(cursor)
        cursor.close()
        return updatedCustomer

    }

    /**
     * Reads the customer first so its addressId is still known after the row is gone, and an
     * unknown id deletes nothing. The address is removed through mJobAddressDataSource, not the
     * mAddressDataSource used by the other methods.
     */
    fun deleteCustomer(_id:Long){
        val customer = getCustomer(_id)
        if(customer!=null) {
            println("Customer deleted with id: " + _id)
            database.delete("Customer", "_id" + " = " + _id, null)
            (mContext as SurveyApp).mJobAddressDataSource.deleteAddress(customer.addressId)

        }

    }

    /**
     * With an unknown id, customer is null and no address is looked up, so this returns null.
     */
    fun getCustomer(_id:Long): Customer? {

        val cursor:Cursor = database.query("Customer",null,"_id" + " = " + _id,
                                            null,null,null,null)
        cursor.moveToFirst()

        val customer = cursorToCustomer(cursor)
        val jobApp = (mContext as SurveyApp)
        if (customer != null)
            // cursorToCustomer always fills addressId from getLong, so the !! holds for any
            // customer that was found.
            customer.address = jobApp.mAddressDataSource.getAddress(customer.addressId!!)

        cursor.close()


        return customer
    }


    /**
     * Returns null for a null or empty cursor, and the caller must already have moved to a row.
     * The first ten fields are read by column position 0 to 9, so they depend on the Customer
     * table's column order. Salutation, middle name and last name are looked up by column name.
     */
    private fun cursorToCustomer(cursor : Cursor?): Customer? {
        var customer:Customer? = null
        if(cursor!=null && cursor.count>0) {
            customer = Customer()
            customer.id = cursor.getLong(0)
            customer.name  = cursor.getString(1)
            customer.email  = cursor.getString(2)
            customer.mobileNumber = cursor.getString(3)
            customer.addressId  = cursor.getLong(4)
            customer.contactPerson = cursor.getString(5)
            // Turns the stored integer back into an AccountType, reversing the accountType.value
            // written on insert and update.
            customer.accountType = AccountType.fromValue(cursor.getInt(6))
            customer.company = cursor.getString(7)
            customer.assigneeName = cursor.getString(8)
            customer.assigneeMobNo = cursor.getString(9)
            customer.salutation = cursor.getInt(cursor.getColumnIndexOrThrow("cust_salutation"))
            customer.middleName = cursor.getString(cursor.getColumnIndexOrThrow("cust_middle_name"))
            customer.lastName = cursor.getString(cursor.getColumnIndexOrThrow("cust_last_name"))
        }

        return customer
    }
}
