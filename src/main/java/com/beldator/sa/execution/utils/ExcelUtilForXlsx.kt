/*
 * Builds Excel .xlsx workbooks with Apache POI from the app's local records and writes each one to
 * a file made through Utils.createFile. createExcelFromJobs is the main path. It picks a file-name
 * label from the customer mapping and strips characters such as slashes and colons from it. It
 * then lays out a three-row merged header over a Job sheet and adds one sheet per related record
 * list, plus warehouse and storage sheets read straight from SurveyApp's data sources when
 * isExportAll is set. Every sheet except Job puts its column names in row 0 from a companion
 * header array and writes records from row 1, so each hard-coded cell index must match the
 * position of its name in that array. getFile caches the first File it makes, so later exports
 * from the same instance write to that same file; failures inside each export's try block are
 * printed and give null.
 */
package com.beldator.sa.execution.utils

import android.content.Context
import android.util.Log
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.db.VehicleAllocation
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.function.Predicate
import jxl.write.Label
import jxl.write.WritableCellFormat
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.VerticalAlignment
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

@Suppress("unused")
class ExcelUtilForXlsx(private val context: Context) {

    /**
     * Cached export file. It is null until the first getFile call and then reused for the life of
     * the instance; only getFile assigns it, because the locals named file in the other methods
     * shadow it.
     */
    private var file: File? = null
    private val surveyId: Long = -1
    /**
     * The application context is cast to SurveyApp at construction, so creating this class under
     * an Application of any other type throws ClassCastException.
     */
    private val mSurveyApp: SurveyApp = context.applicationContext as SurveyApp

    /**
     * Creates the file on the first call only: custName shapes the name as "Job_Export_" +
     * custName + "_" with an xlsx extension, and every later call returns that first File whatever
     * name it is given. For example, exporting one job for customer X and then all jobs ("ALL")
     * from the same instance writes both workbooks to the Job_Export_X_ file.
     */
    @Throws(IOException::class)
    fun getFile(custName: String): File {
        if (file == null) {
            file = File(Utils.createFile(context, "Job_Export_" + custName + "_", "xlsx"))
            // Runs only when a new file is created, so cached returns log nothing.
            Log.d("CustomerName", "" + custName)
        }
        // The !! holds because the branch above assigns file whenever it was null, and nothing in
        // this class sets the field back to null.
        return file!!
    }

    /**
     * Writes a single MasterItems sheet: a styled header row from MASTER_ITEM_HEADER, then one row
     * per master item in the order getAllMasterItems returns them. The Weight and Weight Unit
     * columns (4 and 5) are always written as empty strings, so each item row has all seven cells
     * but only five carry data. It bypasses getFile and always creates a new file prefixed
     * MASTER_ITEMS_, so it neither reads nor changes the cached export file. Any exception from
     * the data source, the formatting or the write is printed and yields null.
     */
    fun exportMasterItems() : File? {
        try {
            val wb = XSSFWorkbook()
            val sheet = wb.createSheet("MasterItems")
            // Only the colour is set on this font, white, so these header names are not bold,
            // unlike the job export's header font.
            val font = wb.createFont()
            font.color = IndexedColors.WHITE.index
            // fill pattern 1 = solid foreground, border 1 = thin
            val style = wb.createCellStyle().apply {
                setFont(font)
                setVerticalAlignment(VerticalAlignment.CENTER)
                fillForegroundColor = IndexedColors.GREY_80_PERCENT.index
                setFillPattern(FillPatternType.SOLID_FOREGROUND)
                setBorderBottom(BorderStyle.THIN)
                setBorderLeft(BorderStyle.THIN)
                setBorderRight(BorderStyle.THIN)
                setBorderTop(BorderStyle.THIN)
                wrapText = true
            }
            // Row 0 holds the header; rowIndex starts at 1 and advances once per item, so the item
            // rows are contiguous.
            var row = sheet.createRow(0)
            MASTER_ITEM_HEADER.indices.forEach { index ->
                val cell = row.createCell(index)
                cell.setCellValue(MASTER_ITEM_HEADER[index])
                cell.setCellStyle(style)
            }
            var rowIndex = 1
            mSurveyApp.mMasterItemDataSource.getAllMasterItems().forEach { item ->
                row = sheet.createRow(rowIndex++)
                // A null name or description becomes an empty cell text rather than the string
                // "null".
                row.createCell(0).setCellValue(item.name ?: "")
                row.createCell(1).setCellValue(item.quantity.toString())
                // %3.2f keeps two decimals with a minimum width of 3, so a volume of 1.5 prints as
                // "1.50". String.format uses the default locale, so on some devices the decimal
                // separator is a comma.
                row.createCell(2).setCellValue(String.format("%3.2f", item.volume))
                // The volume unit code is turned into display text by Utils, with the SurveyApp
                // instance passed as the context.
                row.createCell(3).setCellValue(Utils.getVolUnitStr(mSurveyApp,item.volume_unit))
                row.createCell(4).setCellValue("")
                row.createCell(5).setCellValue("")
                row.createCell(6).setCellValue(item.description ?: "")
            }

            // This local file shadows the cached field, so the master-item export never replaces
            // the file that getFile returns.
            var file: File? = File(Utils.createFile(context, "MASTER_ITEMS_", "xlsx"))
            val fileOutputStream = FileOutputStream(file)
            // The workbook is serialized only here; nothing reaches the stream until every row has
            // been built in memory.
            wb.write(fileOutputStream)
            fileOutputStream.close()
            return file
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds the full job export. The jobs list drives only the Job sheet and the file-name label;
     * the other lists are written as given, each null list producing a sheet with just its header
     * row, and they are not filtered against the jobs. With isExportAll set, six more sheets
     * (Warehouse, Partition, Good Received Return, Storage Allocation, Storage Volume, Delivery
     * Note) are filled from SurveyApp's data sources rather than from arguments. Returns the
     * written file, or null when anything inside the try block throws.
     */
    fun createExcelFromJobs(jobs: List<Job>, packets: List<Packet>?, vehicles: List<VehicleAllocation>?, insuranceFormList: List<InsuranceForm>?, feedbackQuestions: List<FeedbackQuestion>?, multiAddressList: List<MultiAddress>?, manpowers: List<Manpower>?, equipments: List<Equipment>?, allTask: List<Task>?, isExportAll: Boolean) : File? {
        var customerName = ""

        // A label is derived from the customer mapping only for exactly one job; an empty list and
        // a list of several jobs both give "ALL". These !! lookups run before the try block, so a
        // job with no customer mapping, or a null agent, corporate, customer or jobCustomer on the
        // branch taken, throws to the caller instead of producing null.
        if (jobs.size == 1) {
            jobs.forEach { job ->
                var customer = ""
                val jobCustomerMapping = job.jobCustomerMapping!!
                // -1 marks an unset id. With an agent set, the corporate name is used when only
                // the corporation is set, the individual customer's name when only the customer is
                // set, and the agent's own name otherwise, which covers both set and neither set.
                if (jobCustomerMapping.agentId != -1L) {
                    customer = if (jobCustomerMapping.customerId == -1L && jobCustomerMapping.corporationId != -1L) {
                        jobCustomerMapping.corporate!!.name.toString()
                    } else if (jobCustomerMapping.corporationId == -1L && jobCustomerMapping.customerId != -1L) {
                        jobCustomerMapping.customer!!.name.toString()
                    } else {
                        jobCustomerMapping.agent!!.name.toString()
                    }
                } else {
                    // Without an agent the job's own jobCustomer name is the starting value; the
                    // block below may replace it.
                    customer = job.jobCustomer!!.name.toString()
                }
                // Still without an agent, a set corporation replaces that name: corporationId 7
                // with customerId -1 gives the corporate name, and corporationId 7 with customerId
                // 9 gives the individual customer's name. A customer with no corporation keeps the
                // jobCustomer name.
                if (jobCustomerMapping.agentId == -1L) {
                    if (jobCustomerMapping.corporationId != -1L) {
                        customer = if (jobCustomerMapping.customerId== -1L) jobCustomerMapping.corporate!!.name.toString()
                                else jobCustomerMapping.customer!!.name.toString()
                    }
                }
                // Last override: when agent, corporation and customer ids are all set, the
                // individual customer's name replaces the agent name picked above. Example:
                // agentId 4, corporationId 7, customerId 9 gives the customer's name; agentId 4,
                // corporationId 7, customerId -1 keeps the corporate name.
                customerName = if (jobCustomerMapping.agentId != -1L && jobCustomerMapping.corporationId != -1L && jobCustomerMapping.customerId!= -1L)
                                    jobCustomerMapping.customer!!.name.toString() else customer
            }
        }else{
            customerName = "ALL"
        }

        val surveyName = customerName

        // HEADER is the full third header row: the nine arrays joined in column order, 2 + 7 + 7 +
        // 10 + 28 + 7 + 7 + 4 + 7 = 79 names for columns 0 to 78, the same span each job data row
        // fills.
        val HEADER = concatenate(START_HEADER_3, AGENT_DETAILS_HEADER_3, CORPORATE_DETAILS_HEADER_3, INDIVIDUAL_DETAILS_HEADER_3,
                SURVEY_DETAILS_HEADER_3, ORIGIN_DETAILS_HEADER_3, DESTINATION_DETAILS_HEADER_3, MOVE_DETAILS_HEADER_3, STORAGE_DETAILS_HEADER_3)

        try {
            var CustomerName = surveyName

            // Each character is stripped wherever it occurs in the name, including position 0.
            if (CustomerName.indexOf('|') >= 0) {
                CustomerName = CustomerName.replace("|", "")
            }

            if (CustomerName.indexOf('\"') >= 0) {
                CustomerName = CustomerName.replace("\"", "")
            }

            if (CustomerName.indexOf("/") >= 0) {
                CustomerName = CustomerName.replace("/", "")
            }

            if (CustomerName.indexOf('?') >= 0) {
                CustomerName = CustomerName.replace("?", "")
            }

            if (CustomerName.indexOf('*') >= 0) {
                CustomerName = CustomerName.replace("*", "")
            }

            if (CustomerName.indexOf('<') >= 0) {
                CustomerName = CustomerName.replace("<", "")
            }

            if (CustomerName.indexOf('>') >= 0) {
                CustomerName = CustomerName.replace(">", "")
            }

            if (CustomerName.indexOf('\"') >= 0) {
                CustomerName = CustomerName.replace("\"", "")
            }

            if (CustomerName.indexOf(':') >= 0) {
                CustomerName = CustomerName.replace(":", "")
            }

            if (CustomerName.indexOf('+') >= 0) {
                CustomerName = CustomerName.replace("+", "")
            }

            if (CustomerName.indexOf('[') >= 0) {
                CustomerName = CustomerName.replace("[", "")
            }

            if (CustomerName.indexOf(']') >= 0) {
                CustomerName = CustomerName.replace("]", "")
            }

            // Every sheet is built in memory first; getFile and the write run only after the last
            // sheet, so an exception while filling any sheet skips the write and the method
            // returns null.
            val wb = XSSFWorkbook()

            val sheet = wb.createSheet("Job")

            // Bold white text is shared by all three header styles below, so it is the only text
            // colour used in this workbook's headers.
            val font = wb.createFont().apply {
                bold = true
                color = IndexedColors.WHITE.index
            }

            // fill pattern 1 = solid foreground, border 1 = thin, border 5 = thick
            val styleHeader1 = wb.createCellStyle().apply {
                setFont(font)
                // styleHeader1 (top title row) and styleHeader2 (group row) differ only in shade,
                // 25% versus 50% grey; both use thick left and right borders, which mark the edges
                // of each merged block.
                fillBackgroundColor = IndexedColors.GREY_25_PERCENT.index
                setAlignment(HorizontalAlignment.CENTER)
                fillForegroundColor = IndexedColors.GREY_25_PERCENT.index
                setFillPattern(FillPatternType.SOLID_FOREGROUND)
                setBorderBottom(BorderStyle.THIN)
                setBorderLeft(BorderStyle.THICK)
                setBorderRight(BorderStyle.THICK)
                setBorderTop(BorderStyle.THIN)
                wrapText = true
            }
            val styleHeader2 = wb.createCellStyle().apply {
                setFont(font)
                setAlignment(HorizontalAlignment.CENTER)
                fillForegroundColor = IndexedColors.GREY_50_PERCENT.index
                fillBackgroundColor = IndexedColors.GREY_50_PERCENT.index
                setFillPattern(FillPatternType.SOLID_FOREGROUND)
                setBorderBottom(BorderStyle.THIN)
                setBorderLeft(BorderStyle.THICK)
                setBorderRight(BorderStyle.THICK)
                setBorderTop(BorderStyle.THIN)
                wrapText = true
            }
            // The dark column-name style, reused for row 2 of the Job sheet and for row 0 of every
            // later sheet.
            val style = wb.createCellStyle().apply {
                setFont(font)
                setVerticalAlignment(VerticalAlignment.CENTER)
                fillForegroundColor = IndexedColors.GREY_80_PERCENT.index
                setFillPattern(FillPatternType.SOLID_FOREGROUND)
                setBorderBottom(BorderStyle.THIN)
                setBorderLeft(BorderStyle.THIN)
                setBorderRight(BorderStyle.THIN)
                setBorderTop(BorderStyle.THIN)
                wrapText = true
            }

            // customerColCount = 7 + 7 + 10 = 24 and jobColCount = 28 + 7 + 7 + 4 + 7 = 53; these
            // two widths size the merges of the top title row.
            val customerColCount = AGENT_DETAILS_HEADER_3.size + CORPORATE_DETAILS_HEADER_3.size + INDIVIDUAL_DETAILS_HEADER_3.size
            val jobColCount = SURVEY_DETAILS_HEADER_3.size + ORIGIN_DETAILS_HEADER_3.size + DESTINATION_DETAILS_HEADER_3.size + MOVE_DETAILS_HEADER_3.size + STORAGE_DETAILS_HEADER_3.size

            // Row 0, columns 2 to 25 carry the first top title.
            var rangeAddress = CellRangeAddress(HEADER_1_ROW, HEADER_1_ROW, START_HEADER_3.size, START_HEADER_3.size + customerColCount - 1)
            sheet.addMergedRegion(rangeAddress)
            // index starts at HEADER_1_ROW and is bumped once here; later it serves as the row
            // counter of every other sheet, each resetting it to 1.
            var index = HEADER_1_ROW
            var row = sheet.createRow(index++)
            // The title goes in column 2, the first cell of the merge above.
            var cell = row.createCell(START_HEADER_3.size)
            cell.setCellValue(HEADER_1[0])
            cell.setCellStyle(styleHeader1)


            // Columns 26 to 2 + 24 + 53 - 1 = 78. With the first title, row 0 spans columns 2 to 78;
            // JobId and Enquiry Type get no top title.
            rangeAddress = CellRangeAddress(HEADER_1_ROW, HEADER_1_ROW, START_HEADER_3.size + customerColCount, START_HEADER_3.size + customerColCount + jobColCount - 1)
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(START_HEADER_3.size + customerColCount)
            cell.setCellValue(HEADER_1[1])
            cell.setCellStyle(styleHeader1)

            // Row 1 carries eight group titles, each merged over its own block: agent 2 to 8,
            // corporate 9 to 15, individual 16 to 25, job 26 to 53, origin 54 to 60, destination
            // 61 to 67, move 68 to 71, storage 72 to 78. merCol walks right by each block's size,
            // so the blocks must stay in the same order as in HEADER.
            var rowIndex = HEADER_2_ROW
            row = sheet.createRow(rowIndex++)
            var merCol = START_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (AGENT_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            // CUSTOMER_DETAILS_HEADER_2 entries 0 to 2 label the three customer blocks, and
            // SURVEY_DETAILS_HEADER_2 entries 0 to 4 label the five job blocks, in the same order
            // as the arrays that give their widths.
            cell.setCellValue(CUSTOMER_DETAILS_HEADER_2[0])
            cell.setCellStyle(styleHeader2)

            merCol += AGENT_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, (merCol + CORPORATE_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(CUSTOMER_DETAILS_HEADER_2[1])
            cell.setCellStyle(styleHeader2)

            merCol += CORPORATE_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (INDIVIDUAL_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(CUSTOMER_DETAILS_HEADER_2[2])
            cell.setCellStyle(styleHeader2)

            merCol += INDIVIDUAL_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (SURVEY_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(SURVEY_DETAILS_HEADER_2[0])
            cell.setCellStyle(styleHeader2)

            merCol += SURVEY_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (ORIGIN_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(SURVEY_DETAILS_HEADER_2[1])
            cell.setCellStyle(styleHeader2)

            merCol += ORIGIN_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (DESTINATION_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(SURVEY_DETAILS_HEADER_2[2])
            cell.setCellStyle(styleHeader2)

            merCol += DESTINATION_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (MOVE_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(SURVEY_DETAILS_HEADER_2[3])
            cell.setCellStyle(styleHeader2)

            merCol += MOVE_DETAILS_HEADER_3.size
            rangeAddress = CellRangeAddress(HEADER_2_ROW, HEADER_2_ROW, merCol, merCol + (STORAGE_DETAILS_HEADER_3.size - 1))
            sheet.addMergedRegion(rangeAddress)
            cell = row.createCell(merCol)
            cell.setCellValue(SURVEY_DETAILS_HEADER_2[4])
            cell.setCellStyle(styleHeader2)

            // Row 2 gets one column name per HEADER entry, leaving rowIndex at 3 when the first
            // job row is created.
            row = sheet.createRow(rowIndex++)
            for (i in HEADER.indices) {
                cell = row.createCell(i)
                cell.setCellValue(HEADER[i])
                cell.setCellStyle(style)
            }

            // One row per job from row 3 on. Cell numbers are hard-coded, so adding or moving a
            // field means changing both the header array and every index after it.
            for (job in jobs) {
                row = sheet.createRow(rowIndex++)
                row.createCell(0).setCellValue("" + job.id)
                val mJobCustomerMapping = job.jobCustomerMapping
                // The mapping and its type are required; a job missing either throws a
                // NullPointerException, which the outer catch turns into a null result.
                row.createCell(1).setCellValue(mJobCustomerMapping!!.type!!.name)
                var customer: JobCustomer
                // Each party block is filled only when that object is present, so missing parties
                // leave their columns blank. The Associate text in column 8 comes from the ids:
                // with agentId set, CORPORATE when a corporation id is set, otherwise CUSTOMER
                // when a customer id is set, and None in every other case.
                if (mJobCustomerMapping.agent != null) {
                    customer = mJobCustomerMapping.agent!!
                    row.createCell(2).setCellValue(Utils.getSalutationStr(context, customer.salutaion))
                    row.createCell(3).setCellValue(customer.name)
                    row.createCell(4).setCellValue(customer.contactPerson)
                    row.createCell(5).setCellValue(customer.mobileNumber)
                    row.createCell(6).setCellValue(customer.email)
                    // The address holder is asserted non-null in each party block that is written,
                    // so a party without an address fails the whole export.
                    row.createCell(7).setCellValue(customer.address!!.address)
                    if (mJobCustomerMapping.agentId!= -1L && mJobCustomerMapping.corporationId != -1L)
                        row.createCell(8).setCellValue("CORPORATE")
                    else if (mJobCustomerMapping.agentId != -1L && mJobCustomerMapping.customerId != -1L)
                        row.createCell(8).setCellValue("CUSTOMER")
                    else
                        row.createCell(8).setCellValue("None")
                }
                if (mJobCustomerMapping.corporate != null) {
                    customer = mJobCustomerMapping.corporate!!
                    row.createCell(9).setCellValue(Utils.getSalutationStr(context, customer.salutaion))
                    row.createCell(10).setCellValue(customer.name)
                    row.createCell(11).setCellValue(customer.contactPerson)
                    row.createCell(12).setCellValue(customer.mobileNumber)
                    row.createCell(13).setCellValue(customer.email)
                    row.createCell(14).setCellValue(customer.address!!.address)
                    // Column 15 is True only when both the corporation and customer ids are set;
                    // every other combination writes None.
                    if (mJobCustomerMapping.corporationId!= -1L) {
                        if (mJobCustomerMapping.customerId!= -1L)
                            row.createCell(15).setCellValue("True")
                        else
                            row.createCell(15).setCellValue("None")
                    }else
                        row.createCell(15).setCellValue("None")
                }
                if (mJobCustomerMapping.customer != null) {
                    val individual = mJobCustomerMapping.customer
                    row.createCell(16).setCellValue(Utils.getSalutationStr(context, individual!!.salutaion))
                    row.createCell(17).setCellValue(individual.name)
                    row.createCell(18).setCellValue(individual.middleName)
                    row.createCell(19).setCellValue(individual.lastName)
                    row.createCell(20).setCellValue(individual.countryCode)
                    row.createCell(21).setCellValue(individual.countryCodename)
                    row.createCell(22).setCellValue(individual.mobileNumber)
                    row.createCell(23).setCellValue(individual.email)
                    row.createCell(24).setCellValue(individual.address!!.address)
                    row.createCell(25).setCellValue(individual.company)
                }
                val mJobEnquiry = job.jobEnquiry
                // jobEnquiry is required for every job. Service type, job type, transport mode and
                // status codes are turned into display text through Utils, while goods_type and
                // job_direction are written as stored.
                row.createCell(26).setCellValue(Utils.getServiceStr(context, mJobEnquiry!!.service_type))
                row.createCell(27).setCellValue(mJobEnquiry.goods_type)
                row.createCell(28).setCellValue(Utils.getJobTypeStr(context, mJobEnquiry.job_type))
                row.createCell(29).setCellValue(mJobEnquiry.job_direction)
                row.createCell(30).setCellValue(Utils.getTransportModeStr(context, mJobEnquiry.transport_type))
                row.createCell(31).setCellValue(Utils.getStatusStr(context, job.status))
                row.createCell(32).setCellValue(job.job_start_date)
                row.createCell(33).setCellValue(job.job_end_date)
                row.createCell(34).setCellValue(job.job_reporting_time)

                // An article type of 0 or below leaves the cell empty.
                row.createCell(35).setCellValue(if (job.jobArticleType > 0) job.jobArticleType.toString() else "")
                // isFlat treats null as yes: only an explicit 0 writes the no text, so 1 and null
                // both give yes.
                row.createCell(36).setCellValue(
                        if (job.isFlat == null || job.isFlat!! != 0) context.getString(R.string.yes) + "" else context.getString(
                                R.string.no_without_dot
                        ) + ""
                )
                row.createCell(37).setCellValue(job.cftPackedVol.toString())

                row.createCell(38).setCellValue(job.jobRemarks)
                row.createCell(39).setCellValue(job.jobFeedback)
                row.createCell(40).setCellValue(job.jobStringOrderId)
                row.createCell(41).setCellValue(job.freightDescription)
                row.createCell(42).setCellValue(job.numberOfPackets.toString())
                row.createCell(43).setCellValue(mSurveyApp.mShipmentDataSource.getShipmentName(job.shipmentType))
                row.createCell(44).setCellValue(job.totalPackedWeight.toString())
                // -1 writes an empty cell; any other multi-address type, 0 included, is written as
                // a number.
                row.createCell(45).setCellValue(if (job.multiAddressType != -1) job.multiAddressType.toString() else "")
                row.createCell(46).setCellValue(if (job.totalChargableWeight!= null) job.totalChargableWeight.toString() else "")
                // The unit code is converted only when present; null gives an empty cell.
                row.createCell(47).setCellValue(if (job.totalChargableWeightUnit !=null)Utils.getWtUnitStr(context, job.totalChargableWeightUnit!!) else "")
                // isMilitary is an Int compared only with 0: 0 writes no and any other value
                // writes yes, with no null case here.
                row.createCell(48).setCellValue(if (job.isMilitary == 0) context.getString(R.string.no_without_dot) + "" else context.getString(R.string.yes) + "")
                row.createCell(49).setCellValue(Utils.getMilitaryTypeStr(context, job.militaryType))
                row.createCell(50).setCellValue(job.volUnit.toString())
                row.createCell(51).setCellValue(if (job.wtUnit != null) job.wtUnit.toString() else "")
                row.createCell(52).setCellValue(job.totalGoodsReceiveVol.toString())
                row.createCell(53).setCellValue(if (job.isFlatVolFlag == 0) context.getString(R.string.no_without_dot) + "" else context.getString(R.string.yes) + "")

                // Origin (54 to 60) and destination (61 to 67) write the same seven fields in the
                // same order, and both addresses are required.
                var mAddress: JobAddress
                mAddress = mJobEnquiry.originAddress!!
                row.createCell(54).setCellValue(mAddress.location)
                row.createCell(55).setCellValue(mAddress.address)
                row.createCell(56).setCellValue(mAddress.city)
                row.createCell(57).setCellValue(mAddress.country)
                row.createCell(58).setCellValue(mAddress.state)
                row.createCell(59).setCellValue(mAddress.zip)
                row.createCell(60).setCellValue(mAddress.poe)

                mAddress = mJobEnquiry.destAddress!!
                row.createCell(61).setCellValue(mAddress.location)
                row.createCell(62).setCellValue(mAddress.address)
                row.createCell(63).setCellValue(mAddress.city)
                row.createCell(64).setCellValue(mAddress.country)
                row.createCell(65).setCellValue(mAddress.state)
                row.createCell(66).setCellValue(mAddress.zip)
                row.createCell(67).setCellValue(mAddress.poe)

                row.createCell(68).setCellValue(mJobEnquiry.move_date)
                row.createCell(69).setCellValue(mJobEnquiry.estDeliveryDate)
                row.createCell(70).setCellValue(mJobEnquiry.loading_date)
                row.createCell(71).setCellValue(mJobEnquiry.arrival_date)
                row.createCell(72).setCellValue(mJobEnquiry.storage_start_date)
                // A null storage_frequency prints as "null" through toString, so the "2" fallback
                // applies only when the value's text is empty; storage_mode in column 75 follows
                // the same rule.
                row.createCell(73)
                        .setCellValue(if (mJobEnquiry.storage_frequency.toString().length > 0) mJobEnquiry.storage_frequency.toString() else "2")
                row.createCell(74).setCellValue("" + mJobEnquiry.storage_duration)
                row.createCell(75)
                        .setCellValue(if (mJobEnquiry.storage_mode.toString().length > 0) mJobEnquiry.storage_mode.toString() else "2")
                row.createCell(76).setCellValue(mJobEnquiry.storageGoodsCategory.toString())
                // 1 when the job has at least one goods receive/return record, else 0. A null list
                // from the data source fails at !!, and the whole export then returns null.
                row.createCell(77).setCellValue(if (mSurveyApp.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(job.id)?.size!! > 0) "1" else "0")
                row.createCell(78).setCellValue(Utils.getStorageUnitStr(context, job.storageUnit))
            }

            //NEXT Packets

            var currentSheet: XSSFSheet

            // Packets sheet: names from PACKET_HEADER in row 0, then one row per packet from row 1
            // in list order. Cells for null optional fields (type, name, packedBy, cartonSize,
            // vehicleModel, description, childPktIds) are not created, so they stay blank rather
            // than showing null.
            currentSheet = wb.createSheet("Packets")
            row = currentSheet.createRow(0)

            PACKET_HEADER.indices.forEach{
                index ->
                cell = row.createCell(index)
                cell.setCellValue(PACKET_HEADER[index])
                cell.setCellStyle(style)
            }

            // Resets the shared counter; each packet row is created at index, and index is bumped
            // at the end of the loop body.
            index = 1

            packets?.forEach {
                packet ->
                row = currentSheet.createRow(index)
                row.createCell(0).setCellValue("" + packet.jobId)
                row.createCell(1).setCellValue("" + packet.id)
                row.createCell(2).setCellValue(if (packet.packetScanId != null) packet.packetScanId else "")
                row.createCell(3).setCellValue(Utils.getPacketTypeStr(context, packet.packetType))
                if(packet.type != null)
                    row.createCell(4).setCellValue(packet.type + "")
                row.createCell(5).setCellValue(packet.label + "")
                if(packet.name != null)
                    row.createCell(6).setCellValue(packet.name + "")
                if(packet.packedBy != null)
                    row.createCell(7).setCellValue(packet.packedBy + "")
                row.createCell(8).setCellValue("" + packet.quantity)
                // Measured values are written as value, comma, unit text, so a net volume of 2.5
                // becomes "2.50," followed by its unit. Unit volume in column 10 reuses
                // netVolUnit, so both volume cells carry the same unit text.
                row.createCell(9).setCellValue(String.format("%3.2f", packet.netVol) + "," + Utils.getVolUnitStr(context, packet.netVolUnit))
                row.createCell(10).setCellValue(String.format("%3.2f", packet.unitVolume) + "," + Utils.getVolUnitStr(context, packet.netVolUnit))
                row.createCell(11).setCellValue(String.format("%3.2f", packet.chargeabelWeight) + "," + Utils.getNetWtUnitStr(context, packet.chargeableUnit))
                // A gross volume unit of 0 leaves the Gross Volume cell blank.
                if(packet.grossVolUnit!=0)
                    row.createCell(12).setCellValue(String.format("%3.2f", packet.grossVol) + "," + Utils.getVolUnitStr(context, packet.grossVolUnit))
                row.createCell(13).setCellValue(packet.wt.toString() + "," + Utils.getWtUnitStr(context, packet.wtUnit))
                row.createCell(14).setCellValue("" + packet.density)

                row.createCell(15).setCellValue(packet.packingType)
                if(packet.cartonSize!= null)
                    row.createCell(16).setCellValue(packet.cartonSize)
                // These flags compare with 0 only: 0 writes the no text and any other value writes
                // yes.
                row.createCell(17).setCellValue(if (packet.isUnPack == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(18).setCellValue(if (packet.isLoad == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(19).setCellValue(if (packet.isUnLoad == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))

                row.createCell(20).setCellValue("" + packet.refId)

                row.createCell(21).setCellValue(if (packet.isHide == 0) context.getString(R.string.no_without_dot) + "" else context.getString(R.string.yes) + "")
                row.createCell(22).setCellValue(if (packet.isNoVolume == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))

                if(packet.childPktIds!= null)
                    row.createCell(23).setCellValue(packet.childPktIds + "")

                row.createCell(24).setCellValue(if (packet.isMultipleFlag == 0) context.getString(R.string.no_without_dot) + "" else context.getString(R.string.yes) + "")
                row.createCell(25).setCellValue("" + packet.loadingVehicleId)

                row.createCell(26).setCellValue(packet.length.toString() + "," + Utils.getLengthUnitStr(context, packet.lbhUnit))
                row.createCell(27).setCellValue(packet.breadth.toString() + "," + Utils.getLengthUnitStr(context, packet.lbhUnit))
                row.createCell(28).setCellValue(packet.height.toString() + "," + Utils.getLengthUnitStr(context, packet.lbhUnit))

                row.createCell(29).setCellValue(packet.vehicleMake)
                if(packet.vehicleModel!= null)
                    row.createCell(30).setCellValue(packet.vehicleModel)
                row.createCell(31).setCellValue(packet.petBreed)
                row.createCell(32).setCellValue(if (packet.isKen == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                // Kennel measurements A to D are written only when petA is non-zero; the unit cell
                // also needs a non-zero abcdUnit.
                if (packet.petA != 0.0f) {
                    row.createCell(33).setCellValue("" + packet.petA)
                    row.createCell(34).setCellValue("" + packet.petB)
                    row.createCell(35).setCellValue("" + packet.petC)
                    row.createCell(36).setCellValue("" + packet.petD)
                    if (packet.abcdUnit != 0)
                        row.createCell(37).setCellValue(Utils.getLengthUnitStr(context, packet.abcdUnit))
                }
                if(packet.description!= null)
                    row.createCell(38).setCellValue(packet.description + "")

                row.createCell(39).setCellValue(if (packet.isIns == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(40).setCellValue("" + packet.insDeclared)
                row.createCell(41).setCellValue("" + packet.insPercent)
                row.createCell(42).setCellValue("" + packet.insAmount)
                row.createCell(43).setCellValue(packet.itemDetails + "")
                row.createCell(44).setCellValue(packet.roomType + "")
                row.createCell(45).setCellValue(packet.destConditionCode + "")
                row.createCell(46).setCellValue(packet.originConditionCode + "")
                row.createCell(47).setCellValue("" + packet.multiAddressId)
                // A null and an empty article name both give an empty cell, so column 48 is
                // created in every packet row.
                if(packet.articleName!=null){
                    if(packet.articleName?.length!= 0)
                        row.createCell(48).setCellValue(packet.articleName+"")
                    else
                        row.createCell(48).setCellValue("")
                }
                else
                    row.createCell(48).setCellValue("")

                row.createCell(49).setCellValue("" + packet.isFromApp)
                row.createCell(50).setCellValue("" + packet.isFromMobile)
                row.createCell(51).setCellValue("" + packet.remoteStatus)
                row.createCell(52).setCellValue("" + packet.bayId)
                row.createCell(53).setCellValue(if (packet.expiryDate != null) packet.expiryDate.toString() else "")
                row.createCell(54).setCellValue(if (packet.receivedDate != null) packet.receivedDate.toString() else "")
                row.createCell(55).setCellValue(if (packet.isGoodReceived == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(56).setCellValue(if (packet.isGoodReturn == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(57).setCellValue(if (packet.expectedOutDate != null) packet.expectedOutDate.toString() else "")
                row.createCell(58).setCellValue(packet.batchNo + "")
                row.createCell(59).setCellValue("" + packet.storageOperationType)
                row.createCell(60).setCellValue(if (packet.isDeleted == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                row.createCell(61).setCellValue("" + packet.deliveryNoteId)
                row.createCell(62).setCellValue(packet.shortNamePackingType + "")
                row.createCell(63).setCellValue(if (packet.isValuable == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))

                // Vehicle detail columns 64 to 79 hold empty strings when the packet has no
                // vehicleDetails or the field is null.
                val vehicleDetails = packet.vehicleDetails
                row.createCell(64).setCellValue(vehicleDetails?.driverName ?: "")
                row.createCell(65).setCellValue(vehicleDetails?.dateOfPickup ?: "")
                row.createCell(66).setCellValue(vehicleDetails?.timeOfPickup ?: "")
                row.createCell(67).setCellValue(vehicleDetails?.dateOfDelivery ?: "")
                row.createCell(68).setCellValue(vehicleDetails?.timeOfDelivery ?: "")
                row.createCell(69).setCellValue(vehicleDetails?.registrationNumber ?: "")
                row.createCell(70).setCellValue(vehicleDetails?.kiloMeters ?: "")
                row.createCell(71).setCellValue(vehicleDetails?.fuel ?: "")
                row.createCell(72).setCellValue(vehicleDetails?.engineNumber ?: "")
                row.createCell(73).setCellValue(vehicleDetails?.chassisNumber ?: "")
                row.createCell(74).setCellValue(vehicleDetails?.batteryNumber ?: "")
                row.createCell(75).setCellValue(vehicleDetails?.topCondition ?: "")
                row.createCell(76).setCellValue(vehicleDetails?.leftCondition ?: "")
                row.createCell(77).setCellValue(vehicleDetails?.rightCondition ?: "")
                row.createCell(78).setCellValue(vehicleDetails?.frontCondition ?: "")
                row.createCell(79).setCellValue(vehicleDetails?.backCondition ?: "")
                // Names of accessories with isSelected == 1 are joined by commas, so selecting A
                // and C out of A, B and C gives "A,C". The value is null when there are no vehicle
                // details or no accessory list.
                val accessories = vehicleDetails?.vehicleAccessories?.filter { it.isSelected == 1 }?.map { it.name }?.joinToString(",")
                row.createCell(80).setCellValue(accessories)
                index++
            }

            // Vehicles sheet, one row per allocation; a taskId of 0 or below leaves Vehicle Task
            // Id empty.
            currentSheet = wb.createSheet("Vehicles")
            row = currentSheet.createRow(0)

            VEHICLE_HEADER.indices.forEach{
                index ->
                cell = row.createCell(index)
                cell.setCellValue(VEHICLE_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1
            vehicles?.forEach {
                vehicle ->
                row = currentSheet.createRow(index)

                row.createCell(0).setCellValue("" + vehicle.jobId)
                row.createCell(1).setCellValue("" + vehicle.id)
                row.createCell(2).setCellValue(if (vehicle.taskId > 0) vehicle.taskId.toString() else "")
                // In Kotlin, appending "" to a null String? yields the text "null", so null fields
                // written this way show "null" rather than a blank cell.
                row.createCell(3).setCellValue(vehicle.vehicleName + "")
                row.createCell(4).setCellValue(vehicle.vehicleNumber + "")
                row.createCell(5).setCellValue(vehicle.driverName + "")
                row.createCell(6).setCellValue(vehicle.driverMobile + "")
                row.createCell(7).setCellValue("" + vehicle.cost)
                row.createCell(8).setCellValue(vehicle.date + "")
                row.createCell(9).setCellValue(vehicle.description + "")
                // Resource Type is a fixed code per resource sheet: 4 here, 2 on ManPower and 3 on
                // Equipments.
                row.createCell(10).setCellValue("" + 4)
                index++
            }

            // Insurance sheet, one row per insurance form, names from INSURANCE_HEADER.
            currentSheet = wb.createSheet("Insurance")
            row = currentSheet.createRow(0)

            INSURANCE_HEADER.forEachIndexed{
                index, head ->
                cell = row.createCell(index)
                cell.setCellValue(head)
                cell.setCellStyle(style)
            }

            index = 1
            insuranceFormList?.forEach {
                insur ->
                row = currentSheet.createRow(index)

                // The transport record is looked up for each row by job id, so several forms of
                // one job repeat the lookup and show the same values in columns 29 to 32.
                val trans = mSurveyApp.mInsurance.getTransport(insur.jobId)

                row.createCell(0).setCellValue("" + insur.jobId)
                row.createCell(1).setCellValue("" + insur.id)
                row.createCell(2).setCellValue("" + insur.packetId)
                row.createCell(3).setCellValue(Utils.getPacketTypeStr(context, insur.itemType))
                if(insur.type != null)
                    row.createCell(4).setCellValue(insur.type + "")
                if(insur.name != null)
                    row.createCell(5).setCellValue(insur.name + "")
                row.createCell(6).setCellValue("" + insur.getQty)

                // Value and unit text are joined here with no separator, unlike the comma used on
                // the Packets sheet.
                row.createCell(7).setCellValue(String.format("%3.2f", insur.netVol) + Utils.getVolUnitStr(context, insur.netVolUnit))
                row.createCell(8).setCellValue(String.format("%3.2f", insur.wt) + Utils.getWtUnitStr(context, insur.wtUnit))
                row.createCell(9).setCellValue("" + insur.density)

                row.createCell(10).setCellValue("" + insur.length + Utils.getLengthUnitStr(context, insur.lbhUnit) + "")
                row.createCell(11).setCellValue("" + insur.breadth + Utils.getLengthUnitStr(context, insur.lbhUnit) + "")
                row.createCell(12).setCellValue("" + insur.height + Utils.getLengthUnitStr(context, insur.lbhUnit) + "")


                row.createCell(13).setCellValue(insur.vehicleMake)
                if(insur.vehicleModel != null)
                    row.createCell(14).setCellValue(insur.vehicleModel)
                row.createCell(15).setCellValue(insur.petBreed)
                // isKen and isIns treat null as yes; only an explicit 0 writes the no text.
                row.createCell(16).setCellValue(if (insur.isKen == null || insur.isKen!! != 0) context.getString(R.string.yes) else context.getString(R.string.no_without_dot))
                // Kennel columns depend on petA being non-null, not non-zero as on the Packets
                // sheet; column 21 writes the raw abcdUnit code rather than its unit text.
                if (insur.petA!= null) {
                    row.createCell(17).setCellValue("" + insur.petA)
                    row.createCell(18).setCellValue("" + insur.petB)
                    row.createCell(19).setCellValue("" + insur.petC)
                    row.createCell(20).setCellValue("" + insur.petD)
                    if (insur.abcdUnit != 0)
                        row.createCell(21).setCellValue("" + insur.abcdUnit + "")
                }
                if(insur.description != null)
                    row.createCell(22).setCellValue(insur.description + "")

                row.createCell(23).setCellValue(if ( insur.isIns == null ||insur.isIns!! != 0) context.getString(R.string.yes) else context.getString(R.string.no_without_dot))
                row.createCell(24).setCellValue("" + insur.insDeclared)
                row.createCell(25).setCellValue("" + insur.insPercent)
                row.createCell(26).setCellValue("" + insur.insAmount)
                row.createCell(27).setCellValue("" + insur.value)
                row.createCell(28).setCellValue(insur.room + "")
                // Transport columns are filled only when a record exists. Column 31 is declared
                // times percent divided by 100, so 2000 declared at 5 percent gives 100.0.
                if (trans != null) {
                    row.createCell(29).setCellValue("" + trans.declared)
                    row.createCell(30).setCellValue("" + trans.percent)
                    row.createCell(31).setCellValue("" + trans.declared * trans.percent / 100.0)
                    row.createCell(32).setCellValue(trans.currency + "")
                }
                index++
            }

            // Feedback sheet, one row per question; each entry is asserted with !!, so a null
            // entry in the list fails the export.
            currentSheet = wb.createSheet("Feedback")
            row = currentSheet.createRow(0)

            FEEDBACK_HEADER.indices.forEach { index ->
                cell = row.createCell(index)
                cell.setCellValue(FEEDBACK_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1

            feedbackQuestions?.forEach {
                question ->
                row = currentSheet.createRow(index)
                row.createCell(0).setCellValue("" + question!!.jobId)
                row.createCell(1).setCellValue(question.question + "")
                row.createCell(2).setCellValue(Utils.getTemplateStr(context, question.templateType))
                if(question.ratingType != null)
                    row.createCell(3).setCellValue(question.ratingType + "")
                if(question.rating != null)
                    row.createCell(4).setCellValue("" + question.rating)
                row.createCell(5).setCellValue(Utils.getServiceStr(context, question.serviceType))
                if(question.remarks != null)
                    row.createCell(6).setCellValue(question.remarks + "")
                index++
            }

            // MultiAddress sheet; each entry is asserted non-null, and packets is written through
            // toString only when present.
            currentSheet = wb.createSheet("MultiAddress")
            row = currentSheet.createRow(0)

            MULTIADDRESS_HEADER.indices.forEach { index ->
                cell = row.createCell(index)
                cell.setCellValue(MULTIADDRESS_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1

            multiAddressList?.forEach {
                mMultiAddress ->
                row = currentSheet.createRow(index)
                row.createCell(0).setCellValue("" + mMultiAddress!!.jobId)
                row.createCell(1).setCellValue("" + mMultiAddress.id)
                row.createCell(2).setCellValue(mMultiAddress.name + "")
                row.createCell(3).setCellValue(mMultiAddress.phone + "")
                row.createCell(4).setCellValue(mMultiAddress.email + "")
                row.createCell(5).setCellValue(mMultiAddress.address + "")
                row.createCell(6).setCellValue("" + mMultiAddress.pin)
                row.createCell(7).setCellValue(
                        if (mMultiAddress.packets!= null) mMultiAddress.packets.toString() else "")
                index++
            }

            // ManPower sheet, with the same layout as Vehicles but fewer fields and Resource Type
            // 2.
            currentSheet = wb.createSheet("ManPower")
            row = currentSheet.createRow(0)

            MANPOWER_HEADER.indices.forEach { index ->
                cell = row.createCell(index)
                cell.setCellValue(MANPOWER_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1

            manpowers?.forEach {
                manpower ->
                row = currentSheet.createRow(index)

                row.createCell(0).setCellValue("" + manpower.jobId)
                row.createCell(1).setCellValue("" + manpower.id)
                row.createCell(2).setCellValue(if (manpower.taskId > 0) manpower.taskId.toString() else "")
                row.createCell(3).setCellValue(manpower.name + "")
                row.createCell(4).setCellValue(manpower.mobileNo + "")
                row.createCell(5).setCellValue("" + manpower.cost)
                row.createCell(6).setCellValue(manpower.date + "")
                // description uses ?: so a null is blank here, unlike the fields above joined with
                // "" that show "null".
                row.createCell(7).setCellValue(manpower.description ?: "")
                row.createCell(8).setCellValue("" + 2)
                index++
            }

            // Equipments sheet, with the same layout as ManPower and Resource Type 3.
            currentSheet = wb.createSheet("Equipments")
            row = currentSheet.createRow(0)

            EQUIPMENTS_HEADER.indices.forEach { index ->
                cell = row.createCell(index)
                cell.setCellValue(EQUIPMENTS_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1

            equipments?.forEach {
                equipment ->
                row = currentSheet.createRow(index)

                row.createCell(0).setCellValue("" + equipment.jobId)
                row.createCell(1).setCellValue("" + equipment.id)
                row.createCell(2).setCellValue(if (equipment.taskId > 0) equipment.taskId.toString() else "")
                row.createCell(3).setCellValue(equipment.equipmentName + "")
                row.createCell(4).setCellValue(equipment.equipmentModel + "")
                row.createCell(5).setCellValue("" + equipment.cost)
                row.createCell(6).setCellValue(equipment.date + "")
                row.createCell(7).setCellValue(equipment.description ?: "")
                row.createCell(8).setCellValue("" + 3)
                index++
            }

           // Task sheet: nine task fields, then three id lists fetched for each task from the
           // resource-mapping data source by job id and task id.
           currentSheet = wb.createSheet("Task")
            row = currentSheet.createRow(0)

            TASK_HEADER.indices.forEach { index ->
                cell = row.createCell(index)
                cell.setCellValue(TASK_HEADER[index])
                cell.setCellStyle(style)
            }

            index = 1
             allTask?.forEach {
                 task ->
                 row = currentSheet.createRow(index)
                 row.createCell(0).setCellValue("" + task!!.jobId)
                 row.createCell(1).setCellValue("" + task.id)
                 row.createCell(2).setCellValue("" + task.survey_id)
                 row.createCell(3).setCellValue(Utils.getTaskTypeString(context,task.taskType)+"")
                 row.createCell(4).setCellValue(task.executionType?:"")
                 row.createCell(5).setCellValue(task.taskName?:"")
                 row.createCell(6).setCellValue(task.executionDate?:"")
                 row.createCell(7).setCellValue("" + task.warehouseId)
                 row.createCell(8).setCellValue(task.description?:"")

                 val resMapping = mSurveyApp.mResourceMappingDataSource.getMapping(task.jobId, task.id)
                 // Each list holds ids of resources mapped to this job and task; entries equal to
                 // 0 are skipped when joining.
                 val manpower = mSurveyApp.mResourceMappingDataSource.getAllManPowerId(task.jobId,task.id)
                 val equipment = mSurveyApp.mResourceMappingDataSource.getAllEquipmentId(task.jobId,task.id)
                 val vehicle = mSurveyApp.mResourceMappingDataSource.getAllVehicleAllocationId(task.jobId,task.id)

                 // Ids are appended with a trailing comma that is trimmed when written, so ids 3,
                 // 0 and 8 build "3,8," and the cell gets "3,8".
                 val manString = StringBuffer()
                 val equipmentString = StringBuffer()
                 val vehicleString = StringBuffer()

                 for (idManPower in manpower)
                 {
                     if(idManPower!=0L) manString.append(idManPower).append(",")
                 }

                 for(idEquipment in equipment)
                 {
                     if(idEquipment!=0L) equipmentString.append(idEquipment).append(",")
                 }

                 for(idVehicle in vehicle)
                 {
                     if(idVehicle!=0L) vehicleString.append(idVehicle).append(",")
                 }

                 // Columns 9, 10 and 11 are ManpowerMap Id, EquipmentMap Id and VehicleMap Id; a
                 // list with no non-zero id leaves its cell uncreated.
                 var count = 9;

                 if(manString.toString().length > 0) {
                     row.createCell(count).setCellValue(manString.toString().substring(0,manString.toString().length-1))
                 }
                 if(equipmentString.toString().length > 0) {
                     row.createCell(count + 1).setCellValue(equipmentString.toString().substring(0,equipmentString.toString().length-1))
                 }
                 if(vehicleString.toString().length > 0) {
                     row.createCell(count + 2).setCellValue(vehicleString.toString().substring(0,vehicleString.toString().length-1))
                 }

                 index++
            }

            // Storage sheets, only with isExportAll. The Warehouse sheet covers every warehouse
            // from the data source, not just those of the exported jobs. It records their ids in
            // warehouseids in list order, and that order drives the Partition, Good Received
            // Return and Storage Allocation sheets.
            if (isExportAll) {
                currentSheet = wb.createSheet("Warehouse")
                val warehouseids = ArrayList<Long>()
                // A null warehouse list gives a header-only Warehouse sheet and leaves
                // warehouseids empty, so the three per-warehouse sheets below get only their
                // headers.
                val list = mSurveyApp.mMasterWarehouseDataSource.allWarehouse
                row = currentSheet.createRow(0)

                WAREHOUSE_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(WAREHOUSE_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1

                if (list != null) {
                    for (warehouse in list) {
                        row = currentSheet.createRow(index)
                        row.createCell(0).setCellValue("" + warehouse!!.id)
                        row.createCell(1).setCellValue(warehouse.name + "")
                        row.createCell(2).setCellValue(warehouse.city + "")
                        row.createCell(3).setCellValue(warehouse.address + "")
                        row.createCell(4).setCellValue(warehouse.country + "")
                        row.createCell(5).setCellValue(warehouse.state + "")
                        // Status is written only when state is non-null; a null state leaves the
                        // Status cell empty.
                        row.createCell(6).setCellValue(if (warehouse.state != null) warehouse.status.toString() else "")
                        row.createCell(7).setCellValue(warehouse.mobile ?: "")
                        row.createCell(8).setCellValue(warehouse.zip ?: "")
                        // The IsDeleted column is read from isShowing: true writes the no text and
                        // false writes yes.
                        row.createCell(9).setCellValue(if (warehouse.isShowing) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                        row.createCell(10).setCellValue(Utils.getStorageUnitStr(context, warehouse.totalAreaUnit))
                        row.createCell(11).setCellValue(warehouse.date + "")
                        row.createCell(12).setCellValue(warehouse.maxHeight.toString())
                        row.createCell(13).setCellValue("" + warehouse.totalArea)

                        row.createCell(14).setCellValue(if (warehouse.pickUpArea != null) warehouse.pickUpArea.toString() else "")
                        row.createCell(15).setCellValue(if (warehouse.receivingArea != null) warehouse.receivingArea.toString() else "")
                        row.createCell(16).setCellValue(if (warehouse.dispatchArea != null) warehouse.dispatchArea.toString() else "")
                        row.createCell(17).setCellValue(if (warehouse.loadUnloadArea != null) warehouse.loadUnloadArea.toString() else "")

                        // Packet ids linked to this warehouse through goods receive/return
                        // mappings, possibly with repeats.
                        val mappingPacketIds = mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.getPacketIdsForWarehouse(warehouse.id)

                        // Each id is toggled: added on its first, third and fifth occurrences,
                        // removed on its second and fourth. Only ids seen an odd number of times
                        // remain, ordered by their last addition, so 5, 7, 5, 9 leaves 7, 9 and 5,
                        // 7, 5, 5 leaves 7, 5.
                        val uniquePktIds: MutableList<Long> = ArrayList()
                        mappingPacketIds.forEach { pktId ->
                            if (uniquePktIds.contains(pktId)) {
                                uniquePktIds.remove(pktId)
                            } else {
                                uniquePktIds.add(pktId)
                            }
                        }

                        val stringBuilder = StringBuffer()
                        uniquePktIds.forEach { pId ->
                            stringBuilder.append(pId).append(",")
                        }
                        // The trailing comma is trimmed as on the Task sheet; with no ids left,
                        // column 18 is not created.
                        if (stringBuilder.toString().length > 0) {
                            row.createCell(18).setCellValue(stringBuilder.toString().substring(0, stringBuilder.toString().length - 1))                        }

                        warehouseids.add(warehouse.id)
                        index++
                    }
                }

                // Partition sheet: for each warehouse in warehouseids order, its bays sorted by
                // ascending bayId, one row per bay.
                currentSheet = wb.createSheet("Partition")
                row = currentSheet.createRow(0)

                PARTITION_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(PARTITION_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1

                for (warehouseid in warehouseids) {
                    val baysList = mSurveyApp.mBayDataSource.getAllBayAccToWarehouse(warehouseid)
                    val predicates = ArrayList<Predicate<Bay>>()
                    val grids = ArrayList<Bay>()
                    val racks = ArrayList<Bay>()
                    val floors = ArrayList<Bay>()
                    val containers = ArrayList<Bay>()
                    val sortedList = baysList.sortedBy { it.bayId }
                    for (bay in sortedList) {
                        row = currentSheet.createRow(index)
                        row.createCell(0).setCellValue("" + bay.warehouseId)
                        row.createCell(1).setCellValue("" + bay.bayId)
                        row.createCell(2).setCellValue(bay.name ?: "")
                        row.createCell(3).setCellValue("" + bay.mode)
                        row.createCell(4).setCellValue(Utils.getStorageUnitStr(context, bay.unit))
                        row.createCell(5).setCellValue("" + bay.partitionType)
                        // Areas and heights use %3.2f in the default locale, so an area of 12
                        // prints as "12.00".
                        row.createCell(6).setCellValue(String.format("%3.2f", bay.availableArea) + "")
                        row.createCell(7).setCellValue("" + bay.parentId)
                        row.createCell(8).setCellValue(String.format("%3.2f", bay.maxheight) + "")
                        row.createCell(9).setCellValue(String.format("%3.2f", bay.totalArea) + "")
                        // isDeleted is a Boolean here; true writes yes.
                        row.createCell(10).setCellValue(if (bay.isDeleted) context.getString(R.string.yes) else context.getString(R.string.no_without_dot))

                        // Packet ids of the partition go through the same odd-count toggle as on
                        // the Warehouse sheet before they are joined.
                        val packetsIds = mSurveyApp.mPacketDataSource.getAllPacketsByPartitionId(bay.bayId)
                        val uniquePacketsIdList: MutableList<Long> = ArrayList()
                        packetsIds.forEach { pktId ->
                            if (uniquePacketsIdList.contains(pktId)) {
                                uniquePacketsIdList.remove(pktId)
                            } else {
                                uniquePacketsIdList.add(pktId)
                            }
                        }

                        val stringBuilder = StringBuffer()
                        uniquePacketsIdList.forEach { pktids ->
                            stringBuilder.append(pktids).append(",")
                        }

                        if (stringBuilder.toString().length > 0) {
                            row.createCell(11).setCellValue(stringBuilder.toString().substring(0, stringBuilder.toString().length - 1))
                        }

                        index++
                    }
                }

                // Good Received Return sheet, grouped by warehouse in warehouseids order; a null
                // list for a warehouse adds no rows.
                currentSheet = wb.createSheet("Good Received Return")
                row = currentSheet.createRow(0)

                GOOD_RECEIVED_RETURN_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(GOOD_RECEIVED_RETURN_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1


                for (warehouseid in warehouseids) {
                    val goodRecRet = mSurveyApp.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturnByWareHouse(warehouseid)

                    if (goodRecRet != null) {
                        for (grr in goodRecRet) {
                            row = currentSheet.createRow(index)
                            row.createCell(0).setCellValue("" + grr!!.jobId)
                            row.createCell(1).setCellValue("" + grr.id)
                            row.createCell(2).setCellValue("" + grr.warehouseId)
                            row.createCell(3).setCellValue("" + grr.bayId)
                            row.createCell(4).setCellValue(if (grr.inDate != null) grr.inDate.toString() else "")
                            row.createCell(5).setCellValue(if (grr.outDate != null) grr.outDate.toString() else "")
                            row.createCell(6).setCellValue(grr.receivedBy + "")
                            row.createCell(7).setCellValue(String.format("%3.2f", grr.recVolume) + "")
                            row.createCell(8).setCellValue(Utils.getStorageUnitStr(context, grr.recVolumeUnit))
                            row.createCell(9).setCellValue(if (grr.description != null) grr.description.toString() else "")
                            row.createCell(10).setCellValue("" + grr.storageOpearationType)
                            row.createCell(11).setCellValue(if (grr.vehicleDetails != null) grr.vehicleDetails.toString() else "")
                            row.createCell(12).setCellValue(grr.createDate + "")
                            row.createCell(13).setCellValue("" + grr.transportFromBayId)
                            row.createCell(14).setCellValue("" + grr.receivedArea)
                            row.createCell(15).setCellValue(Utils.getStorageUnitStr(context, grr.recvAreaUnit))
                            row.createCell(16).setCellValue(if (grr.isSigned == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                            // Unlike the warehouse and partition lists, these mapping ids are
                            // joined as returned, repeats included.
                            val packetIds = mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(grr.id)
                            val packetsStrBuilder = StringBuffer()
                            for (pktId in packetIds) {
                                packetsStrBuilder.append(pktId).append(",")
                            }
                            if (packetsStrBuilder.toString().length > 0) {
                                row.createCell(17).setCellValue(packetsStrBuilder.toString().substring(0, packetsStrBuilder.toString().length - 1))
                            }
                            index++
                        }
                    }
                }

                // Storage Allocation sheet; only allocations with a positive partitionId are
                // written, grouped by warehouse in warehouseids order.
                currentSheet = wb.createSheet("Storage Allocation")
                row = currentSheet.createRow(0)
                STORAGE_ALLOCATION_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(STORAGE_ALLOCATION_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1

                for (warehouseid in warehouseids) {
                    val storageAllocationList = mSurveyApp.mStorageAllocationDataSource.getByWarehouseId(warehouseid).asSequence().filter {it.partitionId > 0}.toList()
                    for (storageAllocation in storageAllocationList) {
                        row = currentSheet.createRow(index)
                        row.createCell(0).setCellValue("" + storageAllocation.jobId)
                        row.createCell(1).setCellValue("" + storageAllocation.wareHouseId)
                        row.createCell(2).setCellValue("" + storageAllocation.partitionId)
                        row.createCell(3).setCellValue(String.format("%3.2f", storageAllocation.storageVol) + "")

                        index++
                    }
                }

                // Storage Volume and Delivery Note list every record from their data sources, not
                // only those of the warehouses above or the exported jobs.
                currentSheet = wb.createSheet("Storage Volume")
                row = currentSheet.createRow(0)

                STORAGE_VOLUME_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(STORAGE_VOLUME_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1

                val mVolumeList = mSurveyApp.mStorageVolumeDataSource.getAllStorageVolume()
                if (mVolumeList.isNotEmpty()) {
                    for (volume in mVolumeList) {
                        row = currentSheet.createRow(index)
                        // Entries are asserted non-null with !!, so a null entry fails the export.
                        row.createCell(0).setCellValue("" + volume!!.jobId)
                        row.createCell(1).setCellValue("" + volume.wareHouseID)
                        row.createCell(2).setCellValue("" + volume.partitionId)
                        row.createCell(3).setCellValue("" + volume.goodsReceiveReturnID)
                        row.createCell(4).setCellValue(String.format("%3.2f", volume.cftStorageVol) + "")
                        row.createCell(5).setCellValue("" + volume.storageType)
                        row.createCell(6).setCellValue(if (volume.haveSigh == 0) context.getString(R.string.no_without_dot) else context.getString(R.string.yes))
                        index++
                    }
                }

                // Delivery Note sheet; each note is asserted non-null, and nullable text fields
                // use ?: or an explicit check, so they show blank rather than "null".
                currentSheet = wb.createSheet("Delivery Note")
                row = currentSheet.createRow(0)

                DELIVERY_NOTE_HEADER.indices.forEach { i ->
                    cell = row.createCell(i)
                    cell.setCellValue(DELIVERY_NOTE_HEADER[i])
                    cell.setCellStyle(style)
                }

                index = 1

                val deliveryNotes = mSurveyApp.mDeliveryNoteDataSource.getAllDeliveryNotes()
                deliveryNotes.let {
                    for (deliveryNote in deliveryNotes) {
                        row = currentSheet.createRow(index)
                        row.createCell(0).setCellValue("" + deliveryNote!!.execution_id)
                        row.createCell(1).setCellValue("" + deliveryNote.id)
                        row.createCell(2).setCellValue("" + deliveryNote.survey_id)
                        row.createCell(3).setCellValue(deliveryNote.customer_remarks ?: "")
                        row.createCell(4).setCellValue(deliveryNote.supervisor_feedback ?: "")
                        row.createCell(5).setCellValue(if (deliveryNote.delivery_date != null) deliveryNote.delivery_date.toString() else "")
                        row.createCell(6).setCellValue(if (deliveryNote.delivery_time != null) deliveryNote.delivery_time.toString() else "")
                        row.createCell(7).setCellValue(if (deliveryNote.delivery_address != null) deliveryNote.delivery_address.toString() else "")
                        row.createCell(8).setCellValue(deliveryNote.additionalService ?: "")
                        row.createCell(9).setCellValue(deliveryNote.handymanService ?: "")
                        row.createCell(10).setCellValue(deliveryNote.name + "")
                        row.createCell(11).setCellValue(deliveryNote.phoneNumber + "")
                        row.createCell(12).setCellValue(deliveryNote.email + "")
                        index++
                    }
                }
            }


            // getFile returns the cached file if this instance already made one, so the cleaned
            // name matters only on the first export.
            val file = getFile(CustomerName)
            val fileOutputStream = FileOutputStream(file)
            // FileOutputStream opens without append, so this write replaces any earlier contents
            // of the cached file.
            wb.write(fileOutputStream)
            fileOutputStream.close()
            return file
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return null
    }

    /**
     * Writes a workbook that has one cell style and no sheets through getFile, and returns that
     * file or null on any exception. Inside this method context names the parameter, while getFile
     * still uses the instance's own context.
     */
    fun createExcellForWarehouse(context: Context): File? {
        mSurveyApp.mMasterWarehouseDataSource.allWarehouse
        var warehouseName = ""
        var file: File? = null

        try {
            var CustomerName = warehouseName
            // Here each strip requires the character's first occurrence to be past index 0: "a/b"
            // loses its slash, but "/ab" keeps it because indexOf returns 0. When the check
            // passes, replace removes every occurrence.
            if (CustomerName.indexOf('|') > 0) {
                CustomerName = CustomerName.replace("|","")
            }

            if (CustomerName.indexOf('\"') > 0) {
                CustomerName = CustomerName.replace("\"","")
            }

            if (CustomerName.indexOf("/") > 0) {
                CustomerName = CustomerName.replace("/","")
            }

            if (CustomerName.indexOf('?') > 0) {
                CustomerName = CustomerName.replace("?","")
            }

            if (CustomerName.indexOf('*') > 0) {
                CustomerName = CustomerName.replace("*","")
            }

            if (CustomerName.indexOf('<') > 0) {
                CustomerName = CustomerName.replace("<","")
            }

            if (CustomerName.indexOf('>') > 0) {
                CustomerName = CustomerName.replace(">","")
            }

            if (CustomerName.indexOf('\"') > 0) {
                CustomerName = CustomerName.replace("\"","")
            }

            if (CustomerName.indexOf(':') > 0) {
                CustomerName = CustomerName.replace(":","")
            }

            if (CustomerName.indexOf('+') > 0) {
                CustomerName = CustomerName.replace("+","")
            }

            if (CustomerName.indexOf('[') > 0) {
                CustomerName = CustomerName.replace("[","")
            }

            if (CustomerName.indexOf(']') > 0) {
                CustomerName = CustomerName.replace("]","")
            }

            val wb = XSSFWorkbook()
            val font = wb.createFont()
            // fill pattern 1 = solid foreground, border 1 = thin
            val style = wb.createCellStyle().apply {
                setFont(font)
                setVerticalAlignment(VerticalAlignment.CENTER)
                fillForegroundColor = IndexedColors.GREY_80_PERCENT.index
                setFillPattern(FillPatternType.SOLID_FOREGROUND)
                setBorderBottom(BorderStyle.THIN)
                setBorderLeft(BorderStyle.THIN)
                setBorderRight(BorderStyle.THIN)
                setBorderTop(BorderStyle.THIN)
                wrapText = true
            }

            // Shares the cached file with createExcelFromJobs, so after a job export this call
            // overwrites that same file.
            file = getFile(CustomerName)

            val ostream = FileOutputStream(file)
            wb.write(ostream)
            ostream.close()

        } catch (e: Exception) {
            // file is reset, so a failure after getFile returns null rather than a partly written
            // file.
            file = null
            e.printStackTrace()
        }

        return file
    }

    /**
     * Builds a JXL Label, a jxl.write cell, not a POI one. The parameters run row then column
     * while Label takes column first, so createCell(2, 5, ...) places the text at column 5 of row
     * 2.
     */
    private fun createCell(
        rowNo: Int,
        columnNo: Int,
        value: String,
        format: WritableCellFormat
    ): Label {
        val label = Label(columnNo, rowNo, value)
        label.cellFormat = format
        return label
    }

    /**
     * Joins arrays in argument order into one new array: the total length is summed first, the
     * result is allocated, and each input is copied at a running offset. For the job header, sizes
     * 2 and 7 put the agent names at 2 to 8 and the corporate names from 9 on. With no arguments
     * it returns an empty array, and the inputs are left unchanged.
     */
    private fun concatenate(vararg a: Array<String>): Array<String> {
        var totalLength = 0

        for (array in a) {
            totalLength += array.size
        }

        // Array.newInstance creates a String[] of totalLength elements, each null until the copies
        // below fill it.
        val result = java.lang.reflect.Array.newInstance(String::class.java, totalLength) as Array<String>

        var offset = 0

        for (array in a) {
            System.arraycopy(array, 0, result, offset, array.size)
            offset += array.size
        }

        return result

    }

    companion object {
        /**
         * Row numbers of the Job sheet's three header rows and its first data row;
         * createExcelFromJobs reaches rows 2 and 3 by counting up from HEADER_2_ROW.
         */
        private const val HEADER_1_ROW = 0
        private const val HEADER_2_ROW = 1
        private const val HEADER_3_ROW = 2
        private const val DATA_START_ROW = 3

        /**
         * Top-row titles: entry 0 spans the customer blocks and entry 1 spans the job blocks.
         */
        private val HEADER_1 = arrayOf("Customer Details", "Job Details", "Checklist")

        /**
         * Group titles for row 1; their order must match the order of the width arrays below.
         */
        private val CUSTOMER_DETAILS_HEADER_2 = arrayOf("Agent Details", "Corporate Details", "Individual Details")
        private val SURVEY_DETAILS_HEADER_2 = arrayOf("Job Details", "Origin Details", "Destination Details", "Move Details", "Storage Details")

        /**
         * Third-row names for the agent block; the 7 names set the block's width in both the
         * merges and the data cells 2 to 8.
         */
        private val AGENT_DETAILS_HEADER_3 = arrayOf("Title", "Name", "Contact person", "Mobile", "Email ID", "Address", "Associate")
        /**
         * JobId and Enquiry Type occupy columns 0 and 1, and their count of 2 is the offset where
         * the customer blocks begin.
         */
        private val START_HEADER_3 = arrayOf("JobId", "Enquiry Type")
        private val CORPORATE_DETAILS_HEADER_3 = arrayOf("Title", "Name", "Contact person", "Mobile", "Email ID", "Address", "Associate Account")
        private val INDIVIDUAL_DETAILS_HEADER_3 = arrayOf("Title", "Name", "Middle Name", "Last Name", "CountryCode", "CountryCode Name", "Mobile", "Email ID", "Address", "Company" )

        /**
         * Each list is split on every comma into an array, so no name may contain a comma. The job
         * block has 28 names, matching data cells 26 to 53.
         */
        private val SURVEY_DETAILS_HEADER_3 = ",".toRegex().split("Service Type,Goods Type,Job Type,Job task Type,Transport Mode,Status,Job Start Date,Job End Date,Job Reporting Time,Article Type,isFlat,Total Volume,Job Remarks,Feedback Description,Order Id,Goods Description,No of Packet,Shipment Type,Total weight,MultiAddress Type,Total ChargeableWeight,Total ChargeableWeight Unit,IsMilitary,Military Type,Vol Unit,Weight Unit,Total GoodReceived Vol,IsFlatVolFlag").toTypedArray()
        private val ORIGIN_DETAILS_HEADER_3 = ",".toRegex().split("Location,Address,City,Country,State,ZIPFILE,POE").toTypedArray()
        private val DESTINATION_DETAILS_HEADER_3 = ",".toRegex().split("Location,Address,City,Country,State,ZIPFILE,POE").toTypedArray()
        private val MOVE_DETAILS_HEADER_3 = ",".toRegex().split("Move Date,Estimated Delivery Date,Loading Date,Arrival Date").toTypedArray()
        private val STORAGE_DETAILS_HEADER_3 = ",".toRegex().split("Start Date,Frequency,Duration,Storage Mode,Storage Category,IsHaveGoodRecvd,Storage Unit").toTypedArray()

        /**
         * 81 names for Packets cells 0 to 80; each name's position is the cell index written for
         * it.
         */
        private val PACKET_HEADER = ",".toRegex().split("Job Id,Packet Id,Packet ScanID,Packet Type,Type,Label,Name,Packed By,Quantity,Net Volume,Unit Volume,Chargeable Weight,Gross Volume,Weight,Density,Packing Type,Carton Size,IsUnpack,IsLoad,IsUnload,Ref Id,Is Hide,No Volume,Multi Ref Id,Is Multi Flag,Loading Vehicle Id,Length,Breadth,Height,Vehicle Make,Vehicle Model,Pet Breed,Pet IsKennel,Ken A,Ken B,Ken C,Ken D,ABCD Unit,Description,Is Insurance,Declared value,Percentage,Amount,Item Details,Room Type,Destination condition code,origin condition code,Multi Address Id,Article Name,Is FromApp,Is FromMobile,Remote Status,Partition Id,Expiry Date,Received Date,Is GoodReceived,Is GoodReturned,Expected Out Date,Batch No,Storage Operation Type,IsDeleted,DeliveryNoteId,ShortNamePacking Type,Is Valuable,Driver Name,PickUp Date,PickUp Time,Delivery Date,Delivery Time,Vehicle No,Mileage,Fule,Engine No,Chassis No,Battry No,Top desc.,Left desc,Right desc,Font desc,Back desc,Accessories").toTypedArray()

        /**
         * 11 names for Vehicles cells 0 to 10, ending with the Resource Type column.
         */
        private val VEHICLE_HEADER = ",".toRegex().split("Job Id,Vehicle Id,Vehicle Task Id,Vehicle Name,Vehicle Number,Driver Name,Driver Mobile,Vehicle Cost,Date,Description,Resource Type").toTypedArray()

        /**
         * 33 names for Insurance cells 0 to 32; the last four describe the job's transport record.
         */
        private val INSURANCE_HEADER = ",".toRegex().split("Job Id,Insurance Id,Packet Id,Item Type,Type,Name,Quantity,Net Volume,Weight,Density,Length,Breadth,Height,Vehicle Make,Vehicle Model,Pet Breed,Pet IsKennel,Ken A,Ken B,Ken C,Ken D,ABCD Unit,Description,Is Insurance,Declared value,Percentage,Amount,Value,Room,Article Ins Dec,Article Ins Per,Article Ins Amt,Currency").toTypedArray()

        /**
         * 7 names for Feedback cells 0 to 6.
         */
        private val FEEDBACK_HEADER = ",".toRegex().split("Job Id,Question,Template Type,Rating Type,Rating,Service Type,Remarks").toTypedArray()

        /**
         * 8 names for MultiAddress cells 0 to 7.
         */
        private val MULTIADDRESS_HEADER = ",".toRegex().split("Job Id,MultiAddress Id,Name,Phone,Email,Address,Pin,Packets").toTypedArray()

        /**
         * 19 names for Warehouse cells 0 to 18; the last holds the joined packet ids.
         */
        private val WAREHOUSE_HEADER = ",".toRegex().split("Id,Name,City,Address,Country,State,Status,Mobile,Zip,IsDeleted,Area Unit,Date,Max Height,Total Area,Pickup Area,Receiving Area,Dispatch Area,Load Unload Area,All PacketIds").toTypedArray()

        /**
         * 12 names for Partition cells 0 to 11, ending with the joined packet ids.
         */
        private val PARTITION_HEADER = ",".toRegex().split("Warehouse Id,Id,Name,Type,Area Unit,Partition Type,Available Area,Parent Id,MaxHeight,Total Area,IsDeleted,All PacketIds").toTypedArray()

        private val GOOD_RECEIVED_RETURN_MAPPING_HEADER = ",".toRegex().split("Job Id,Type,GoodsReceiveReturn Id,PacketId,Partition Id, WareHouse Id,Bin Id,Rcv Volume,Expiry Date").toTypedArray()

        /**
         * 18 names for Good Received Return cells 0 to 17; the last holds that record's mapped
         * packet ids.
         */
        private val GOOD_RECEIVED_RETURN_HEADER = ",".toRegex().split("Job Id,GoodRecRetId,Warehouse Id,Partition Id,In Date,Out Date,ReceivedBy,Received Vol,Received Vol Unit,Description,Storage Operation Type,Vehicle Details,Create Date,TransferFromBay Id,Received Area,Received area Unit,IsSigned,All PacketsId").toTypedArray()

        /**
         * 4 names for Storage Allocation cells 0 to 3.
         */
        private val STORAGE_ALLOCATION_HEADER = ",".toRegex().split("Job Id,WareHouse Id,Partition Id,Storage Volume").toTypedArray()

        /**
         * 7 names for Storage Volume cells 0 to 6.
         */
        private val STORAGE_VOLUME_HEADER = ",".toRegex().split("Job Id,WareHouse Id,Partition Id,GoodReceiveRetutn Id,CftStorage Volume,Storage Type,Have Sign").toTypedArray()

        /**
         * 13 names for Delivery Note cells 0 to 12.
         */
        private val DELIVERY_NOTE_HEADER = ",".toRegex().split("Job Id,DeliveryNote Id,Survey Id,Customer Remarks,SurperVisor Feedback,Delivery Date,Delivery Time,Delivery Address,Additional Services,Handyman Services,Name,Phone Number,Email").toTypedArray()

        /**
         * 9 names for ManPower cells 0 to 8; Equipments uses the same nine positions with Model in
         * place of Mobile.
         */
        private val MANPOWER_HEADER = ",".toRegex().split("Job Id,Id,Task Id,Name,Mobile,Cost,Date,Description,Resource Type").toTypedArray()

        private val EQUIPMENTS_HEADER = ",".toRegex().split("Job Id,Id,Task Id,Name,Model,Cost,Date,Description,Resource Type").toTypedArray()

        /**
         * 12 names for Task cells 0 to 11; the last three take the joined manpower, equipment and
         * vehicle ids.
         */
        private val TASK_HEADER = ",".toRegex().split("Job Id,Id,Survey Id,Task Type,Execution Type,Task Name,Execution Date,WareHouse Id,Description,ManpowerMap Id,EquipmentMap Id,VehicleMap Id").toTypedArray()

        /**
         * Seven column names for exportMasterItems; cells 0 to 6 of each item row follow this
         * order.
         */
        val MASTER_ITEM_HEADER = arrayOf("Name","Quantity", "Volume","Volume Unit","Weight","Weight Unit", "Description")

        val MULTI_ADDRESS_HEADER = arrayOf("#", "Name", "Contact Number", "Email", "Address", "Pincode", "Packets", "Description")


    }
}
