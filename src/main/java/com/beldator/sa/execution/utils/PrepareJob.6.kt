package com.beldator.sa.execution.utils

import android.content.Context
import android.util.Log

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.AccountType
import com.beldator.sa.execution.db.Address
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.Customer
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Enquiry
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Item
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobAssignee
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Pet
import com.beldator.sa.execution.db.ResourceMapping
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.db.SurveyPackingType
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.db.Vehicle
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.ws.json.model.AdditionalInforList
import com.beldator.sa.execution.ws.json.model.CustomerFeedbackRating
import com.beldator.sa.execution.ws.json.model.Insurance
import com.beldator.sa.execution.ws.json.model.ItemClass
import com.beldator.sa.execution.ws.json.model.LocationAddress
import com.beldator.sa.execution.ws.json.model.MobileAccountsAssignee
import com.beldator.sa.execution.ws.json.model.MobileDeliveryNote
import com.beldator.sa.execution.ws.json.model.MobileImageUrl
import com.beldator.sa.execution.ws.json.model.MobileInsuranceClaimItem
import com.beldator.sa.execution.ws.json.model.MobileJobTask
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import com.beldator.sa.execution.ws.json.model.MobileResourceAllocation
import com.beldator.sa.execution.ws.json.model.MobileTaskID
import com.beldator.sa.execution.ws.json.model.MoverAssociateType
import com.beldator.sa.execution.ws.json.model.OperationGoodsMobile
import com.beldator.sa.execution.ws.json.model.OverAll
import com.beldator.sa.execution.ws.json.model.PackedBy
import com.beldator.sa.execution.ws.json.model.PetItem
import com.beldator.sa.execution.ws.json.model.ShipmentDetails
import com.beldator.sa.execution.ws.json.model.SugestnFeedback
import com.beldator.sa.execution.ws.json.model.SurveyItem
import com.beldator.sa.execution.ws.json.model.TransitStorageDetails
import com.beldator.sa.execution.ws.json.model.VehicleItem
import com.beldator.sa.execution.ws.json.model.WarehouseDetails
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

// Turns the mobile job response and goods-receive data into job, survey,
// packet and related records.
object PrepareJob {

    /**
     * Writes the survey, the job and every related record from one server response into the local
     * data sources, then returns the job reloaded with its child lists. The sections run in a
     * fixed order because later ones read what earlier ones stored. The survey comes before the
     * job (job.surveyId). The job comes before tasks and allocations (mJob.id). Tasks come before
     * resource mappings. Allocations come before packets (loadingVehicleId). Packets come before
     * delivery notes and insurance claims, which look packets up by import id. Returns null only
     * when mMobileJobDetails is missing.
     */
    fun prepareJsonModelToJobBaseModel(
        response: MobileOperationJob,
        context: Context,
        surveyApp: SurveyApp,
        isNewPacketFromApp: Boolean
    ): Job? {
        // The same preferences file holds the label prefixes, the per-job label counter, the
        // packet creator employee id and the per-job sync flags used below.
        val prefs = context.getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        // Without job details nothing is written and null is returned.
        val details = response.mMobileJobDetails ?: return null
        val jobTasks = details.mMobileJobTaskList
        val jobAssignees = details.mAccountsAssigneeList
        // jobId and mJob keep these defaults when the response has no address details. The
        // feedback, task, packet and later sections then use them.
        var jobId: Long = 0
        var storageDuration = 0
        var mJob: Job = Job()
        var mSurvey: Survey? = Survey();
        // The survey section runs only when the response carries a survey id. Otherwise mSurvey
        // stays the blank Survey() created above.
        if (response.mMobileSurvey?.mSurveyID !== null) {
            val items = response.mMobileSurvey.mSurveyItemList
            val mobilePetList = response.mMobileSurvey.mMobileSurveyPetList
            val mobileVehicleList = response.mMobileSurvey.mMobileSurveyVehicleList
            val surveyAddressDetail = response.mMobileSurvey.mSurveyAddressDetail
            val surveyCustomerDetail =response.mMobileSurvey.mSurveyCustomerDetails
            val survey = Survey()
            survey.status = 4
            survey.uniqueId = response.mMobileSurvey.mSurveyMasterPrifixId
            var date: String = ""
            var time: String = ""
            // A missing or blank reporting time leaves the survey date and scheduled time as empty
            // strings.
            if (details.mReportingTime != null && !details.mReportingTime.isBlank()) {
                date = Utils.getReadableDate(details.mReportingTime) ?: ""
                time = Utils.getReadableTime(details.mReportingTime) ?: ""
            }
            var endTime: String = ""
            if(response.mMobileSurvey.mEndTimeIso!=null)
                endTime = Utils.getReadableTime(response.mMobileSurvey.mEndTimeIso)?:""
            // Non-null here, because the branch is entered only when mSurveyID is set.
            survey.remoteId = response.mMobileSurvey.mSurveyID!!
            val originCustomer = Customer()
            val companyCustomer = Customer()
            val agentCustomer = Customer()
            val surveyAddress = Address()
            val enquiry = Enquiry()
            val originAddress = Address()
            val destAddress = Address()

            survey.survey_date = date
            survey.survey_end_time = endTime
            survey.survey_scheduled_date = date
            survey.survey_scheduled_time = time

            // Customer details, goods type and move product type are required; a missing one makes
            // the !! throw before anything is saved.
            val goodsType =
                surveyApp.mGoodsTypeDataSource!!.getGoodsTypeValue(surveyCustomerDetail!!.mGoodsType!!)
            enquiry.setGoods_type(goodsType)

            val type = surveyApp.mProductDataSource!!.getProductType(surveyCustomerDetail.mMoveProductType!!)
            enquiry.setProduct_type(type.productName)

            val serviceType = type.serviceType
            enquiry.setService_type(serviceType)

            // Storage duration is also kept in storageDuration so the job enquiry can reuse it
            // when the response carries storage details.
            if (surveyAddressDetail != null) {
                if (surveyAddressDetail.mStorageDuration != null) {
                    enquiry.setStorage_duration(surveyAddressDetail.mStorageDuration!!)
                    storageDuration = surveyAddressDetail.mStorageDuration!!
                }
                originAddress.address = surveyAddressDetail.mOriginAddress
                originAddress.setCountry(surveyAddressDetail.mOriginCountry)
                originAddress.city = surveyAddressDetail.mOriginCity
                originAddress.location = surveyAddressDetail.mOriginLocation
                originAddress.state = surveyAddressDetail.mOriginState
                originAddress.zip = surveyAddressDetail.mOriginZip
                originAddress.poe = surveyAddressDetail.mPoEntry

                destAddress.address = surveyAddressDetail.mDestinationAddress
                destAddress.city = surveyAddressDetail.mDestinationCity
                destAddress.state = surveyAddressDetail.mDestinationState
                destAddress.setCountry(surveyAddressDetail.mDestinationCountry)
                destAddress.zip = surveyAddressDetail.mDestinationZip
                destAddress.location = surveyAddressDetail.mDestinationLocation
                destAddress.poe = surveyAddressDetail.mPoExit
            }

            originCustomer.setAccountType(AccountType.INDIVIDUAL)
            originCustomer.name = surveyCustomerDetail.mCustomerName
            originCustomer.setEmail(surveyCustomerDetail.mCustomerEmail)

            originCustomer.mobileNumber = surveyCustomerDetail.mCustomerMobile

            originCustomer.middleName = surveyCustomerDetail.mCustomerMiddleName
            originCustomer.lastName = surveyCustomerDetail.mCustomerLastName

            originCustomer.countryCode = surveyCustomerDetail.mCustomerMobileCountryCode

            originCustomer.countryCodename =
                surveyCustomerDetail.mCustomerMobileCountryCodeString

            surveyAddress.address = surveyCustomerDetail.mCustomerAddress
            originCustomer.company = surveyCustomerDetail.mCustomerCompany

            originCustomer.address = surveyAddress
            // Salutation must be numeric here. parseInt throws NumberFormatException on any other
            // string, while null falls back to 0. The job section below uses toIntOrNull instead,
            // which maps a non-numeric value to 0.
            if (surveyCustomerDetail.customerSalutation != null) {
                originCustomer.setSalutation(
                    Integer.parseInt(
                        surveyCustomerDetail.customerSalutation
                    )
                )
            } else {
                originCustomer.setSalutation(0)
            }

            companyCustomer.setAccountType(AccountType.CORPORATE)
            companyCustomer.setName(surveyCustomerDetail.mCorporateName)
            companyCustomer.setContactPerson(surveyCustomerDetail.mCorporateContactName)
            companyCustomer.setEmail(surveyCustomerDetail.mCorporateContactEmail)
            companyCustomer.mobileNumber = surveyCustomerDetail.mCorporateContactmobile

            if (surveyCustomerDetail.corporateSalutation != null) {
                companyCustomer.setSalutation(
                    Integer.parseInt(
                        surveyCustomerDetail.corporateSalutation
                    )
                )
            } else {
                companyCustomer.setSalutation(0)
            }

            val corporateAddress = Address()
            corporateAddress.address = surveyCustomerDetail.mCorporateAddress
            companyCustomer.address = corporateAddress

            agentCustomer.setAccountType(AccountType.AGENT)
            agentCustomer.name = surveyCustomerDetail.mMoverName
            agentCustomer.contactPerson = surveyCustomerDetail.mMoverContactName
            agentCustomer.setEmail(surveyCustomerDetail.mMoverContactEmail)
            agentCustomer.mobileNumber = surveyCustomerDetail.mMoverContactmobile

            if (surveyCustomerDetail.agentSalutation != null) {
                agentCustomer.setSalutation(Integer.parseInt(surveyCustomerDetail.agentSalutation))
            } else {
                agentCustomer.setSalutation(0)
            }

            val agentAddress = Address()
            agentAddress.address = surveyCustomerDetail.mMoverAddress
            agentCustomer.address = agentAddress

            // Which customers get id 0 depends on the account type. The agent does for AGENT. The
            // corporate customer does for CORPORATE or a mover associated as CORPORATE. The origin
            // customer does for INDIVIDUAL, a mover associated as CUSTOMER, or a corporate
            // associate type of 1. The job section applies the same rule to its customers.
            if (surveyCustomerDetail.accountType == AccountType.AGENT) {
                agentCustomer.setId(0)
            }

            if (surveyCustomerDetail.accountType == AccountType.CORPORATE || surveyCustomerDetail.mMoverAssociateCustomerType == MoverAssociateType.CORPORATE) {
                companyCustomer.setId(0)
            }

            if (surveyCustomerDetail.accountType == AccountType.INDIVIDUAL || surveyCustomerDetail.mMoverAssociateCustomerType == MoverAssociateType.CUSTOMER) {
                originCustomer.setId(0)
            } else if (surveyCustomerDetail.mCorporateAssociateCustomerType != null
                && surveyCustomerDetail.mCorporateAssociateCustomerType == 1
            ) {
                originCustomer.setId(0)
            }

            val localSurvey =
                surveyApp.mSurveyDataSource!!.getRemoteSurvey(response.mMobileSurvey.mSurveyID!!)

            // Carrying over the existing local id lets createOrUpdateSurvey work on the row
            // already stored for this remote survey id.
            if (localSurvey != null) {
                survey.id = localSurvey.id
            }

            val updatedSurvey = surveyApp.mSurveyDataSource!!.createOrUpdateSurvey(
                survey,
                enquiry,
                originAddress,
                destAddress
            )
            surveyApp.mCustomerMappingDataSource!!.createOrUpdateCustomerMapping(
                updatedSurvey!!,
                originCustomer,
                companyCustomer,
                agentCustomer
            )

            // Re-read so that mSurvey carries the stored row. The tasks, packets, insurances and
            // checklists below use its id.
            mSurvey = surveyApp.mSurveyDataSource!!.getSurvey(updatedSurvey.id)

            val mItems: ArrayList<Item?> = ArrayList()
            // Items without a volume, density or weight unit are dropped. So is an item that has a
            // length but no height or width. Quantity falls back to 0.
            if (items != null) for (mItem: SurveyItem in items) {
                var item: Item = Item()
                item.survey_id = updatedSurvey.id
                item.name = mItem.mItemName
                if (mItem.mItemVolume != null) item.volume = mItem.mItemVolume!! else continue
                if (mItem.mDensity != null) item.density = mItem.mDensity!! else continue
                if (mItem.mHandimanType != null) item.dismantle = mItem.mHandimanType!!
                if (mItem.mLength != null) {
                    item.height = mItem.mHeight ?: continue
                    item.length = mItem.mLength ?: continue
                    item.breadth = mItem.mWidth ?: continue
                }
                item.quantity = if (mItem.mQuantity != null) mItem.mQuantity!! else 0
                if (mItem.mPackingType != null) {
                    item.packing_type =
                        surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(mItem.mPackingType!!).value
                }
                item.room_type = mItem.mRoomName
                if (mItem.mVolUnit != null) item.vol_unit = mItem.mVolUnit!!
                if (mItem.mWeightUnit != null) item.wt_unit = mItem.mWeightUnit!! else continue
                // Weight prefers the server value; otherwise it is computed from the item's stored
                // volume, density and volume unit.
                item.weight =
                    if (mItem.mItemWeight != null) mItem.mItemWeight!!
                    else if (mItem.mItemVolume != null) convertVolumeToWeight(
                        item.volume,
                        item.density,
                        item.vol_unit,
                        14
                    ).toFloat()
                    else 0f
                if (mItem.mTransportMode != null) item.transport_mode = mItem.mTransportMode!!
                // Service types 7 and 11 override whatever transport mode the server sent, with 0
                // and 11 respectively. The same rule is applied to pets, vehicles and the job
                // enquiry.
                if (serviceType == 7) item.transport_mode =
                    0
                else if (serviceType == 11) item.transport_mode =
                    11
                mItems.add(item)
            }

            val mPets: ArrayList<Pet?> = ArrayList()
            if (mobilePetList != null) for (mobilePet: PetItem in mobilePetList) {
                var pet: Pet = Pet()
                pet.setPetType(context.getString(R.string.cat))
                pet.survey_id = updatedSurvey.id
                if (mobilePet.mTransportMode != null) pet.pet_transport_mode =
                    mobilePet.mTransportMode!!
                if (serviceType == 7) pet.pet_transport_mode = 0
                if (serviceType == 11) pet.pet_transport_mode = 11
                // Only empty strings are filtered out; a null remark or breed is still assigned.
                if (mobilePet.mRemarks != "") pet.pet_remarks = mobilePet.mRemarks
                if (mobilePet.mBreed != "") pet.petBreed = mobilePet.mBreed
                if (mobilePet.mInsuranceAmount != null) pet.petAmount = mobilePet.mInsuranceAmount!!
                if (mobilePet.mInsuranceDeclared != null) pet.petDeclared =
                    mobilePet.mInsuranceDeclared!!
                if (mobilePet.mInsurancePercentage != null) pet.petPer =
                    mobilePet.mInsurancePercentage!!
                pet.setKen(if (mobilePet.mIsInsurance!!) 1 else 0)
                pet.setKen(if (mobilePet.mIsKennel!!) 1 else 0)
                if (mobilePet.mLenght != null) pet.petKenLength = mobilePet.mLenght!!
                if (mobilePet.mWidth != null) pet.petKenBreadth = mobilePet.mWidth!!
                if (mobilePet.mHeight != null) pet.petKenHeight = mobilePet.mHeight!!
                if (mobilePet.mInsurancePercentage != null) pet.petPer =
                    mobilePet.mInsurancePercentage!!
                if (mobilePet.mPetSizeA != null) pet.petA = mobilePet.mPetSizeA!!
                if (mobilePet.mPetSizeB != null) pet.petB = mobilePet.mPetSizeB!!
                if (mobilePet.mPetSizeC != null) pet.petC = mobilePet.mPetSizeC!!
                if (mobilePet.mPetSizeD != null) pet.petD = mobilePet.mPetSizeD!!
                if (mobilePet.mDensity != null) pet.density = mobilePet.mDensity!!
                if (mobilePet.mVolume != null) pet.petVolume = mobilePet.mVolume!!
                if (mobilePet.mWeight != null) pet.petWeight = mobilePet.mWeight!!
                // Dimension and weight units are required for every pet.
                pet.pet_vol_unit = mobilePet.mDimensionUnit!!
                pet.pet_wt_unit = mobilePet.mWeightUnit!!
                if (mobilePet.mLBHUnitType != null) pet.petKenABCDUnit = mobilePet.mLBHUnitType!!
                if (mobilePet.mKannelUnitType != null) pet.petKenLBHUnit =
                    mobilePet.mKannelUnitType!!
                mPets.add(pet)
            }
            val vehicles: ArrayList<Vehicle?> = ArrayList()
            if (mobileVehicleList != null) for (mobileVehicle: VehicleItem in mobileVehicleList) {
                val v: Vehicle = Vehicle()
                v.setVehicleMake(mobileVehicle.mMake)
                if (mobileVehicle.mModel != "" && mobileVehicle.mModel != null) v.setVehicleModel(
                    mobileVehicle.mModel
                )
                v.setVehicleTransType(
                    surveyApp.mVehicleTypeDataSource!!.getVehicleType(
                        mobileVehicle.mType!!
                    )
                )
                v.survey_id = updatedSurvey.id
                if (mobileVehicle.mTransportMode != null) v.transport_mode =
                    mobileVehicle.mTransportMode!!
                if (serviceType == 7) v.transport_mode = 0
                if (serviceType == 11) v.transport_mode =
                    11
                if (mobileVehicle.mRemarks != "") v.setRemarks(mobileVehicle.mRemarks)
                if (mobileVehicle.mInsuranceValue != null) v.setVehicleAmount(mobileVehicle.mInsuranceValue!!)
                if (mobileVehicle.mInsuranceDeclared != null) v.setVehicleDeclard(
                    mobileVehicle.mInsuranceDeclared!!
                )
                if (mobileVehicle.mInsurancePercentage != null) v.setVehiclePercent(
                    mobileVehicle.mInsurancePercentage!!
                )
                // mIsInsurance is required; true maps to 1 and false to 0.
                v.setVehicleInsurance(if (mobileVehicle.mIsInsurance!!) 1 else 0)
                vehicles.add(v)
            }

            // All three lists are built before anything is deleted, so an exception while reading
            // the response leaves the previous vehicles, pets and items in place. Delete runs
            // before create, so the survey's rows end up being exactly what this response sent.
            surveyApp.mVehicleDataSource!!.deleteVehicleBySurveyId(mSurvey!!.id)
            surveyApp.mPetDataSource!!.deletePetBySurveyId(mSurvey.id)
            surveyApp.mItemDataSource!!.deleteItems(mSurvey.id)

            surveyApp.mVehicleDataSource!!.createVehicle(vehicles)
            surveyApp.mPetDataSource!!.createPetItem(mPets)
            surveyApp.mItemDataSource!!.createItem(mItems)
        }
        // The job is written only when address details are present. Without them, the sections
        // below still run against the defaults set at the top.
        if(details.mAddressDetails!=null) {
            val address = details.mAddressDetails
            val customer = details.mCustomerDetails
            val job = Job()
            val enquiry = JobEnquiry()
            //customer Details
            val originCustomer =JobCustomer()
            val nextCustomer = JobCustomer()
            val corporateCustomer = JobCustomer()
            // Each customer starts with an empty JobAddress, replaced below only when the server
            // sends that customer's address.
            corporateCustomer.address=JobAddress()
            originCustomer.address=JobAddress()
            nextCustomer.address=JobAddress()
            //Address Details
            val originAddress = JobAddress()
            val destAddress = JobAddress()
            enquiry.originAddress=originAddress
            enquiry.destAddress=destAddress

            val goodsType =
                surveyApp.mGoodsTypeDataSource!!.getGoodsTypeValue(details.mJobGoodsType!!)
            // When the survey section was skipped, mSurvey is still the blank Survey() from the
            // top, so its default id is stored.
            job.surveyId=mSurvey!!.id
            enquiry.setGoods_type(goodsType)

            // Customer details and job type are required here.
            val type = surveyApp.mProductDataSource!!.getProductType(customer!!.mMoveProductType)
            enquiry.setProduct_type(type.productName)

            val serviceType = type.serviceType
            enquiry.setService_type(serviceType)
            enquiry.job_type=details.mJobType!!
            if(details.mJobTaskType!=null)
                enquiry.job_direction=surveyApp.mJobTaskTypeDataSource!!.getJobTaskTypeValue(details.mJobTaskType!!)
            if(details.mTransportMode!=null)
                enquiry.transport_type=details.mTransportMode!!
            if (serviceType == 7)
                enquiry.transport_type= 0
            else if (serviceType == 11)
                enquiry.transport_type= 11
            if(details.mShipmentType!=null)
                job.setShipmentType(details.mShipmentType!!)

            job.remoteId=details.mJobId!!.toLong()
            // Start date and reporting time come from the reporting time, then the start date,
            // then an empty string.
            job.job_start_date=Utils.getReadableDate(if (details.getmReportingTime() != null ) details.getmReportingTime() else if (details.getmStartDate() != null) details.getmStartDate() else "")
            job.job_end_date=Utils.getReadableDate(details.getmEndDate())
            job.setJobStringId(details.mJobIdDisplay)
            if(details.mWarehouseID!=null)
                job.setWarehouseId(details.mWarehouseID!!)
            job.jobStringOrderId=details.mJobOrderIdDisplay
            job.job_reporting_time =Utils.getReadableTime(if (details.getmReportingTime() != null ) details.getmReportingTime() else if (details.getmStartDate() != null) details.getmStartDate() else "")
            job.jobOrderId=details.mJobOrderId.toString()
            job.jobRemarks= details.getJobRemarks()
            job.flatVolFlag= details.isFlatVolFlag ?: 0
            job.job_instruction=details.mJobInstruction
            job.customer_remarks= details.mCustomerRemarks
            job.surveyor_feedback=details.mSurveyourInput
            // Tri-state: true is 1, false is 0, and a missing value stays null.
            job.setFlat(if (details.mIsFlat != null) if (details.mIsFlat!!) 1 else 0 else null)
            job.setVolUnit(Utils.getVolUnitStr(context, details.mIsFlatVolUnit))
            job.cftPackedVol = details.mIsFlatVolume ?: 0F
            job.setWtUnit(Utils.getWtUnitStr(context, details.mIsFlatWgtUnit))

            job.totalPackedWeight=details.mIsFlatWeight
            job.vehicleFlatVolume=details.mIsVehicleFlatVolume
            job.vehicleFlatVolUnit=details.mIsVehicleFlatVolUnit
            job.vehicleFlatQty=details.mIsVehicleFlatQty
            job.vehicleFlatWgt=details.mIsVehicleFlatWgt
            job.vehicleFlatWgtUnit=details.mIsVehicleFlatWgtUnit
            job.petFlatVolume=details.mIsPetFlatVolume
            job.petFlatVolUnit=details.mIsPetFlatVolUnit
            job.petFlatQty=details.mIsPetFlatQty
            job.petFlatWgt=details.mIsPetFlatWgt
            job.petFlatWgtUnit=details.mIsPetFlatWgtUnit
            job.totalChargableWeight=details.mChargeableWt
            job.totalChargableWeightUnit=details.mChargeableWtUnit
            //empId
            prefs.edit().putInt("com.beldator.sa.survey.packet.empId",details.mPcktCreationEmpID?:-1).apply()
            if(address!=null) {
                enquiry.originAddress!!.address=address.mOriginAddress
                enquiry.originAddress!!.country=(address.mOriginCountry)
                enquiry.originAddress!!.city=address.mOriginCity
                enquiry.originAddress!!.location=address.mOriginLocation
                enquiry.originAddress!!.state=address.mOriginState
                enquiry.originAddress!!.zip=address.mOriginZip
                enquiry.originAddress!!.poe=address.mPoEntry

                enquiry.destAddress!!.address= address.mDestinationAddress
                enquiry.destAddress!!.city=address.mDestinationCity
                enquiry.destAddress!!.state=address.mDestinationState
                enquiry.destAddress!!.country=address.mDestinationCountry
                enquiry.destAddress!!.zip=address.mDestinationZip
                enquiry.destAddress!!.location=address.mDestinationLocation
                enquiry.destAddress!!.poe=address.mPoExit

                enquiry.loading_date= Utils.getReadableDate(address.mLoadDateIso)
                enquiry.estDeliveryDate= Utils.getReadableDate(address.mEstDeliveryDateIso)
                enquiry.packing_date= Utils.getReadableDate(address.mPackingDateIso)
                enquiry.move_date= Utils.getReadableDate(address.mMoveDateIso)
                enquiry.arrival_date= Utils.getReadableDate(address.mArrivalDateIso)
            }


            originCustomer.accountType=AccountType.INDIVIDUAL
            originCustomer.name=customer!!.mCustomerName
            originCustomer.email=customer.mCustomerEmail
            originCustomer.mobileNumber=customer.mCustomerMobile

            originCustomer.middleName=customer.mCustomerMiddleName
            originCustomer.lastName=customer.mCustomerLastName

            originCustomer.countryCode=customer.mCustomerMobileCountryCode
            originCustomer.countryCodename=customer.mCustomerMobileCountryCodeString

            originCustomer.company=customer.mCustomerCompany

            originCustomer.salutaion = customer.customerSalutation?.toIntOrNull() ?: 0
            if(customer.mCustomerAddress!=null) {
                // This originAddress shadows the enquiry's origin address only inside this block.
                // The originAddress passed to createOrUpdateJob below is still the one attached to
                // the enquiry.
                val originAddress = JobAddress()
                originAddress.address=customer.mCustomerAddress
                originCustomer.address= originAddress
            }

            corporateCustomer.accountType=AccountType.CORPORATE

            corporateCustomer.name= customer.mCorporateName

            corporateCustomer.contactPerson=customer.mCorporateContactName

            corporateCustomer.email=customer.mCorporateContactEmail
            corporateCustomer.mobileNumber=customer.mCorporateContactmobile

            corporateCustomer.salutaion= customer.corporateSalutation?.toIntOrNull() ?: 0

            if(customer.mCorporateAddress!=null) {
                val mJobAddress = JobAddress()
                mJobAddress.address = customer.mCorporateAddress
                corporateCustomer.address = mJobAddress
            }

            var corporateAddress = Address();
            corporateAddress.address=(customer.mCorporateAddress)

            nextCustomer.accountType=AccountType.AGENT
            nextCustomer.name= customer.mMoverName

            nextCustomer.contactPerson=customer.mMoverContactName

            nextCustomer.email=customer.mMoverContactEmail

            nextCustomer.mobileNumber=customer.mMoverContactmobile

            nextCustomer.salutaion= customer.agentSalutation?.toIntOrNull() ?: 0
            if(customer.mMoverAddress!=null) {
                val mJobAddress = JobAddress()
                mJobAddress.address = customer.mMoverAddress
                nextCustomer.address = mJobAddress
            }
            if(details.mStorageDetails!=null) {

                val storageDetail = details.mStorageDetails
                if(storageDetail!!.mStorageMode!=null)
                    enquiry.storage_mode=(storageDetail.mStorageMode!!)
                if(storageDetail.mFrequency!=null)
                    enquiry.storage_frequency=(storageDetail.mFrequency!!)
                if(storageDetail.mStartDate!=null)
                    enquiry.storage_start_date=(Utils.getReadableDate(storageDetail.mStartDate))
                // The duration comes from the survey's address details and is applied only when it
                // is positive.
                if (storageDuration > 0)
                    enquiry.setStorage_duration(storageDuration)
            }
            if(customer.accountType== AccountType.AGENT)
                nextCustomer.id=0
            if(customer.accountType==AccountType.CORPORATE || customer.mMoverAssociateCustomerType== MoverAssociateType.CORPORATE)
                corporateCustomer.id=0

            if(customer.accountType==AccountType.INDIVIDUAL || customer.mMoverAssociateCustomerType== MoverAssociateType.CUSTOMER)
                originCustomer.id=0
            else if(customer.mCorporateAssociateCustomerType!=null && customer.mCorporateAssociateCustomerType==1)
                originCustomer.id=0


            // When this job already exists locally, its row id and packet count are carried over
            // and its per-job sync flag is set to false. The child rows listed below are deleted
            // because the sections after this recreate them from the response. Packets are not
            // deleted here; they are matched and updated in the packet loop.
            val localStoredJob = surveyApp.mJobDataSource!!.getRemoteSurvey(details.mJobId!!);
            if (localStoredJob != null ) {
                if(localStoredJob.id>0) {
                    job.id = (localStoredJob.id);
                    // Carried over so the packet loop counts new packets on top of those already
                    // stored.
                    job.numberOfPackets= (localStoredJob.numberOfPackets);
                    prefs.edit()
                        .putBoolean(
                            "com.beldator.sa.execution.IsJobSyncWithID:" + localStoredJob.id,
                            false
                        ).apply()
                    surveyApp.mFeedbackQuestionDataSource!!.deleteQuestion(localStoredJob.id);
                    surveyApp.mInsuranceFormDataSource!!.deleteInsuranceByJob(localStoredJob.id)
                    surveyApp.mTaskDataSource!!.deleteTasks(localStoredJob.id);
                    surveyApp.mResourceMappingDataSource!!.deleteResourceMapping(localStoredJob.id);
                    surveyApp.mManPowerDataSource!!.deleteManpowers(localStoredJob.id);
                    surveyApp.mVehicleAllocationDataSource!!.deleteVehicleAllocations(
                        localStoredJob.id
                    );
                    surveyApp.mEquipmentDataSource!!.deleteEquipments(localStoredJob.id);
                    surveyApp.mPacketTrackingDataSource!!.deletePackettrackByJob(localStoredJob.id)
                    surveyApp.mGoodsReceiveReturnPacketMappingDataSource!!.deleteMappingByJob(
                        localStoredJob.id
                    )
                    surveyApp.mGoodsReceiveReturnDataSource!!.deleteGoodsReceiveReturnByJob(localStoredJob.id)
                    surveyApp.mChecklistDataSource!!.deleteChecklistByJobId(localStoredJob.id)

                }
            }
            // originAddress and destAddress are the same objects as enquiry.originAddress and
            // enquiry.destAddress, so the values filled in above are saved with the job.
            val updatedJob =
                surveyApp.mJobDataSource!!.createOrUpdateJob(job, enquiry, originAddress, destAddress)
            surveyApp.mJobCustomerMappingDataSource!!.createOrUpdateCustomerMapping(
                updatedJob!!, originCustomer, corporateCustomer, nextCustomer
            );
            jobId = updatedJob.id
            // Reloaded so that mJob carries its local id and jobEnquiry, which the feedback and
            // insurance sections read.
            mJob = surveyApp.mJobDataSource!!.getJob(updatedJob.id)!!;

        }

        //feedback
        if(details.mCustomerFeedback!=null){
            // Template types are 3 for overall questions, 1 for ratings and 2 for suggestions.
            // Boolean answers are stored as 2 for true and 1 for false, and a missing answer
            // leaves the rating unset. service_type is read from mJob.jobEnquiry through !!.
            val feedback=details.mCustomerFeedback
            if(feedback!!.mOverallList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: OverAll in feedback.mOverallList!!) {
                    val question: FeedbackQuestion = FeedbackQuestion()
                    question.question = item.mQuestion
                    question.templateType = 3
                    question.jobId = jobId
                    if (item.mOverallRating != null)
                        question.rating = if (item.mOverallRating!!) 2 else 1
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }

            if(feedback.mRatingList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: CustomerFeedbackRating in feedback.mRatingList!!) {
                    val question: FeedbackQuestion = FeedbackQuestion()
                    question.jobId = jobId
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    question.question = item.mQuestion
                    if(item.mFeedbackCustomerRating!=null)
                        question.rating = item.mFeedbackCustomerRating!!
                    question.ratingType = item.mRatingType
                    question.templateType = 1
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }
            if(feedback.mSuggestionList!=null) {
                val list: ArrayList<FeedbackQuestion> = ArrayList<FeedbackQuestion>()
                for (item: SugestnFeedback in feedback.mSuggestionList!!) {
                    val question = FeedbackQuestion()
                    question.jobId = jobId
                    question.serviceType = mJob.jobEnquiry!!.service_type
                    question.templateType = 2
                    question.remarks = item.mDescription
                    question.question = item.mFeedbackTemplateDetailsQuestions
                    if(item.mCustomerSuggestion!=null) {
                        if (item.mCustomerSuggestion!!)
                            question.rating = 2
                        else if (!item.mCustomerSuggestion!!)
                            question.rating = 1
                    }
                    list.add(question)
                }
                surveyApp.mFeedbackQuestionDataSource!!.createFeedbackQuestion(list)
            }

        }
        //Tasks
        if(details.mMobileJobTaskList!=null) {
            // A task's remoteId is the server id when present, otherwise the mobile task id, and
            // one of the two is required. Resource mappings later find tasks by this value.
            for (mJobTask: MobileJobTask in jobTasks!!) {
                val mTask: Task = Task()
                if(mSurvey!=null)
                    mTask.survey_id=mSurvey.id
                mTask.jobId=mJob.id
                mTask.description=mJobTask.mTaskDescription
                mTask.taskName=mJobTask.mTaskName

                if(mJobTask.mID!=null)
                    mTask.remoteId=mJobTask.mID!!
                else
                    mTask.remoteId=mJobTask.mMobileTaskID!!
                mTask.taskType=mJobTask.mTaskType!!

                surveyApp.mTaskDataSource!!.createTask(mTask)
            }
        }

        //Job Assignee
        if(details.mAccountsAssigneeList!=null) {
            for (jobAssignee: MobileAccountsAssignee in jobAssignees!!) {
                val jobAssigneeModel: JobAssignee = JobAssignee()
                jobAssigneeModel.setJobId(mJob.id)
                jobAssigneeModel.setEmployeeName(jobAssignee.mEmployeeName)
                jobAssigneeModel.setEmail(jobAssignee.mEmail)
                jobAssigneeModel.setMobile(jobAssignee.mMobile)

                surveyApp.mJobAssigneeDataSource!!.createJobAssignee(jobAssigneeModel)
            }
        }

        //Warehouse
        if(details.mWarehouseDetailList!=null) {
            for (mWarehouse: WarehouseDetails in details.mWarehouseDetailList!!) {
                var warehouse: MasterWarehouse? = null
                var isUpdate = false
                var warehouseRowId: Long = 0

                // Warehouses are matched on import id: a match is updated in place, otherwise a
                // new row is inserted. An entry without mID leaves warehouse null and the !! below
                // throws, so mID is required.
                if (mWarehouse.mID != null) {
                    warehouse = surveyApp.mMasterWarehouseDataSource!!.getWarehouseByImportID(mWarehouse.mID!!)
                    isUpdate = warehouse != null // Check if it's already created
                    if (!isUpdate) {
                        warehouse = MasterWarehouse()
                    }
                    warehouse!!.importId = mWarehouse.mID!!
                }

                warehouse!!.name = mWarehouse.mName
                warehouse.address = mWarehouse.mAddress
                warehouse.city = mWarehouse.mCity
                warehouse.country = mWarehouse.mCountry
                warehouse.isFlatWarehouse = mWarehouse.isFlatWarehouse

                if (mWarehouse.mLength != null) {
                    warehouse.length = mWarehouse.mLength
                    warehouse.breadth = mWarehouse.mBreadth
                    warehouse.height = mWarehouse.mHeight
                }
                if (mWarehouse.mLBHUnit != null)
                    warehouse.lbhUnit = mWarehouse.mLBHUnit!!
                if (mWarehouse.mVolUnit != null)
                    warehouse.totalAreaUnit = mWarehouse.mVolUnit!!
                if (mWarehouse.mVolume != null)
                    // The volume goes through its string form, and anything that does not parse as
                    // a float becomes 0. For example, 12.5 stays 12.5.
                    warehouse.volume = mWarehouse.mVolume!!.toString().toFloatOrNull() ?: 0f
                if (mWarehouse.mStatus != null)
                    warehouse.status = mWarehouse.mStatus!!

                if (isUpdate) {
                    surveyApp.mMasterWarehouseDataSource!!.updateWarehouse(warehouse)
                    warehouseRowId = warehouse.id
                } else {
                    // The row id from either path is what the bays below point to.
                    warehouseRowId = surveyApp.mMasterWarehouseDataSource!!.createWarehouse(warehouse)
                }

                if (mWarehouse.mBayList != null) {
                    for (bay in mWarehouse.mBayList!!) {
                        // Check if the bay already exists by import ID
                        var newBay = surveyApp.mBayDataSource!!.getBayByImportId(bay.mID!!)
                        val isUpdate = newBay != null
                        if (!isUpdate) {
                            newBay = Bay()  // Create a new bay if doesn't already exist
                        }

                        newBay!!.importId = bay.mID!!
                        newBay.name = bay.mBayName
                        newBay.warehouseId = warehouseRowId
                        if (bay.mPartitionType != null)
                            newBay.partitionType = bay.mPartitionType!!
                        if (bay.mVolume != null)
                            newBay.volume = bay.mVolume!!
                        if (bay.mVolUnit != null)
                            newBay.unit = bay.mVolUnit!!

                        if (isUpdate) {
                            // Update existing bay
                            surveyApp.mBayDataSource!!.updateBay(newBay)
                        } else {
                            // Create a new bay
                            surveyApp.mBayDataSource!!.createBay(newBay)
                        }
                    }
                }
            }
        }

        //Resource allocation  Vehicle,Equipment ,manpower
        if(details.mResourceAllocationList!=null) {
            for (resourceAllocation: MobileResourceAllocation in details.mResourceAllocationList!!) {
                val resourceMapping = ResourceMapping()
                if(resourceAllocation.mResourceType!=null) {
                    // Resource type 4 becomes a vehicle allocation, 3 an equipment row and 2 a
                    // manpower row. Any other type is ignored.
                    when (resourceAllocation.mResourceType) {
                        4 -> {
                            val vehicleAllocation= VehicleAllocation()
                            vehicleAllocation.driverName=resourceAllocation.mDriverName
                            if(resourceAllocation.mExecutionDateList!=null){
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date=Utils.getAllocatnDateFormat(d) + ","
                                vehicleAllocation.date=date
                            }
                            // remoteId is the server id when present, otherwise the mobile id.
                            // Packets later match importVehicleId against this value.
                            if(resourceAllocation.mID!=null)
                                vehicleAllocation.remoteId=resourceAllocation.mID!!
                            else
                                vehicleAllocation.remoteId=resourceAllocation.mMobileID!!
                            if(resourceAllocation.mMobile!=null)
                                vehicleAllocation.driverMobile=resourceAllocation.mMobile

                            vehicleAllocation.jobId=mJob.id
                            vehicleAllocation.vehicleNumber =resourceAllocation.mVehicleNumber
                            vehicleAllocation.vehicleName=resourceAllocation.mVehicleName
                            vehicleAllocation.scanId=resourceAllocation.scanID

                            if(resourceAllocation.mCost!=null)
                                vehicleAllocation.cost=resourceAllocation.mCost!!
                            // isContract is set to 0 only when the server says false. True or a
                            // missing value keeps the model's default.
                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    vehicleAllocation.isContract=0
                            vehicleAllocation.description=resourceAllocation.mDescription

                            val id =
                                surveyApp.mVehicleAllocationDataSource!!.createVehicleAllocation(
                                    vehicleAllocation
                                );

                            // getTaskByremoteId must find a task for every listed id, otherwise
                            // the !! throws. This is why tasks are stored before resource
                            // allocations are read; the equipment and manpower branches follow the
                            // same rule.
                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    resourceMapping.taskId = surveyApp.mTaskDataSource!!.getTaskByremoteId(
                                            mTask.mTaskID!!
                                        )!!.id
                                    resourceMapping.vehicleAllocationId = id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                        3 -> {
                            val mEquipment = Equipment()
                            mEquipment.jobId=mJob.id
                            if(resourceAllocation.mID!=null)
                                mEquipment.remoteId=resourceAllocation.mID!!
                            else
                                mEquipment.remoteId=resourceAllocation.mMobileID!!
                            mEquipment.equipmentName =
                                resourceAllocation.mEquipmentName
                            mEquipment.description = resourceAllocation.mDescription
                            if(resourceAllocation.mCost!=null)
                                mEquipment.cost=resourceAllocation.mCost!!

                            if(resourceAllocation.mExecutionDateList!=null) {
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date = Utils.getAllocatnDateFormat(d) + ","
                                mEquipment.date=date
                            }

                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    mEquipment.isContract=0

                            mEquipment.equipmentModel =
                                resourceAllocation.mEquipmentModel
                            val id = surveyApp.mEquipmentDataSource!!.createEquipment(mEquipment);

                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    resourceMapping.taskId =surveyApp.mTaskDataSource!!.getTaskByremoteId(mTask.mTaskID!!)!!.id
                                    resourceMapping.equipmentId=id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                        2 -> {

                            val mManPower = Manpower()
                            mManPower.jobId=mJob.id
                            mManPower.description=resourceAllocation.mDescription
                            if(resourceAllocation.mCost!=null)
                                mManPower.cost=resourceAllocation.mCost!!


                            if(resourceAllocation.mIsContract!=null)
                                if (!resourceAllocation.mIsContract!!)
                                    mManPower.isContract=0

                            val fullName = resourceAllocation.mFullName
                            val mob = resourceAllocation.mMobile
                            // A manpower entry needs both a name and a mobile number. Otherwise it
                            // is skipped, with no row and no task mappings.
                            if (!fullName.isNullOrEmpty() && !mob.isNullOrEmpty()) {
                                mManPower.name=fullName
                                mManPower.mobileNo=mob
                            } else {
                                continue
                            }
                            if(resourceAllocation.mID!=null)
                                mManPower.remoteId=resourceAllocation.mID!!
                            else
                                mManPower.remoteId=resourceAllocation.mMobileID!!
                            if(resourceAllocation.mExecutionDateList!=null) {
                                var date:String=""
                                for(d:String in resourceAllocation.mExecutionDateList!!)
                                    date=Utils.getAllocatnDateFormat(d) + ","
                                mManPower.date=date
                            }
                            val id = surveyApp.mManPowerDataSource!!.createManPower(mManPower);

                            if(resourceAllocation.mTaskIDs!=null) {
                                for (mTask: MobileTaskID in resourceAllocation.mTaskIDs!!) {
                                    resourceMapping.jobId = mJob.id

                                    resourceMapping.taskId =surveyApp.mTaskDataSource!!.getTaskByremoteId(mTask.mTaskID!!)!!.id
                                    resourceMapping.manPowerId = id
                                    surveyApp.mResourceMappingDataSource!!.createResourceMapping(resourceMapping);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (isNewPacketFromApp)
            surveyApp.mPacketDataSource!!.deleteItemsByJobId(jobId)

            if (details.mItemClassList != null && details.mItemClassList!!.isNotEmpty()) {
                var mPacket: Packet? = null

                for (items in details.mItemClassList!!) {
                    mPacket = Packet()
                    mPacket.jobId = jobId
                    if (mSurvey != null) {
                        mPacket.surveyId = mSurvey.id
                    }

                    // A non-empty mMblePrimaryKeyID becomes the packet's local id, which the
                    // existence check below uses. A null value turns into a null string here and
                    // leaves the id unset.
                    val flag = !items.mMblePrimaryKeyID?.toString().isNullOrEmpty()
                    if (flag)
                        mPacket.id = items.mMblePrimaryKeyID!!
                    if (items.mID != null) {
                        mPacket.setImportPacketId(items.mID!!)
                        // The log message calls toLong on mIndexID through !!, so any entry with
                        // mID must also carry mIndexID.
                        Log.d(
                            "impert_packetId" + " " + mPacket.getImportPacketId() + " " + "and",
                            items.mIndexID.toString() + " " + "in long " + items.mIndexID!!.toLong()
                        )
                    }
                    if (items.mIndexID != null) {
                        mPacket.setIndexID(items.mIndexID!!)
                    }
                    if (items.mReferID != null) {
                        mPacket.setImportPacketRefId(items.mReferID!!.toLong())
                    }

                    mPacket.setName(items.mItemClassName)

                    // Density defaults to 0 when it is missing.
                    if (items.mItemDensity != null)
                        mPacket.setDensity(items.mItemDensity!!)
                    else
                        mPacket.setDensity(0.0F)

                    mPacket.setItemDetails(items.mIsFlatArticles)
                    mPacket.setArticleName(items.mIsFlatArticles)
                    // Each unit gates its value. When the unit is present, net volume, weight or
                    // gross volume must be present too. Unit volume falls back to 0.
                    if (items.mVolumeUnitID != null) {
                        mPacket.setNetVolUnit(items.mVolumeUnitID!!)
                        mPacket.setUnitVolume(items.mItemVolume ?: 0F)
                        mPacket.setNetVol(items.mVolume!!)

                    }
                    if (items.mWeightUnitID != null) {
                        mPacket.setWtUnit(items.mWeightUnitID!!)
                        mPacket.setWt(items.mWeight!!)
                    }
                    if (items.mVolumeGrossUnitID != null) {
                        mPacket.setGrossVolUnit(items.mVolumeGrossUnitID!!)
                        mPacket.setGrossVol(items.mVolumeGross!!)
                    }

                    // Received and returned flags taken from these ids apply only to packets that
                    // do not refer to another packet.
                    if (items.mGoodReceivedID != null && items.mReferID == null)
                        mPacket.setGoodReceived(1)

                    if (items.mGoodReturnID != null && items.mReferID == null)
                        mPacket.setGoodReturn(1)

                    if (items.mIsMultipleHide != null) {
                        if (items.mIsMultipleHide!!)
                            mPacket.setHide(1)
                        else
                            mPacket.setHide(0)
                    }

                    // A blank SurveyPackingType is kept when the response carries no packing id,
                    // so packingType always has a value when read below.
                    var packingType = SurveyPackingType()
                    val packetTypeEnum = items.mItemClassType!!

                    val packetLabelName = Utils.getPacketTypeStr(context, packetTypeEnum)
                    // The upper-cased type name is used as the label when no prefix is stored in
                    // preferences.
                    val DEFAULT_LABEL: String = packetLabelName.uppercase(Locale.getDefault())

                    var type: String? = null
                    mPacket.setPacketType(packetTypeEnum)

                    // Types 1 to 5 fall back to their own stored prefix as the label, and types 4
                    // and 5 also resolve the vehicle or pet type name. Types 6 and 0 are labelled
                    // after this block. A label sent by the server replaces any fallback.
                    when (packetTypeEnum) {
                        1 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.PacketPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.setLabel(prefixId)
                            }
                            if (items.mPacketType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mPacketType!!
                                    )
                            }
                        }
                        2 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.CratePrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.setLabel(prefixId)
                            }

                            if (items.mCrateType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mCrateType!!
                                    )
                            }
                        }
                        3 -> {
                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.LiftvanPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.setLabel(prefixId)

                            }
                            if (items.mLiftVanType != null) {
                                packingType =
                                    surveyApp.mSurveyPackingTypeDataSource!!.getSurveyPackingValue(
                                        items.mLiftVanType!!
                                    )
                            }
                        }
                        4 -> {
                            type = surveyApp.mVehicleTypeDataSource!!.getVehicleType(
                                items.mVehicleTypeID!!
                            )

                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.VehiclePrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.setLabel(prefixId)

                            }
                        }
                        5 -> {
                            type =
                                surveyApp.mPetTypeDataSource!!.getPetType(items.mPetsType!!)

                            if (items.mItemClassLabel == null) {
                                val prefixId = prefs.getString(
                                    "com.beldator.sa.survey.PetPrifixId",
                                    DEFAULT_LABEL
                                )
                                mPacket.setLabel(prefixId)

                            }
                        }
                    }
                    mPacket.setType(type)

                    if (items.mItemClassLabel != null)
                        mPacket.setLabel(items.mItemClassLabel)
                    else if (packetTypeEnum == 6) {
                        val prefixId =
                            prefs.getString("com.beldator.sa.survey.DirectPrifixId", DEFAULT_LABEL)
                        mPacket.setLabel(prefixId)
                    } else if (packetTypeEnum == 0) {
                        mPacket.setLabel(items.mItemClassName)
                    }

                    mPacket.setPackingType(packingType.value)
                    mPacket.setShortNamePackingType(packingType.getShortValue())

                    // Carton size is looked up here only for type 1 packets whose category matches
                    // the cartons string, and an empty result is not stored. A non-null
                    // mCartonSize sets it again further down, for any type.
                    if (packetTypeEnum == 1) {
                        var packingCategory: String? = null
                        packingCategory =
                            surveyApp.mPackingTypeDataSource!!.getPacketCategory(packingType.value)
                        if (packingCategory != null && packingCategory.equals(
                                context.getString(R.string.cartons),
                                ignoreCase = true
                            )
                        ) {
                            val cartonSize =
                                surveyApp.mCartonSizeDataSource!!.getCartonSizeValue(items.mCartonSize)
                            if (!cartonSize.equals(
                                    "",
                                    ignoreCase = true
                                )
                            )
                                mPacket.setCartonSize(cartonSize)
                        }
                    }

                    // A per-job running label number is kept in preferences under
                    // packet_label_no_<jobId>. It advances before the existence check below, so
                    // every non-zero-type entry of every sync takes the next number. For example,
                    // a stored 3 gives this packet 4 and stores 4. Type 0 packets take no number.
                    if (packetTypeEnum != 0) {
                        val key = "packet_label_no_$jobId"
                        val count= prefs.getInt(key, 0)

                        mPacket.setLabelNo(count + 1)
                        prefs.edit().putInt(key, count + 1).apply()
                    }

                    // mIsMultiple and mQuantity are required for every packet.
                    if (items.mIsMultiple!!)
                        mPacket.setMultipleFlag(1)
                    else
                        mPacket.setMultipleFlag(0)

                    mPacket.setQuantity(items.mQuantity!!)

                    if (items.mCartonSize != null) {
                        val cartonSize =
                            surveyApp.mCartonSizeDataSource!!.getCartonSizeValue(items.mCartonSize!!)
                        mPacket.setCartonSize(cartonSize)
                    }
                    mPacket.setDescription(items.mDescription)

                    // The server vehicle resource id wins over the mobile one. The second pass
                    // swaps it for the local allocation id.
                    if (items.mVehicleResourceID != null) {
                        mPacket.setImportVehicleId(items.mVehicleResourceID!!.toLong())
                    } else if (items.mMobileVehicleResourceID != null) {
                        mPacket.setImportVehicleId(items.mMobileVehicleResourceID!!.toLong())
                    }
                    if (items.mPetSizeA != null) {
                        mPacket.setPetA(items.mPetSizeA!!)
                        mPacket.setPetB(items.mPetSizeB!!)
                        mPacket.setPetC(items.mPetSizeC!!)
                        mPacket.setPetD(items.mPetSizeD!!)
                        mPacket.setAbcdUnit(items.mDimensionUnit!!)
                    }
                    if (items.mPetIsKannelAvailable != null) {
                        if (items.mPetIsKannelAvailable!!)
                            mPacket.setKen(1)
                        else
                            mPacket.setKen(0)
                    }

                    // Parent ids are joined with a trailing comma; for example, [7, 9] becomes
                    // "7,9,". The second pass splits this string and drops the trailing empty
                    // part.
                    val packetIds = StringBuilder()
                    if (items.mIsMultipleParentIDs != null) {
                        for (parentID in items.mIsMultipleParentIDs!!)
                            packetIds.append("$parentID,")
                    }

                    mPacket.setChildPktIds(packetIds.toString())

                    if (items.mPacketScanId != null && !items.mPacketScanId.equals(
                            "",
                            ignoreCase = true
                        ))
                        mPacket.setPacketScanId(items.mPacketScanId)

                    mPacket.setPetBreed(items.mPetBreed)

                    if (items.mDimensionUnit != null) {
                        mPacket.setLbhUnit(items.mDimensionUnit!!)
                        mPacket.setLength(items.mLength!!)
                        mPacket.setHeight(items.mHeight!!)
                        mPacket.setBreadth(items.mWidth!!)
                    }
                    mPacket.setOriginConditionCode(items.mGoodsCondnOrigin)
                    mPacket.setDestConditionCode(items.mGoodsCondnDest)

                    mPacket.setRoomType(items.mRoomName)

                    mPacket.setVehicleMake(items.mVehicleMake)
                    mPacket.setVehicleModel(items.mVehicleModel)

                    // Maps the server's local status onto load flags. Status 2, or any packet with
                    // a vehicle resource, sets load. Status 3 sets unload and clears load. Status
                    // 4 sets unpack and, without a vehicle resource, clears both load and unload.
                    // Inside this block the return and received flags are set whether or not
                    // mReferID is present.
                    if (items.mLocalStatus != null) {
                        if (items.mLocalStatus == 2 || items.mVehicleResourceID != null)
                            mPacket.setLoad(1)
                        if (items.mLocalStatus == 3) {
                            mPacket.setUnLoad(1)
                            mPacket.setLoad(0)
                        }
                        if (items.mLocalStatus == 4) {
                            mPacket.setUnPack(1)
                            if (items.mVehicleResourceID != null) mPacket.setUnLoad(1)
                            else {
                                mPacket.setUnLoad(0)
                                mPacket.setLoad(0)
                            }
                        }
                        if (items.mIsItemReturn != null && items.mIsItemReturn!!) mPacket.setGoodReturn(
                            1
                        )
                        else if (items.mGoodReceivedID != null) mPacket.setGoodReceived(1)
                    }

                    if (items.mStatus != null)
                        mPacket.setRemoteStatus(items.mStatus!!)

                    if (items.mPackedByList != null && items.mPackedByList!!.isNotEmpty()) {
                        var packIds= ""
                        for (packedBy:PackedBy in items.mPackedByList!!){
                            val isVehicle = (packedBy.mAllocationType==1)
                            val manPower=surveyApp.mManPowerDataSource!!.getManPowerByRemoteId(packedBy.mManpowerID!!,
                                if (isVehicle) 0 else 1)
                            if(manPower!=null)
                                packIds=""+ packIds + manPower.id + ","
                        }
                    }

                    // Insurance applies only with a positive declared value, and then percentage
                    // and insured value must be present.
                    if (items.mDeclaredValue != null && items.mDeclaredValue!! > 0f) {
                        mPacket.setIns(1)
                        mPacket.setInsDeclared(items.mDeclaredValue!!)
                        mPacket.setInsPercent(items.mInsurancePercentage!!)
                        mPacket.setInsAmount(items.mInsuranceValue!!)
                    }

                    mPacket.setPackedBy(items.mPackedByName)
                    mPacket.setExpiryDate(items.mExpireDate)
                    mPacket.setReceivedDate(items.mReceivedDate)
                    mPacket.setFromMobile(items.mIsFromMobile ?: 0)
                    mPacket.setFromApp(items.mIsFromApp ?: 0)
                    mPacket.setChargeabelWeight(items.mChargeabelWeight ?: 0F)
                    mPacket.setChargeableUnit(items.mChargeableUnit ?: 0)
                    mPacket.setMobileReferId(items.mMbleReferID)
                    mPacket.setPktCreatdEmpID(items.mPktCreatdEmpID)
                    // Marked as synced because the packet comes from the server.
                    mPacket.setSynched(1)

                    // Existing packets are matched by local id, creating employee id (0 when
                    // absent) and import id. A match keeps its row id and is updated. Otherwise
                    // the packet is inserted, and mJob.numberOfPackets is raised by one and
                    // stored.
                    val isPacketAlreadyExist =
                        surveyApp.mPacketDataSource!!.getPacketExitforMultiSuper(
                            mPacket.id,
                            mPacket.getPktCreatdEmpID() ?: 0,
                            mPacket.getImportPacketId()
                        )
                    if (isPacketAlreadyExist == null) {
                        surveyApp.mPacketDataSource!!.create(mPacket)
                        mJob.numberOfPackets += 1
                        surveyApp.mJobDataSource!!.updateTotalPacketCountForIndex(
                            mJob.id,
                            mJob.numberOfPackets
                        )
                    } else {
                        mPacket.setId(isPacketAlreadyExist.id)
                        surveyApp.mPacketDataSource!!.update(mPacket)
                    }
                }
                //for multi packet references

                var packetList = surveyApp.mPacketDataSource!!.getAllPacket(jobId)
                for (mItemsClass in packetList!!) {


                    // This is a second pass, run after every packet of the response is stored,
                    // because a referenced packet can come later in the list than the one pointing
                    // at it. importPacketRefId is matched against another packet's indexID, and
                    // refId gets that packet's local id. For example, a packet with
                    // importPacketRefId 55 and another with indexID 55 and local id 12 ends with
                    // refId 12. With no match, refId keeps its stored value, but the row is still
                    // updated.
                    if (mItemsClass.importPacketRefId > 0) {
                        var packmn = mItemsClass.importPacketRefId
                        var empId = mItemsClass.pktCreatdEmpID
                        for (obj in packetList) {
                            if (packmn == obj.indexID) {
                                mItemsClass.refId =obj.getId()
                                break
                            }
                        }
                        surveyApp.mPacketDataSource!!.update(mItemsClass)
                    }


                    // Each entry of childPktIds that equals this packet's own indexID is replaced
                    // by the packet's local id, and the other entries are dropped. For example,
                    // indexID 40, childPktIds "40,41," and local id 9 give "9,". A non-numeric
                    // entry makes toLong throw; the exception is logged and childPktIds is left as
                    // it was.
                    if (mItemsClass.childPktIds != null && mItemsClass.childPktIds!!.length > 0) {
                        try {
                            var childIds: Array<String> =
                                mItemsClass.getChildPktIds().split(",".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                            var parentId: String = ""
                            for (childId in childIds) {
                                if (childId.toLong() == mItemsClass.indexID) {
                                    parentId += mItemsClass.getId().toString() + ","
                                }
                            }
                            mItemsClass.childPktIds = parentId
                        } catch (e: Exception) {
                            QMLog.Log.d("multiPacket_ref_id", e.message)
                        }
                    }

                    var allAllocations: MutableList<VehicleAllocation> =
                        surveyApp.mVehicleAllocationDataSource!!.getAllVehicleAllocationAccToJobID(
                            jobId
                        );
                    // importVehicleId holds the server or mobile allocation id set in the first
                    // pass, and here it is swapped for the local VehicleAllocation row id. For
                    // example, importVehicleId 301 matching an allocation with remoteId 301 and id
                    // 4 gives loadingVehicleId 4.
                    if (mItemsClass.importVehicleId > 0) {
                        for (allocation in allAllocations) {
                            if (mItemsClass.importVehicleId == allocation.remoteId) {
                                mItemsClass.loadingVehicleId = allocation.id
                                break
                            }
                        }
                        surveyApp.mPacketDataSource!!.update(mItemsClass);
                    }
                }

            }
            //Insurance
            if(details.mInsuranceList!=null){
                // Only entries with a declared amount become transport insurance, and the
                // percentage is then required. Each takes the job's transport type and the survey
                // id.
                for(insurance: Insurance in details.mInsuranceList!!){
                    if(insurance.mDeclaredAmount!=null) {
                        val insuranceModel = com.beldator.sa.execution.db.Insurance()
                        insuranceModel.jobId = mJob.id
                        insuranceModel.surveyId = mSurvey!!.id

                        insuranceModel.declared = insurance.mDeclaredAmount!!
                        insuranceModel.percent = insurance.mPercentage!!

                        insuranceModel.transportType = mJob.jobEnquiry!!.transport_type
                        surveyApp.mInsurance!!.createOrUpdateTransport(insuranceModel)
                    }
                }
            }
            if(details.mStorageDetails!=null){
                val mStorageDetails = details.mStorageDetails
                // Storage insurance is written only when the flag is true, and declared value and
                // percentage are then required.
                if(mStorageDetails!!.mIsInsurance!=null) {
                    if (mStorageDetails.mIsInsurance!!) {
                        val insuranceModel = com.beldator.sa.execution.db.Insurance()
                        insuranceModel.jobId = mJob.id
                        insuranceModel.surveyId = mSurvey!!.id

                        insuranceModel.declared = mStorageDetails.mDeclareValue!!
                        insuranceModel.percent = mStorageDetails.mInsurancePercentage!!

                        insuranceModel.transportType = mJob.jobEnquiry!!.transport_type
                        surveyApp.mInsurance!!.createOrUpdateTransport(insuranceModel)
                    }
                }
            }

            if (details.mAdditionalInforList != null) {
                val additionalInfoList =details.mAdditionalInforList
                //Additional Information
                val checklists: MutableList<Checklist> = ArrayList()
                if (additionalInfoList != null && additionalInfoList.isNotEmpty()) {
                    for (inforList: AdditionalInforList in additionalInfoList) {
                        val checklist = Checklist()
                        checklist.setJobId(mJob.id)
                        checklist.setSurveyId(mSurvey!!.id)

                        // Every checklist gets the service type of the job's move product;
                        // customer details must be present.
                        checklist.setServiceType(
                            surveyApp.mProductDataSource!!.getProductType(
                                details.mCustomerDetails!!.mMoveProductType
                            ).serviceType
                        )
                        // Information type 1 always maps to address type 1. Otherwise the location
                        // type is shifted up by one, so 0 becomes 1 and 1 becomes 2. With neither,
                        // the address type keeps its default.
                        if (inforList.mInformationType!! == 1) checklist.setAddressType(
                            1
                        ) else if (inforList.mLocationType != null) {
                            val addressType = inforList.mLocationType!! + 1
                            checklist.setAddressType(addressType)
                        }
                        checklist.setQuestion(inforList.mCheckListInfo)
                        checklist.setAnswer(inforList.mDescription)
                        checklists.add(checklist)
                    }
                }

                if (checklists.size > 0) surveyApp.mChecklistDataSource!!.createChecklist(checklists)
            }

            //Delevery Note
            if(details.mDeliveryNoteList!=null){
                for(noteDetail:MobileDeliveryNote in details.mDeliveryNoteList!!){
                    var selectedItem:HashSet<Long> = HashSet<Long>()
                    val note = DeliveryNote()
                    note.customer_remarks= noteDetail.mCustomerRemark
                    note.delivery_address= noteDetail.mDeliveryAddress
                    note.delivery_date= Utils.getReadableDate(noteDetail.mDeliveryTime)
                    note.delivery_time= Utils.getReadableTime(noteDetail.mDeliveryTime)
                    note.supervisor_feedback= noteDetail.mSupervisorFeedback
                    note.execution_id=jobId
                    note.survey_id=jobId
                    val id = surveyApp.mDeliveryNoteDataSource!!.createDeliveryNote(note)

                    // The index ids are a comma list of packet import ids within this job; for
                    // example, "101,102," gives 101 and 102. An id that is non-numeric or matches
                    // no packet is logged and skipped. The rest are linked to this note in one
                    // updateDeliveryNoteId call.
                    if(noteDetail.mIndexIDString!=null){
                        for (mId:String in noteDetail.mIndexIDString!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                            try {
                                val mPacket = surveyApp.mPacketDataSource!!.getPacketByImportId(mId.toLong(), jobId)!!
                                selectedItem.add(mPacket.id)
                            } catch (e: Exception) {
                                QMLog.Log.d("delivary_note", e.message)
                            }
                        }
                        surveyApp.mPacketDataSource!!.updateDeliveryNoteId(selectedItem, id, false)
                    }
                }
            }
            // The job's insurance forms are removed and then created again by
            // createInsuranceForSurvey. Each claim item then updates a form. A form is linked to a
            // packet only when the item's mobile id matches a packet's import id, and mMobileID is
            // required.
            surveyApp.mInsuranceFormDataSource!!.deleteInsuranceByJob(jobId)
            surveyApp.mInsuranceFormDataSource!!.createInsuranceForSurvey(jobId)
            if(details.mMobileInsuranceClaimItemList!=null){
                for(model: MobileInsuranceClaimItem in details.mMobileInsuranceClaimItemList!!){
                    val packet=surveyApp.mPacketDataSource!!.getPacketByImportId(model.mMobileID!!.toLong(),jobId)
                    val insuranceForm=InsuranceForm()
                    insuranceForm.name=model.mItemName
                    insuranceForm.value=model.mValue
                    insuranceForm.description=model.mDescription
                    insuranceForm.jobId=jobId
                    if(packet!=null)
                        insuranceForm.packetId=packet.id
                    surveyApp.mInsuranceFormDataSource!!.updateInsurance(insuranceForm)

                }
            }

            // The child lists are read back from storage so the returned job reflects everything
            // written above.
            mJob.deliveryNotes= surveyApp.mDeliveryNoteDataSource!!.getDeliveryNotes(jobId)
            mJob.feedbackQuestions= surveyApp.mFeedbackQuestionDataSource!!.getAllFeedback(jobId)
            mJob.tasks= surveyApp.mTaskDataSource!!.getAllTasks(jobId)
            mJob.resourceMappings= surveyApp.mResourceMappingDataSource!!.getAllMapping(jobId)
            mJob.survey=mSurvey

            mJob.equipments= surveyApp.mEquipmentDataSource!!.getAllEquipment(jobId)
            mJob.manpowers= surveyApp.mManPowerDataSource!!.getAllManpower(jobId)
            mJob.vehicleAllocation= surveyApp.mVehicleAllocationDataSource!!.getAllVehicleAllocationAccToJobID(jobId)
            mJob.insuranceForm= surveyApp.mInsuranceFormDataSource!!.getAllInsurance(jobId)
            mJob.expenseTypes=surveyApp.mExpenseDataSource!!.getAllExpenses(jobId)
            mJob.insurances=surveyApp.mInsurance!!.getTransport(jobId)
            mJob.goodsReceiveReturns= surveyApp.mGoodsReceiveReturnDataSource!!.getAllGoodReceiveReturn(
                    jobId
                )
        return mJob
    }

    /**
     * Builds the goods receive or return request for one local record. mId is sent only when the
     * record already has a server id, while mMobileID always carries the local id. The record's
     * job must exist locally.
     */
    fun prepareForSetGoodReceive(
        goodsReceive: GoodsReceiveReturn,
        isReceive: Boolean,
        app: SurveyApp
    ): OperationGoodsMobile {
        val model = OperationGoodsMobile()
        if (goodsReceive.importId > 0)
            model.setmId(goodsReceive.importId.toInt())
        model.setmMobileID(goodsReceive.id)
        model.setmCreatedDate(Utils.getIsoDateString(goodsReceive.inDate))

        val mJobId = goodsReceive.jobId
        val job = app.mJobDataSource!!.getJob(mJobId)
        if (job!!.remoteId > 0)
            model.setmJobID(job.remoteId.toInt())
        try{
            model.setmJobOrderID(job.jobOrderId)
        }catch (e:Exception){
            QMLog.Log.d("Job OrderID", e.message)
        }
        model.setmItemClassList(prepareItemClassForGoodReceive(goodsReceive, app))
        model.setmJobType(job.jobEnquiry!!.job_type)
        model.setmRemarks(goodsReceive.description)
        model.setmVehicleDetails(goodsReceive.vehicleDetails)
        // Type 1 sends the person as the receiver; any other type sends the same field as the
        // returner.
        if (goodsReceive.type == 1)
            model.setmReceivedBy(goodsReceive.receivedBy)
        else
            model.setmReturnedBy(goodsReceive.receivedBy)

        model.setmTransitStorageDetails(prepareTransitStorage(job, goodsReceive, isReceive))

        return model
    }





    /**
     * Returns empty details when goodReceive is null. isRecieve decides whether the in date or the
     * out date is sent, and which rule applies to toCustId.
     */
    private fun prepareTransitStorage(
        job: Job,
        goodReceive: GoodsReceiveReturn?,
        isRecieve: Boolean
    ): TransitStorageDetails {
        val mTransitDetails= TransitStorageDetails()
        if(goodReceive!=null) {
            val originAddress = goodReceive.originAddress
            val destAddress = goodReceive.destAddress

            if (goodReceive.importId > 0)
                mTransitDetails.mID = goodReceive.importId.toInt()
            mTransitDetails.mTransitType = goodReceive.transitMode
            if (isRecieve)
                // Dates of 0 or less are treated as unset and sent as null.
                mTransitDetails.mInDate =
                    if (goodReceive.inDate > 0) Utils.getIsoDateString(goodReceive.inDate) else null
            else
                mTransitDetails.mOutDate =
                    if (goodReceive.outDate > 0) Utils.getIsoDateString(goodReceive.outDate) else null

            mTransitDetails.mJobStorageReceivedDate =
                if (goodReceive.jobRecieveDate > 0) Utils.getIsoDateString(goodReceive.jobRecieveDate) else null
            mTransitDetails.mExpectedDeliveryDate =
                if (goodReceive.expectedDeliveryDate > 0) Utils.getIsoDateString(goodReceive.expectedDeliveryDate) else null
            mTransitDetails.mPackingDate =
                if (goodReceive.packingDate > 0) Utils.getIsoDateString(goodReceive.packingDate) else null

            if (goodReceive.shipmentDocList != null && goodReceive.shipmentDocList!!.size > 0) {
                val shipmentList = mutableListOf<ShipmentDetails>()
                for (details in goodReceive.shipmentDocList!!) {
                    val dObj = ShipmentDetails()
                    if (details.mID != null)
                        dObj.mID = details.mID!!.toInt()
                    dObj.mShipmentNumber = details.mShipmentNumber
                    dObj.mCarrier = details.mCarrier
                    shipmentList.add(dObj)
                }
                mTransitDetails.mShipmentDetails = shipmentList
            }

            if (isRecieve) {
                mTransitDetails.mFromCustomerType = goodReceive.fromCustomerType
                if (goodReceive.fromCustomer != null) {
                    if (goodReceive.fromCustomer!!.name != null)
                        mTransitDetails.mFromName = goodReceive.fromCustomer!!.name

                    if (goodReceive.fromCustomer!!.mobileNumber != null || goodReceive.fromCustomer!!.countryCodename != null)
                        mTransitDetails.mFromMobile =
                            goodReceive.fromCustomer!!.countryCodename + goodReceive.fromCustomer!!.mobileNumber

                }
                // On receive, only a positive recipient id is sent; on return, any non-null id is.
                if (goodReceive.toCustId != null && goodReceive.toCustId!! > 0)
                    mTransitDetails.mToID = goodReceive.toCustId
            } else {
                if (goodReceive.toCustId != null)
                    mTransitDetails.mToID = goodReceive.toCustId
            }

            if (goodReceive.toCustomer != null) {
                if (goodReceive.toCustomer!!.name != null)
                    mTransitDetails.mToName = goodReceive.toCustomer!!.name

                if (goodReceive.toCustomer!!.mobileNumber != null)
                    mTransitDetails.mToMobile =
                        goodReceive.toCustomer!!.countryCodename + goodReceive.toCustomer!!.mobileNumber

            }


            if (goodReceive.vesselDetails != null) {
                mTransitDetails.mVesselDetails = goodReceive.vesselDetails!!.name
                mTransitDetails.mVesselName = goodReceive.vesselDetails!!.vessel_name
                if (goodReceive.vesselDetails!!.vessel_date != null)
                    mTransitDetails.mVesselDateIso = Utils.getIsoDateString(
                        goodReceive.vesselDetails!!.vessel_date
                    )
                mTransitDetails.mLiner = goodReceive.vesselDetails!!.liner
                mTransitDetails.mUnloadingPort = goodReceive.vesselDetails!!.port
            }

            val currentLocation = goodReceive.currentLocation
            if (currentLocation != null) {
                val mAddressDeatils = LocationAddress()
                if (goodReceive.id > 0)
                    // The address detail carries the local goods record id, not a server id.
                    mAddressDeatils.mID = goodReceive.id.toInt()
                if (currentLocation.location != null)
                    mAddressDeatils.mLocation = currentLocation.location
                if (currentLocation.address != null)
                    mAddressDeatils.mAddress = currentLocation.address
                if (currentLocation.post != null)
                    mAddressDeatils.mPost = currentLocation.post
                if (currentLocation.pincode != null)
                    // pincode is converted with toInt, which throws on a non-numeric value.
                    mAddressDeatils.mPincode = currentLocation.pincode.toInt()
                if (currentLocation.city != null)
                    mAddressDeatils.mCity = currentLocation.city
                if (currentLocation.state != null)
                    mAddressDeatils.mState = currentLocation.state
                if (currentLocation.country != null)
                    mAddressDeatils.mCountry = currentLocation.country

                mTransitDetails.mAddressDetails = mAddressDeatils
            }
        }
        return mTransitDetails
    }

    /**
     * Always returns exactly one item. When packetId is set, the item is built from the linked
     * packet, which must then resolve. Otherwise it is built from the record's own item fields,
     * with mRID 0.
     */
    private fun prepareItemClassForGoodReceive(
        goodsReceive: GoodsReceiveReturn,
        surveyApp: SurveyApp
    ): List<ItemClass> {
        val list = ArrayList<ItemClass>()
        val mGoodModel = ItemClass()
        if (goodsReceive.packetId != null) {
            val packet = surveyApp.mPacketDataSource!!.getPacket(goodsReceive.packetId!!)
            if (packet!!.getId()  > 0)
                mGoodModel.setmRID(packet.getId ())
            mGoodModel.setmItemClassName(packet.name)
            mGoodModel.setmLocalStatus(0)
            mGoodModel.setmQuantity(packet.quantity)
            // The expiry date is sent only when it is non-empty.
            if (packet.expiryDate != null && packet.expiryDate!!.length > 0)
                mGoodModel.setmExpireDate(packet.expiryDate)
            mGoodModel.setmVolumeGross(packet.grossVol)
            mGoodModel.setmVolumeGrossUnitID(packet.grossVolUnit)
            mGoodModel.setmVolumeGross(packet.grossVol)
            mGoodModel.setmWeight(packet.wt)
            mGoodModel.setmWeightUnitID(packet.wtUnit)
            mGoodModel.setmItemDensity(packet.density)
        } else {
            mGoodModel.setmRID(0)
            mGoodModel.setmItemClassName(goodsReceive.itemName)
            mGoodModel.setmQuantity(goodsReceive.quantity)
            mGoodModel.setmItemVolume(goodsReceive.volume)
            mGoodModel.setmVolumeUnitID(goodsReceive.volUnit)
            mGoodModel.setmExpireDate(null)
            mGoodModel.setmLocalStatus(0)
            mGoodModel.setmWeight(goodsReceive.weight)
            mGoodModel.setmWeightUnitID(goodsReceive.weightUnit)
        }

        // Each image URL is wrapped in its own MobileImageUrl.
        if (goodsReceive.mobileImageUrls != null && goodsReceive.mobileImageUrls!!.size > 0) {
            val mobileImgUrl = ArrayList<MobileImageUrl>()
            for (str in goodsReceive.mobileImageUrls!!) {
                val mMobileImageUrl = MobileImageUrl()
                mMobileImageUrl.mURL = (str)
                mobileImgUrl.add(mMobileImageUrl)
            }
            mGoodModel.setmImageURLs(mobileImgUrl)
        }

        list.add(mGoodModel)
        return list
    }



}
