package com.beldator.sa.execution.html_utils

import android.content.Context
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.utils.Utils

class JobHTMLProvider {

    private var deliveryType: Int
    private val context: Context
    private val app: SurveyApp
    private val job: Job
    private val ALIGN_LEFT: String

    private val TABLE_START: String
    private val TABLE_END: String
    private val TR_START: String
    private val TR_END: String
    private val TABLE_HEAD_FORMAT: String
    private val HEADER_EXTRA: String
    private val HEADER_FIVE_COL_FORMAT: String
    private val ROW_FIVE_COL_FORMAT: String

    /**
     * Appends three rows to the given builder in place and returns the assembled name; a null
     * customer or address throws NullPointerException.
     */
    private fun addIndividualInfo(builder : StringBuilder, customerMapping : JobCustomerMapping): String {
        var customerInfo = builder;
        customerInfo.append(TR_START)
        // Delivery type 1 labels the customer by name, any other type as shipper
        val typeStr = if (deliveryType == 1) R.string.name else R.string.shipper_name
        addTH(customerInfo, getString(typeStr), 1, 25)
        val nameStr = Utils.getSalutationStr(
            context,
            customerMapping.customer!!.salutaion
        ) + " " + getString(customerMapping.customer!!.name) + " " + getString(customerMapping.customer!!.middleName) +
                " " + getString(customerMapping.customer!!.lastName)
        // The 1-column header at 25 plus the 3-column value at 75 fill the same four columns as
        // the e-mail/mobile row, which uses four cells of 25.
        addTD(customerInfo, nameStr, 3, 75, ALIGN_LEFT)
        customerInfo.append(TR_END)
        customerInfo.append(TR_START)
        addTH(customerInfo, getString(R.string.email), 1, 25)
        addTD(customerInfo, getString(customerMapping.customer!!.email), 1, 25, ALIGN_LEFT)
        addTH(customerInfo, getString(R.string.mobile), 1, 25)
        addTD(customerInfo,getString(customerMapping.customer!!.countryCode) + " " + getString(customerMapping.customer!!.mobileNumber), 1, 25, ALIGN_LEFT)
        customerInfo.append(TR_END)
        customerInfo.append(TR_START)
        addTH(customerInfo, getString(R.string.address), 1, 25)
        var address = customerMapping.customer!!.address!!
        addTD(customerInfo, getString(address.address), 3, 75, ALIGN_LEFT)
        customerInfo.append(TR_END)
        return nameStr
    }

    private fun addAddressDetails(builder : StringBuilder) {
        // The enquiry must be present, but either address may be null; the null then goes to
        // getString.
        val jobEnquiry = job.jobEnquiry!!
        // Service type 7 has no destination; it shows storage details instead
        val isNonMove = jobEnquiry.service_type != 7
        val originAddress = job.jobEnquiry!!.originAddress;
        val destAddress = job.jobEnquiry!!.destAddress

        // Each field adds its origin entry and then, when there is a destination, its destination
        // entry, so the list alternates origin/destination. Keep the adds paired in this order.
        val addressDetails = ArrayList<Pair<String, String>>()
        addressDetails.add(Pair(getString(R.string.address), getString(originAddress?.address)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.address), getString(destAddress?.address)))
        }
        addressDetails.add(Pair(getString(R.string.city), getString(originAddress?.city)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.city), getString(destAddress?.city)))
        }
        addressDetails.add(Pair(getString(R.string.country), getString(originAddress?.country)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.country), getString(destAddress?.country)))
        }
        addressDetails.add(Pair(getString(R.string.state), getString(originAddress?.state)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.state), getString(destAddress?.state)))
        }
        addressDetails.add(Pair(getString(R.string.zip), getString(originAddress?.zip)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.zip), getString(destAddress?.zip)))
        }
        addressDetails.add(Pair(getString(R.string.pod), getString(originAddress?.poe)))
        if (isNonMove) {
            addressDetails.add(Pair(getString(R.string.poe), getString(destAddress?.poe)))
        }
        if (isNonMove) {
            addFourCols(builder, addressDetails, getString(R.string.address_details), Pair(getString(R.string.origin), getString(R.string.destination)))
        } else {
            addTwoCols(builder, addressDetails,getString(R.string.address_details))
            // The list is reused for the storage table, so the address rows are cleared first to
            // keep them out of it.
            addressDetails.clear()
            addressDetails.add(Pair(getString(R.string.start_date), getString(jobEnquiry.storage_start_date)))
            addressDetails.add(Pair(getString(R.string.frequency), Utils.getStorageFrequencyStr(context, jobEnquiry.storage_frequency)))
            addressDetails.add(Pair(getString(R.string.duration), getString("${jobEnquiry.storage_duration}")))
            addressDetails.add(Pair(getString(R.string.storage_mode), Utils.getStorageModeStr(context, jobEnquiry.storage_mode)))
            addTwoCols(builder, addressDetails,getString(R.string.storage_details))
        }
    }

    private fun addAllocationDetails(builder : StringBuilder) {
        var manpowers = app.mManPowerDataSource.getAllManpower(job.id)
        var vehicles = app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(job.id)
        var equipments = app.mEquipmentDataSource.getAllEquipment(job.id)

        // The table is emitted only if at least one list has rows, so TABLE_START and TABLE_END
        // are always appended together or not at all.
        if (manpowers.isNotEmpty() || vehicles.isNotEmpty() || equipments.isNotEmpty()) {
            builder.append(TABLE_START)
            // A span of 5 matches the row format: a running index plus four values.
            builder.append(String.format(TABLE_HEAD_FORMAT,5, getString(R.string.allocation_details)))
            if (manpowers.isNotEmpty()) {
                // Numbering restarts at 1 in each section.
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.manpower)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.name),getString(R.string.phone), getString(R.string.date),getString(R.string.description_label)))
                manpowers.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,getString(it.name),getString(it.mobileNo),getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }
            if (vehicles.isNotEmpty()) {
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.vehicles)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.vehicle_name_number),getString(R.string.driver_name_number), getString(R.string.date),getString(R.string.description_label)))

                vehicles.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    // Name and number are joined as "name / number", and so are driver name and
                    // mobile.
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,it.vehicleName + " / " + it.vehicleNumber,it.driverName + " / " + it.driverMobile,getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }

            if (equipments.isNotEmpty()) {
                var index = 0
                builder.append(String.format(HEADER_EXTRA, 5, getString(R.string.equipment)))
                builder.append(String.format(HEADER_FIVE_COL_FORMAT,getString(R.string.name),getString(R.string.model), getString(R.string.date),getString(R.string.description_label)))
                equipments.forEach {
                    index++
                    val date = it.date?.replace(",",", ")
                    val rowInfo = String.format(ROW_FIVE_COL_FORMAT, index,getString(it.equipmentName),getString(it.equipmentModel),getString(date),getString(it.description))
                    builder.append(rowInfo)
                }
            }
            builder.append(TABLE_END)
        }
    }
}
