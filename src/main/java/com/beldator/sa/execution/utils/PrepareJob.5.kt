package com.beldator.sa.execution.utils

import android.content.Context
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.InsuranceCategory
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.ws.json.model.AddressDetail
import com.beldator.sa.execution.ws.json.model.CustomerDetail
import com.beldator.sa.execution.ws.json.model.MobileInsuranceClaimItem
import com.beldator.sa.execution.ws.json.model.MoverAssociateType

/**
 * Builds the address, customer and insurance-claim models from a stored Job.
 */
class PrepareJob {

    /**
     * Requires jobEnquiry and both its origin and destination addresses to be non-null, otherwise
     * this throws.
     */
    private fun prepareAddressDetail(
            survey: Job,
            context: Context, app: SurveyApp?): AddressDetail {
        val addressDetail = AddressDetail()

        val destinationDate = survey
                .jobEnquiry!!
                .arrival_date
        val destinationAddress = survey
                .jobEnquiry!!
                .destAddress!!
        addressDetail.setmDestinationAddress(destinationAddress.address)
        addressDetail.setmDestinationCity(destinationAddress.city)
        addressDetail.setmDestinationCountry(destinationAddress.country)
        addressDetail.setmDestinationLocation(destinationAddress.location)
        addressDetail.setmDestinationState(destinationAddress.state)
        addressDetail.setmDestinationZip(destinationAddress.zip)
        // Each date goes through the same ISO conversion so all dates in the detail share one
        // format.
        addressDetail.setmLoadDateIso(Utils.getIsoDateString(
                survey.jobEnquiry!!.loading_date))
        addressDetail.setmMoveDateIso(Utils.getIsoDateString(
                survey.jobEnquiry!!.move_date))
        addressDetail.setmEstDeliveryDateIso(Utils.getIsoDateString(
                survey.jobEnquiry!!.estDeliveryDate))
        addressDetail.setmArrivalDateIso(Utils.getIsoDateString(
                survey.jobEnquiry!!.arrival_date))
        val originAddress = survey.jobEnquiry!!.originAddress!!
        addressDetail.setmOriginAddress(originAddress.address)
        addressDetail.setmOriginCity(originAddress.city)
        addressDetail.setmOriginCountry(originAddress.country)
        addressDetail.setmOriginLocation(originAddress.location)
        addressDetail.setmOriginState(originAddress.state)
        addressDetail.setmOriginZip(originAddress.zip)
        addressDetail.setmPackingDateIso(Utils.getIsoDateString(
                survey.jobEnquiry!!.packing_date))
        addressDetail.setmPoEntry(originAddress.poe)
        addressDetail.setmPoExit(destinationAddress.poe)
        return addressDetail
    }

    /**
     * A corporate, customer or agent that is present must have a non-null address, or this throws.
     */
    private fun prepareCustomerDetails(job: Job, app: SurveyApp): CustomerDetail {
        val customerMapping = app.mJobCustomerMappingDataSource
                .getCustomerMapping(job.id)
        val customerDetail = CustomerDetail()
        // Throws if no mapping exists for this job id; every job passed here must have one.
        if (customerMapping!!.corporate != null) {
            customerDetail.setmCorporateName(customerMapping.corporate!!.name)
            customerDetail.setmCorporateContactEmail(customerMapping.corporate!!.email)
            customerDetail.setmCorporateContactmobile(customerMapping.corporate!!.mobileNumber)
            customerDetail.setmCorporateAddress(customerMapping.corporate!!.address!!.address)
            customerDetail.setmCorporateContactName(customerMapping.corporate!!.contactPerson)
            // A customerId of -1 marks the mapping as having no customer, so the associate type is
            // left null; otherwise it is 1.
            customerDetail.setmCorporateAssociateCustomerType(if (customerMapping.customerId == -1L) null else 1)
        }
        customerDetail.accountType = customerMapping.type
        if (customerMapping.customer != null) {
            customerDetail.setmCustomerName(customerMapping.customer!!.name)
            customerDetail.setmCustomerEmail(customerMapping.customer!!.email)
            customerDetail.setmCustomerMobile(customerMapping.customer!!.mobileNumber)
            customerDetail.setmCustomerMiddleName(customerMapping.customer!!.middleName)
            customerDetail.setmCustomerLastName(customerMapping.customer!!.lastName)
            customerDetail.setmCustomerMobileCountryCode(customerMapping.customer!!.countryCode)
            customerDetail.setmCustomerMobileCountryCodeString(customerMapping.customer!!.countryCodename)
            customerDetail.setmCustomerAddress(customerMapping.customer!!.address!!.address)
            customerDetail.setmCustomerCompany(customerMapping.customer!!.company)
        }
        if (customerMapping.agent != null) {
            customerDetail.setmMoverName(customerMapping.agent!!.name)
            customerDetail.setmMoverContactEmail(customerMapping.agent!!.email)
            customerDetail.setmMoverContactmobile(customerMapping.agent!!.mobileNumber)
            customerDetail.setmMoverAddress(customerMapping.agent!!.address!!.address)
            customerDetail.setmMoverContactName(customerMapping.agent!!.contactPerson)
            // Corporate takes precedence over customer; if neither id is set, the mover associate
            // type stays unset.
            if (customerMapping.corporationId != -1L) customerDetail
                    .setmMoverAssociateCustomerType(MoverAssociateType.CORPORATE) else if (customerMapping.customerId != -1L) customerDetail
                    .setmMoverAssociateCustomerType(MoverAssociateType.CUSTOMER)
        }
        // The job id is sent as its decimal string, for example 42 becomes "42".
        customerDetail.setmMobileSurveyId("" + job.id)


        val productType = job.jobEnquiry!!.product_type
        // Product type is optional; without it the move product type is left unset.
        if (productType != null) {
            customerDetail.setmMoveProductType(app.mProductDataSource.getProductId(productType))
        }
        customerDetail.setmServiceType(Utils.getServiceStr(app, job.jobEnquiry!!.service_type))
        customerDetail.setmSurveyDateIso(Utils.getIsoDateString(job.job_date))
        return customerDetail
    }

    private fun prepareInsurnceDetails(id: Long, context: Context, app: SurveyApp): List<MobileInsuranceClaimItem> {
        val list = ArrayList<MobileInsuranceClaimItem>()
        val allClaimInsurance = app.mInsuranceFormDataSource.getAllClaimInsurance(id)
        // A null or empty result yields an empty list, so callers never receive null.
        if (allClaimInsurance != null && allClaimInsurance.size > 0) {
            for (form in allClaimInsurance) {
                val instem = MobileInsuranceClaimItem()
                instem.setmQuantity(form.getQty)
                val category = InsuranceCategory.fromPacketType(form.itemType)
                // An item type with no matching category leaves the insurance category unset
                // rather than failing.
                if (category != null) {
                    instem.setmInsuranceCategory(category.value)
                }
                // Only item types 4 and 5 get a category ID, looked up by the form's type name,
                // which must be non-null for them. Other types keep no category ID.
                if (form.itemType == 4) {
                    instem.setmCategoryID(app.mVehicleTypeDataSource.getVehicleId(form.type!!))
                } else if (form.itemType == 5) {
                    instem.setmCategoryID(app.mPetTypeDataSource.getPetId(form.type!!))
                }
                instem.setmMobileID(form.packetId.toInt())
                instem.setmDescription(form.description)
                instem.setmItemName(form.name)
                instem.setmValue(form.value)
                list.add(instem)
            }
        }
        return list
    }
}
