/*
 * Reads and writes rows of the insurance_form SQLite table, turning them into InsuranceForm
 * objects and building them from Packet or InsuranceForm objects through the database handle that
 * comes with BaseDataSource. New rows come from packets, either one at a time through
 * createInsurance or as a batch through createInsuranceForSurvey, which loads a job's vehicle and
 * pet packets and passes them to the private create. Rows can also be copied from existing forms
 * through createByInsurance, or inserted and updated by row id through update. updateFromPacket
 * keeps rows in step with a changed packet by matching insurance_form_packet_id. Every read runs
 * through cursorToInsurance, and the SurveyApp taken from the application context gives access to
 * mPacketDataSource, which is used for loading and filtering.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp

class InsuranceFormDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Held only to reach mPacketDataSource, which createInsuranceForSurvey uses to load packets
     * and getAllInsurance(jobId, itemType) uses to look up the packet behind each row.
     */
    private val surveyApp: SurveyApp

    init {
        // The cast throws ClassCastException unless the application object is a SurveyApp, so this
        // class can only be built inside that application.
        surveyApp = context.applicationContext as SurveyApp
    }

    /**
     * Every row of the table, ordered by insurance_form_job_id. An empty table gives null rather
     * than an empty list, so callers must check for null before iterating.
     */
    val allInsurance: List<InsuranceForm>?
        get() {
            val insuranceFormList = ArrayList<InsuranceForm>()
            val cursor = database.query("insurance_form",
                null,
                null,
                null,
                null,
                null,
                "insurance_form_job_id")

            // count is checked before moveToFirst, so the loop only runs when at least one row
            // exists.
            if (cursor.count > 0) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    // cursorToInsurance returns null only for a null or empty cursor, and the
                    // count check above rules that out, so the !! does not throw here.
                    val insuranceForm = cursorToInsurance(cursor)!!
                    Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                    insuranceFormList.add(insuranceForm)
                    cursor.moveToNext()
                }
            } else {
                // The cursor is closed on both the empty path and the filled path before
                // returning.
                cursor.close()
                return null
            }
            cursor.close()
            return insuranceFormList
        }

    /**
     * selectedIds is placed verbatim inside the IN clause, so it must already be a comma-separated
     * list of job ids, e.g. "3,7,12" gives IN (3,7,12). Unlike allInsurance, no matches give an
     * empty list, never null.
     */
    fun getInsuranceForSelectedJobs(selectedIds:String): ArrayList<InsuranceForm> {
        val insuranceFormList = ArrayList<InsuranceForm>()
        val selectQuery = "SELECT * FROM insurance_form WHERE insurance_form_job_id IN (" + selectedIds + ")"
        val cursor = database.rawQuery(selectQuery, null)
        // moveToFirst returns false on an empty result, so the do-while body runs only when there
        // is a first row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val form = cursorToInsurance(cursor)!!
                insuranceFormList.add(form)
            } while (cursor.moveToNext())
        }
        if (cursor != null)
            cursor.close()
        return insuranceFormList
    }

    /**
     * Loads the vehicle and pet packets of jobId and writes one insurance_form row per packet
     * through create. Nothing is inserted when the lookup returns null or an empty list.
     */
    fun createInsuranceForSurvey(jobId: Long) {
        val newItems = ArrayList<Packet>()

        val vehicleAndPetPackets = surveyApp.mPacketDataSource.getAllItemVehicleAndPet(jobId)
        if (vehicleAndPetPackets != null && vehicleAndPetPackets.size > 0)
            newItems.addAll(vehicleAndPetPackets)
        if (newItems.size > 0)
            create(newItems)
    }

    /**
     * Inserts one row for packet, but the packet id column is taken from the packetId argument,
     * not packet.id. A packetId of -1 or lower is stored as 0.
     */
    fun createInsurance(packet: Packet,packetId:Long){
        val values = ContentValues()

        // The job and survey id checks below follow the same rule: any value of -1 or lower is
        // written as 0, so a row never stores a negative id in these columns.
        if (packetId > -1)
            values.put("insurance_form_packet_id", packetId)
        else
            values.put("insurance_form_packet_id", 0)

        // Rows built from a packet always start with import packet id 0. Only createByInsurance
        // and update write a real value.
        values.put("insurance_form_import_packet_id", 0)

        if (packet.jobId > -1)
            values.put("insurance_form_job_id", packet.jobId)
        else
            values.put("insurance_form_job_id", 0)
        if (packet.surveyId > -1)
            values.put("insurance_form_survey_id", packet.surveyId)
        else
            values.put("insurance_form_survey_id", 0)

        // item_type is the field that getAllInsurance(jobId, itemType) and getAllPetVehIns filter
        // on.
        values.put("insurance_form_item_type", packet.packetType)

        if (packet.type != null)
            values.put("insurance_form_type", packet.type)

        // A null label, article name or room is stored as an empty string, so these three text
        // columns never receive null from this method.
        if (packet.label != null)
            values.put("insurance_form_package_name", packet.label)
        else
            values.put("insurance_form_package_name", "")

        if (packet.articleName != null)
            values.put("insurance_form_items", packet.articleName)
        else
            values.put("insurance_form_items", "")

        if (packet.roomType != null)
            values.put("insurance_form_room", packet.roomType)
        else
            values.put("insurance_form_room", "")


        values.put("insurance_form_net_vol", packet.netVol)
        values.put("insurance_form_wt", packet.wt)

        // A unit of 0 counts as unset and is replaced with the text of R.string.CFT, so this
        // column may hold either the packet's integer unit or that resource text. The weight unit
        // below works the same way with R.string.KG.
        if (packet.netVolUnit != 0)
            values.put("insurance_form_vol_unit", packet.netVolUnit)
        else
            values.put("insurance_form_vol_unit", mContext.getString(R.string.CFT))

        if (packet.wtUnit != 0)
            values.put("insurance_form_net_wt_unit", packet.wtUnit)
        else
            values.put("insurance_form_net_wt_unit",mContext.getString(R.string.KG))

        // Description is written only when it is non-null, so a new row otherwise keeps whatever
        // the table gives it.
        values.put("insurance_form_qty", packet.quantity)
        if (packet.description != null)
            values.put("insurance_form_description", packet.description)

        //insurance value
        values.put("insurance_form_value", 0f)

//        vehicle
        values.put("insurance_form_item_density", packet.density)
        if (packet.vehicleMake != null)
            values.put("insurance_form_vehicle_make", packet.vehicleMake)
        if (packet.vehicleModel != null)
            values.put("insurance_form_vehicle_model", packet.vehicleModel)

        //pet
        if (packet.petBreed != null)
            values.put("insurance_form_pet_breed", packet.petBreed)
        // The pet and size fields are copied as they stand, with no null check. Both unit columns
        // below are written even when the unit is 0, which differs from create and
        // updateFromPacket.
        values.put("insurance_form_pet_is_kennel", packet.isKen)
        values.put("insurance_form_length", packet.length)
        values.put("insurance_form_breadth", packet.breadth)
        values.put("insurance_form_hgt", packet.height)
        values.put("insurance_form_pet_ken_A", packet.petA)
        values.put("insurance_form_pet_ken_B", packet.petB)
        values.put("insurance_form_pet_ken_C", packet.petC)
        values.put("insurance_form_pet_ken_D", packet.petD)
        values.put("insurance_form_LBH_unit", packet.lbhUnit)
        values.put("insurance_form_pet_ABCD_unit", packet.abcdUnit)

        values.put("insurance_form_is_ins", packet.isIns)
        values.put("insurance_form_ins_declared", packet.insDeclared)
        values.put("insurance_form_ins_percent", packet.insPercent)
        values.put("insurance_form_ins_amount", packet.insAmount)

        // Insert the row
        val insuranceFormId = database.insertOrThrow("insurance_form", null, values)
        Log.d("Inserted..", "" + insuranceFormId)
    }

    /**
     * Batch insert used by createInsuranceForSurvey, one row per packet. Here the packet id comes
     * from packet.id. Unlike createInsurance, a volume, weight, LBH or ABCD unit of 0 is left out
     * of the row, so the table default applies, and description is not written.
     */
    private fun create(packetList: List<Packet>){
        for (packet in packetList) {
            val values = ContentValues()

            // A packet with id -1 or lower gets packet id 0. updateInsurance and updateFromPacket
            // later match on this column, so such rows are all reached by a packet id of 0.
            if (packet.id > -1)
                values.put("insurance_form_packet_id", packet.id)
            else
                values.put("insurance_form_packet_id", 0)

            values.put("insurance_form_import_packet_id", 0)

            if (packet.jobId > -1)
                values.put("insurance_form_job_id", packet.jobId)
            else
                values.put("insurance_form_job_id", 0)
            if (packet.surveyId > -1)
                values.put("insurance_form_survey_id", packet.surveyId)
            else
                values.put("insurance_form_survey_id", 0)

            values.put("insurance_form_item_type", packet.packetType)

            if (packet.type != null)
                values.put("insurance_form_type", packet.type)

            if (packet.label != null)
                values.put("insurance_form_package_name", packet.label)
            else
                values.put("insurance_form_package_name", "")

            if (packet.articleName != null)
                values.put("insurance_form_items", packet.articleName)
            else
                values.put("insurance_form_items", "")

            if (packet.roomType != null)
                values.put("insurance_form_room", packet.roomType)
            else
                values.put("insurance_form_room", "")


            values.put("insurance_form_net_vol", packet.netVol)
            values.put("insurance_form_wt", packet.wt)

            // No resource fallback here, unlike createInsurance, so a zero unit leaves the column
            // to the table.
            if (packet.netVolUnit != 0)
                values.put("insurance_form_vol_unit", packet.netVolUnit)

            if (packet.wtUnit != 0)
                values.put("insurance_form_net_wt_unit", packet.wtUnit)

            values.put("insurance_form_qty", packet.quantity)

            //insurance value
            values.put("insurance_form_value", 0f)

//        vehicle
            values.put("insurance_form_item_density", packet.density)
            if (packet.vehicleMake != null)
                values.put("insurance_form_vehicle_make", packet.vehicleMake)
            if (packet.vehicleModel != null)
                values.put("insurance_form_vehicle_model", packet.vehicleModel)

            //pet
            if (packet.petBreed != null)
                values.put("insurance_form_pet_breed", packet.petBreed)
            values.put("insurance_form_pet_is_kennel", packet.isKen)
            values.put("insurance_form_length", packet.length)
            values.put("insurance_form_breadth", packet.breadth)
            values.put("insurance_form_hgt", packet.height)
            values.put("insurance_form_pet_ken_A", packet.petA)
            values.put("insurance_form_pet_ken_B", packet.petB)
            values.put("insurance_form_pet_ken_C", packet.petC)
            values.put("insurance_form_pet_ken_D", packet.petD)
            if (packet.lbhUnit != 0)
                values.put("insurance_form_LBH_unit", packet.lbhUnit)
            if (packet.abcdUnit != 0)
                values.put("insurance_form_pet_ABCD_unit", packet.abcdUnit)
            values.put("insurance_form_is_ins", packet.isIns)
            values.put("insurance_form_ins_declared", packet.insDeclared)
            values.put("insurance_form_ins_percent", packet.insPercent)
            values.put("insurance_form_ins_amount", packet.insAmount)

            // Insert the row
            val insuranceFormId = database.insertOrThrow("insurance_form", null, values)
            Log.d("Inserted..", "" + insuranceFormId)
        }
    }

    /**
     * Copies each given form into a new row and returns those rows as read back from the table.
     * insurance_form_id is never written, so each copy's id comes from the table, not from the
     * source form.
     */
    fun createByInsurance(insuranceFormList: List<InsuranceForm>):List<InsuranceForm>{
        val newInsuranceFormList = ArrayList<InsuranceForm>()
        for (insuranceForm in insuranceFormList) {
            val values = ContentValues()

            // Negative packet, import, job and survey ids are stored as 0, the same rule the
            // packet-based inserts use.
            if (insuranceForm.packetId > -1)
                values.put("insurance_form_packet_id", insuranceForm.packetId)
            else
                values.put("insurance_form_packet_id", 0)

            if (insuranceForm.importPacketID > -1)
                values.put("insurance_form_import_packet_id", insuranceForm.importPacketID)
            else
                values.put("insurance_form_import_packet_id", 0)

            if (insuranceForm.jobId > -1)
                values.put("insurance_form_job_id", insuranceForm.jobId)
            else
                values.put("insurance_form_job_id", 0)
            if (insuranceForm.surveyId > -1)
                values.put("insurance_form_survey_id", insuranceForm.surveyId)
            else
                values.put("insurance_form_survey_id", 0)

            values.put("insurance_form_item_type", insuranceForm.itemType)

            if (insuranceForm.type != null)
                values.put("insurance_form_type", insuranceForm.type)

            if (insuranceForm.name != null)
                values.put("insurance_form_package_name", insuranceForm.name)
            else
                values.put("insurance_form_package_name", "")

            if (insuranceForm.items != null)
                values.put("insurance_form_items", insuranceForm.items)
            else
                values.put("insurance_form_items", "")

            if (insuranceForm.room != null)
                values.put("insurance_form_room", insuranceForm.room)
            else
                values.put("insurance_form_room", "")



            // Null numeric fields default to 0f throughout this method. Quantity is the exception:
            // it defaults to 1, and is_ins defaults to the integer 0.
            if (insuranceForm.netVol != null)
                values.put("insurance_form_net_vol", insuranceForm.netVol)
            else
                values.put("insurance_form_net_vol", 0f)
            if (insuranceForm.wt != null)
                values.put("insurance_form_wt", insuranceForm.wt)
            else
                values.put("insurance_form_wt", 0f)

            // A zero volume or weight unit is left out, so the column takes the table default
            // instead of a resource string.
            if (insuranceForm.netVolUnit != 0)
                values.put("insurance_form_vol_unit", insuranceForm.netVolUnit)

            if (insuranceForm.wtUnit != 0)
                values.put("insurance_form_net_wt_unit", insuranceForm.wtUnit)


            // A missing quantity is stored as 1, so every copied row counts at least one item.
            if (insuranceForm.getQty != null)
                values.put("insurance_form_qty", insuranceForm.getQty)
            else
                values.put("insurance_form_qty", 1)

            if (insuranceForm.description != null)
                values.put("insurance_form_description", insuranceForm.description)
            if (insuranceForm.density != null)
                values.put("insurance_form_item_density", insuranceForm.density)
            else
                values.put("insurance_form_item_density", 0f)

//        vehicle
            if (insuranceForm.vehicleMake != null)
                values.put("insurance_form_vehicle_make", insuranceForm.vehicleMake)
            if (insuranceForm.vehicleModel != null)
                values.put("insurance_form_vehicle_model", insuranceForm.vehicleModel)

            //pet
            if (insuranceForm.petBreed != null)
                values.put("insurance_form_pet_breed", insuranceForm.petBreed)
            // isKen is written only when non-null. The other pet fields fall back to 0f.
            if (insuranceForm.isKen != null)
                values.put("insurance_form_pet_is_kennel", insuranceForm.isKen)
            if (insuranceForm.length != null)
                values.put("insurance_form_length", insuranceForm.length)
            else
                values.put("insurance_form_length", 0f)
            if (insuranceForm.breadth != null)
                values.put("insurance_form_breadth", insuranceForm.breadth)
            else
                values.put("insurance_form_breadth", 0f)
            if (insuranceForm.height != null)
                values.put("insurance_form_hgt", insuranceForm.height)
            else
                values.put("insurance_form_hgt", 0f)
            if (insuranceForm.petA != null)
                values.put("insurance_form_pet_ken_A", insuranceForm.petA)
            else
                values.put("insurance_form_pet_ken_A", 0f)
            if (insuranceForm.petB != null)
                values.put("insurance_form_pet_ken_B", insuranceForm.petB)
            else
                values.put("insurance_form_pet_ken_B", 0f)
            if (insuranceForm.petC != null)
                values.put("insurance_form_pet_ken_C", insuranceForm.petC)
            else
                values.put("insurance_form_pet_ken_C", 0f)
            if (insuranceForm.petD != null)
                values.put("insurance_form_pet_ken_D", insuranceForm.petD)
            else
                values.put("insurance_form_pet_ken_D", 0f)
            if (insuranceForm.lbhUnit != 0)
                values.put("insurance_form_LBH_unit", insuranceForm.lbhUnit)
            if (insuranceForm.abcdUnit != 0)
                values.put("insurance_form_pet_ABCD_unit", insuranceForm.abcdUnit)

            if (insuranceForm.isIns != null)
                values.put("insurance_form_is_ins", insuranceForm.isIns)
            else
                values.put("insurance_form_is_ins", 0)

            if (insuranceForm.insDeclared != null)
                values.put("insurance_form_ins_declared", insuranceForm.insDeclared)
            else
                values.put("insurance_form_ins_declared", 0f)

            if (insuranceForm.insPercent != null)
                values.put("insurance_form_ins_percent", insuranceForm.insPercent)
            else
                values.put("insurance_form_ins_percent", 0f)

            if (insuranceForm.insAmount != null)
                values.put("insurance_form_ins_amount", insuranceForm.insAmount)
            else
                values.put("insurance_form_ins_amount", 0f)

            if (insuranceForm.value != null)
                values.put("insurance_form_value", insuranceForm.value)
            else
                values.put("insurance_form_value", 0f)

            // Insert the row
            val insuranceFormId = database.insertOrThrow("insurance_form", null, values)
            Log.d("Inserted..", "" + insuranceFormId)
            if(insuranceFormId > -1){
                newInsuranceFormList.add(getInsurance(insuranceFormId))
            }
        }

        return newInsuranceFormList
    }


    /**
     * Changes only description, value and job id. It targets every row whose
     * insurance_form_packet_id equals the form's packetId, not the row with the form's own id, so
     * all rows sharing that packet id are updated together.
     */
    fun updateInsurance(insuranceForm: InsuranceForm){
        val values = ContentValues()

        // A null description leaves the stored description unchanged. A null value resets the
        // column to 0f, which also drops the row from getAllClaimedItems.
        if (insuranceForm.description != null)
            values.put("insurance_form_description", insuranceForm.description)
        if (insuranceForm.value != null)
            values.put("insurance_form_value", insuranceForm.value)
        else
            values.put("insurance_form_value", 0f)

        // The job id is written as it stands, without the -1-to-0 rule the insert paths apply.
        values.put("insurance_form_job_id", insuranceForm.jobId)

        // update returns the number of rows changed. It is logged only, and the method returns
        // nothing.
        val i = database.update("insurance_form",values,"insurance_form_packet_id="+insuranceForm.packetId,null)

        Log.d("Update id",""+i)
    }

    /**
     * Rewrites the insurance rows of a packet from its current fields, matched on
     * insurance_form_packet_id = packet.id. The row's value, import packet id and weight unit are
     * not part of the update, so they keep their stored values.
     */
    fun updateFromPacket(packet:Packet){

        val values = ContentValues()

        // Negative job and survey ids are again stored as 0, the same as in the inserts.
        if (packet.jobId > -1)
            values.put("insurance_form_job_id", packet.jobId)
        else
            values.put("insurance_form_job_id", 0)
        if (packet.surveyId > -1)
            values.put("insurance_form_survey_id", packet.surveyId)
        else
            values.put("insurance_form_survey_id", 0)

        values.put("insurance_form_item_type", packet.packetType)

        if (packet.type != null)
            values.put("insurance_form_type", packet.type)

        if (packet.label != null)
            values.put("insurance_form_package_name", packet.label)
        else
            values.put("insurance_form_package_name", "")

        if (packet.articleName != null)
            values.put("insurance_form_items", packet.articleName)
        else
            values.put("insurance_form_items", "")

        if (packet.roomType != null)
            values.put("insurance_form_room", packet.roomType)
        else
            values.put("insurance_form_room", "")


        values.put("insurance_form_net_vol", packet.netVol)
        values.put("insurance_form_wt", packet.wt)


            // The volume unit is written even when it is 0. Here 0 is not replaced with
            // R.string.CFT as it is in createInsurance.
            values.put("insurance_form_vol_unit", packet.netVolUnit)


        values.put("insurance_form_qty", packet.quantity)
        if (packet.description != null)
            values.put("insurance_form_description", packet.description)

//        vehicle
        values.put("insurance_form_item_density", packet.density)
        if (packet.vehicleMake != null)
            values.put("insurance_form_vehicle_make", packet.vehicleMake)
        if (packet.vehicleModel != null)
            values.put("insurance_form_vehicle_model", packet.vehicleModel)

        //pet
        if (packet.petBreed != null)
            values.put("insurance_form_pet_breed", packet.petBreed)
        values.put("insurance_form_pet_is_kennel", packet.isKen)
        values.put("insurance_form_length", packet.length)
        values.put("insurance_form_breadth", packet.breadth)
        values.put("insurance_form_hgt", packet.height)
        values.put("insurance_form_pet_ken_A", packet.petA)
        values.put("insurance_form_pet_ken_B", packet.petB)
        values.put("insurance_form_pet_ken_C", packet.petC)
        values.put("insurance_form_pet_ken_D", packet.petD)
        // A zero LBH or ABCD unit is skipped, so the previously stored unit stays in place.
        if (packet.lbhUnit != 0) {
            values.put("insurance_form_LBH_unit", packet.lbhUnit)
        }
        if (packet.abcdUnit != 0) {
            values.put("insurance_form_pet_ABCD_unit", packet.abcdUnit)
        }

        values.put("insurance_form_is_ins", packet.isIns)
        values.put("insurance_form_ins_declared", packet.insDeclared)
        values.put("insurance_form_ins_percent", packet.insPercent)
        values.put("insurance_form_ins_amount", packet.insAmount)


        // No rows match when the packet has no insurance row yet, and then nothing is inserted.
        // Callers that need a row must create one first.
        val i = database.update("insurance_form",values,"insurance_form_packet_id="+packet.id,null)

        Log.d("Update id",""+i)
    }

    /**
     * Inserts or updates by the form's own id. An id of exactly -1L inserts a new row, and any
     * other id updates the row with that insurance_form_id. The return value depends on the
     * branch: an update returns the count of rows changed, e.g. 1 for form id 5, while an insert
     * returns the new row id, e.g. 42.
     */
    fun update(insuranceForm: InsuranceForm): Long {
        val insuranceFormId: Long
        val values = ContentValues()

        // Unlike createByInsurance, insurance_form_packet_id is not written here. updatePacketId
        // sets it separately.
        if (insuranceForm.jobId > -1)
            values.put("insurance_form_job_id", insuranceForm.jobId)
        else
            values.put("insurance_form_job_id", 0)

        if (insuranceForm.importPacketID > -1)
            values.put("insurance_form_import_packet_id", insuranceForm.importPacketID)
        else
            values.put("insurance_form_import_packet_id", 0)

        if (insuranceForm.surveyId > -1)
            values.put("insurance_form_survey_id", insuranceForm.surveyId)
        else
            values.put("insurance_form_survey_id", 0)

        values.put("insurance_form_item_type", insuranceForm.itemType)

        if (insuranceForm.type != null)
            values.put("insurance_form_type", insuranceForm.type)

        if (insuranceForm.name != null)
            values.put("insurance_form_package_name", insuranceForm.name)
        else
            values.put("insurance_form_package_name", "")

        if (insuranceForm.items != null)
            values.put("insurance_form_items", insuranceForm.items)
        else
            values.put("insurance_form_items", "")

        if (insuranceForm.room != null)
            values.put("insurance_form_room", insuranceForm.room)
        else
            values.put("insurance_form_room", "")

        if (insuranceForm.netVol != null)
            values.put("insurance_form_net_vol", insuranceForm.netVol)
        else
            values.put("insurance_form_net_vol", 0f)

        if (insuranceForm.wt != null)
            values.put("insurance_form_wt", insuranceForm.wt)
        else
            values.put("insurance_form_wt", 0f)

        // A zero volume or weight unit is left out, so an update keeps the stored unit and an
        // insert takes the table default.
        if (insuranceForm.netVolUnit != 0) {
            values.put("insurance_form_vol_unit", insuranceForm.netVolUnit)
        }
        if (insuranceForm.wtUnit != 0) {
            values.put("insurance_form_net_wt_unit", insuranceForm.wtUnit)
        }

        // Null quantity becomes 1 and null value becomes 0f, matching createByInsurance.
        if (insuranceForm.getQty != null)
            values.put("insurance_form_qty", insuranceForm.getQty)
        else
            values.put("insurance_form_qty", 1)

        if (insuranceForm.description != null)
            values.put("insurance_form_description", insuranceForm.description)
        if (insuranceForm.value != null)
            values.put("insurance_form_value", insuranceForm.value)
        else
            values.put("insurance_form_value", 0f)

        if (insuranceForm.density != null)
            values.put("insurance_form_item_density", insuranceForm.density)
        else
            values.put("insurance_form_item_density", 0f)
//        vehicle
        if (insuranceForm.vehicleMake != null)
            values.put("insurance_form_vehicle_make", insuranceForm.vehicleMake)
        if (insuranceForm.vehicleModel != null)
            values.put("insurance_form_vehicle_model", insuranceForm.vehicleModel)

        //pet
        if (insuranceForm.petBreed != null)
            values.put("insurance_form_pet_breed", insuranceForm.petBreed)
        if (insuranceForm.isKen != null)
            values.put("insurance_form_pet_is_kennel", insuranceForm.isKen)
        if (insuranceForm.length != null)
            values.put("insurance_form_length", insuranceForm.length)
        else
            values.put("insurance_form_length", 0f)
        if (insuranceForm.breadth != null)
            values.put("insurance_form_breadth", insuranceForm.breadth)
        else
            values.put("insurance_form_breadth", 0f)
        if (insuranceForm.height != null)
            values.put("insurance_form_hgt", insuranceForm.height)
        else
            values.put("insurance_form_hgt", 0f)
        if (insuranceForm.petA != null)
            values.put("insurance_form_pet_ken_A", insuranceForm.petA)
        else
            values.put("insurance_form_pet_ken_A", 0f)
        if (insuranceForm.petB != null)
            values.put("insurance_form_pet_ken_B", insuranceForm.petB)
        else
            values.put("insurance_form_pet_ken_B", 0f)
        if (insuranceForm.petC != null)
            values.put("insurance_form_pet_ken_C", insuranceForm.petC)
        else
            values.put("insurance_form_pet_ken_C", 0f)
        if (insuranceForm.petD != null)
            values.put("insurance_form_pet_ken_D", insuranceForm.petD)
        else
            values.put("insurance_form_pet_ken_D", 0f)
        if (insuranceForm.lbhUnit != 0) {
            values.put("insurance_form_LBH_unit", insuranceForm.lbhUnit)
        }
        if (insuranceForm.abcdUnit != 0) {
            values.put("insurance_form_pet_ABCD_unit", insuranceForm.abcdUnit)
        }

        if (insuranceForm.isIns != null)
            values.put("insurance_form_is_ins", insuranceForm.isIns)
        else
            values.put("insurance_form_is_ins", 0)

        if (insuranceForm.insDeclared != null)
            values.put("insurance_form_ins_declared", insuranceForm.insDeclared)
        else
            values.put("insurance_form_ins_declared", 0f)

        if (insuranceForm.insPercent != null)
            values.put("insurance_form_ins_percent", insuranceForm.insPercent)
        else
            values.put("insurance_form_ins_percent", 0f)

        if (insuranceForm.insAmount != null)
            values.put("insurance_form_ins_amount", insuranceForm.insAmount)
        else
            values.put("insurance_form_ins_amount", 0f)

        // The id is compared with -1L only, so only that exact value takes the insert branch.
        if (insuranceForm.id != -1L) {
            insuranceFormId = database.update(
                    "insurance_form",
                    values,
                    "insurance_form_id=" + insuranceForm.id,
                    null).toLong()
        } else {
            insuranceFormId = database.insertOrThrow("insurance_form", null, values)
        }

        Log.d("Update id", "" + insuranceFormId)
        return insuranceFormId
    }

    /**
     * Sets only insurance_form_packet_id, on the single row whose insurance_form_id equals the
     * form's id. This lets a row saved through update, which never writes the packet id, be linked
     * to its packet.
     */
    fun updatePacketId(insuranceForm: InsuranceForm){
        val value = ContentValues()
        if (insuranceForm.importPacketID > -1)
            value.put("insurance_form_packet_id",insuranceForm.packetId)
        else
            value.put("insurance_form_packet_id",0)
        database.update("insurance_form",value,"insurance_form_id = " + insuranceForm.id, null)
    }

    /**
     * All rows for one job, in the order the query returns them. Like allInsurance, it returns
     * null rather than an empty list when the job has no rows.
     */
    fun getAllInsurance(jobId: Long): ArrayList<InsuranceForm>? {
        val insuranceFormList = ArrayList<InsuranceForm>()
        val cursor = database.query("insurance_form",
                null,
                "insurance_form_job_id = " + jobId,
                null,
                null,
                null,
                null)
        if (cursor.count > 0) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val insuranceForm = cursorToInsurance(cursor)!!
                Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                insuranceFormList.add(insuranceForm)
                cursor.moveToNext()
            }
        } else {
            cursor.close()
            return null
        }
        cursor.close()
        return insuranceFormList
    }

    /**
     * Runs the same query and builds the same result as getAllInsurance(jobId), declared as a
     * List. It also returns null when the job has no rows.
     */
    fun getAllClaimInsurance(jobId: Long): List<InsuranceForm>? {
        val insuranceFormList = ArrayList<InsuranceForm>()
        val cursor = database.query("insurance_form",
                null,
                "insurance_form_job_id = " + jobId,
                null,
                null,
                null,
                null)
        if (cursor.count > 0) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val insuranceForm = cursorToInsurance(cursor)!!
                Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                insuranceFormList.add(insuranceForm)
                cursor.moveToNext()
            }
        } else {
            cursor.close()
            return null
        }
        cursor.close()
        return insuranceFormList
    }

    /**
     * Rows for one job and item type, filtered by the packet each row points to. A row is listed
     * if its packet is not found, or if the packet's childPktIds is null or blank. A row whose
     * packet has refId above 0 is deleted from the table during this read. The method returns an
     * empty list, never null.
     */
    fun getAllInsurance(jobId: Long, itemType: Int): List<InsuranceForm> {
        val insuranceFormList = ArrayList<InsuranceForm>()
        val cursor = database.query("insurance_form",
            null,
            "insurance_form_job_id = " + jobId + " AND "
                    + "insurance_form_item_type = " + itemType,
            null,
            null,
            null,
            null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val insuranceForm = cursorToInsurance(cursor)!!
                    val packetId = insuranceForm.packetId
                    // Each row costs one packet lookup through mPacketDataSource, using the row's
                    // insurance_form_packet_id.
                    val packet = surveyApp.mPacketDataSource.getPacket(packetId)
                    if (packet != null) {
                        val refId = packet.refId
                        // Rows of referenced packets are removed instead of listed
                        if (refId > 0) {
                            // The row is removed from the table during this read, so calling this
                            // method changes stored data as well as returning it.
                            deleteInsurance(insuranceForm.id)
                            // The cursor must be advanced before continue, otherwise isAfterLast
                            // stays false and the loop handles the same row again without end.
                            cursor.moveToNext()
                            continue
                        }
                        if (packet.childPktIds != null) {
                            // The trim drops every character at or below a space, so "  " counts
                            // as blank and the row is listed, while "4,5" marks a packet with
                            // children and its row is left out but kept in the table.
                            val childIds = packet.childPktIds!!.trim { it <= ' ' }

                            if (childIds.equals("", ignoreCase = true)) {
                                insuranceFormList.add(insuranceForm)
                            }

                        } else {
                            insuranceFormList.add(insuranceForm)
                        }
                    } else {
                        insuranceFormList.add(insuranceForm)
                    }

                Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                cursor.moveToNext()
            }
        }
        cursor.close()
        return insuranceFormList

    }

    /**
     * Rows of one job whose value is above 0.0, i.e. rows given a value through updateInsurance,
     * update or createByInsurance. The method returns an empty list when none match.
     */
    fun getAllClaimedItems(jobId: Long): List<InsuranceForm> {

        val insuranceFormList = ArrayList<InsuranceForm>()
        val cursor = database.query("insurance_form",
            null,
            "insurance_form_job_id = " + jobId + " AND insurance_form_value > 0.0",
            null,
            null,
            null,
            null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val insuranceForm = cursorToInsurance(cursor)!!

                Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                insuranceFormList.add(insuranceForm)
                cursor.moveToNext()
            }
        }
        cursor.close()



        return insuranceFormList

    }

    /**
     * Rows for one job and item type whose is_ins equals exactly 1. Unlike getAllInsurance(jobId,
     * itemType), no packet lookups or deletions happen here.
     */
    fun getAllPetVehIns(jobId: Long, itemType: Int): List<InsuranceForm> {
        val insuranceFormList = ArrayList<InsuranceForm>()
        val cursor = database.query("insurance_form",
                null,
                "insurance_form_job_id = " + jobId + " AND "
                        + "insurance_form_item_type = " + itemType + " AND "
                        + "insurance_form_is_ins = " + 1,
                null,
                null,
                null,
                null)
        if (cursor.count > 0) {
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val insuranceForm = cursorToInsurance(cursor)!!
                Log.d("insurance ref testing", insuranceForm.id.toString()+"")
                insuranceFormList.add(insuranceForm)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return insuranceFormList
    }

    /**
     * Looks up a row by insurance_form_id. When no row exists it returns a freshly constructed
     * InsuranceForm rather than null, so callers cannot tell a missing row from a null result.
     */
    fun getInsurance(id: Long): InsuranceForm {
        var claimForm = InsuranceForm()

        val cursor = database.query("insurance_form",
                null,
                "insurance_form_id = " + id,
                null,
                null,
                null,
                null)

        // On an empty result moveToFirst just returns false, and the count check that follows
        // skips the read.
        cursor.moveToFirst()
        if (cursor.count > 0) {
            claimForm = cursorToInsurance(cursor)!!
        }
        cursor.close()
        return claimForm
    }

    /**
     * Returns the first row whose packet id matches, or null when none does. If several rows share
     * the packet id, only one of them is returned.
     */
    fun getInsuranceByPktId(id: Long): InsuranceForm? {
        var insuranceForm: InsuranceForm? = null

        val cursor = database.query("insurance_form",
                null,
                "insurance_form_packet_id = " + id,
                null,
                null,
                null,
                null)

        cursor.moveToFirst()
        if (cursor.count > 0) {
            insuranceForm = cursorToInsurance(cursor)
        }
        cursor.close()
        return insuranceForm
    }

    /**
     * Deletes the rows for each packet id in turn and returns the total number of rows removed.
     * The log line reports the running total after each id, and an empty array returns 0.
     */
    fun deleteInsurance(packetIds: Array<Long>):Long{
        var count = 0L
        for (i in 0..packetIds.size-1){
            val id = packetIds[i]
        val deleted = database.delete("insurance_form",
            "insurance_form_packet_id = " + id,null)
            count += deleted.toLong()
            if (count > 0)
                Log.d("Insurance deleted",""+count)
        }
        return count
    }

    /**
     * Removes every insurance row of the job in one statement.
     */
    fun deleteInsuranceByJob(jobId: Long){
        database.delete("insurance_form","insurance_form_job_id = " + jobId,null)
    }

    /**
     * Removes one row by its own insurance_form_id. getAllInsurance(jobId, itemType) calls this to
     * drop rows for packets with refId above 0.
     */
    fun deleteInsurance(insuranceId:Long){
        database.delete("insurance_form","insurance_form_id = " + insuranceId,null)
    }

    /**
     * Removes all rows linked to a packet id, the single-id form of deleteInsurance(Array<Long>).
     */
    fun deleteInsuranceByPktId(id:Long){
        database.delete("insurance_form","insurance_form_packet_id = " + id,null)
    }

    /**
     * Builds one form from the cursor's current row without moving the cursor. It returns null
     * only for a null or empty cursor. getColumnIndexOrThrow throws IllegalArgumentException for a
     * missing column, so the cursor must include every column listed, which the callers here
     * ensure by querying all columns.
     */
    private fun cursorToInsurance(cursor: Cursor?): InsuranceForm? {
        var insuranceForm: InsuranceForm? = null
        if (cursor != null && cursor.count > 0) {
            insuranceForm = InsuranceForm()
            insuranceForm.id = cursor.getLong(cursor.getColumnIndexOrThrow("insurance_form_id"))
            insuranceForm.packetId = cursor.getLong(cursor.getColumnIndexOrThrow("insurance_form_packet_id"))
            insuranceForm.importPacketID = cursor.getLong(cursor.getColumnIndexOrThrow("insurance_form_import_packet_id"))
            insuranceForm.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("insurance_form_job_id"))
            insuranceForm.surveyId = cursor.getLong(cursor.getColumnIndexOrThrow("insurance_form_survey_id"))
            insuranceForm.itemType = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_item_type"))
            insuranceForm.type = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_type"))
            insuranceForm.name = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_package_name"))
            insuranceForm.items = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_items"))
            insuranceForm.room = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_room"))
            insuranceForm.netVol = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_net_vol"))
            insuranceForm.wt = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_wt"))
            // Both unit columns are read with getInt, even though createInsurance may have stored
            // resource text in them.
            insuranceForm.netVolUnit = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_vol_unit"))
            insuranceForm.wtUnit = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_net_wt_unit"))
            insuranceForm.getQty = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_qty"))
            insuranceForm.description = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_description"))
            insuranceForm.value = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_value"))
            insuranceForm.density = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_item_density"))
            insuranceForm.description = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_description"))
            insuranceForm.vehicleModel = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_vehicle_model"))
            insuranceForm.vehicleMake = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_vehicle_make"))

            insuranceForm.petBreed = cursor.getString(cursor.getColumnIndexOrThrow("insurance_form_pet_breed"))
            insuranceForm.length = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_length"))
            insuranceForm.breadth = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_breadth"))
            insuranceForm.height = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_hgt"))
            insuranceForm.lbhUnit = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_LBH_unit"))
            insuranceForm.isKen = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_pet_is_kennel"))
            insuranceForm.petA = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_pet_ken_A"))
            insuranceForm.petB = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_pet_ken_B"))
            insuranceForm.petC = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_pet_ken_C"))
            insuranceForm.petD = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_pet_ken_D"))
            insuranceForm.abcdUnit = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_pet_ABCD_unit"))

            insuranceForm.isIns = cursor.getInt(cursor.getColumnIndexOrThrow("insurance_form_is_ins"))
            insuranceForm.insDeclared = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_ins_declared"))
            insuranceForm.insPercent = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_ins_percent"))
            insuranceForm.insAmount = cursor.getFloat(cursor.getColumnIndexOrThrow("insurance_form_ins_amount"))
        }
        return insuranceForm
    }

}
