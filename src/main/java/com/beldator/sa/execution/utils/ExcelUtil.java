/*
 * Exports survey jobs and their related records to a Microsoft Excel 97 (.xls) workbook using the
 * JExcelAPI (jxl) writer. createExcelFromJobs does all the work in one pass: it picks a customer
 * name for the file name, creates the file through getFile, builds nine sheets in a fixed order
 * (Job, Packets, Vehicles, Insurance, Feedback, MultiAddress, ManPower, Equipments, Task), then
 * writes and closes the workbook. Each sheet's column titles come from a static header array, and
 * the data loops write to hard-coded column indices, so an array and its loop must be changed
 * together. The Job sheet alone has three header rows with merged group cells. All cells are text
 * Labels built by createCell, which takes the row before the column.
 */
package com.beldator.sa.execution.utils;

import android.content.Context;
import android.util.Log;

import com.beldator.sa.execution.R;
import com.beldator.sa.execution.SurveyApp;
import com.beldator.sa.execution.db.Equipment;
import com.beldator.sa.execution.db.FeedbackQuestion;
import com.beldator.sa.execution.db.Insurance;
import com.beldator.sa.execution.db.InsuranceForm;
import com.beldator.sa.execution.db.Job;
import com.beldator.sa.execution.db.JobCustomerMapping;
import com.beldator.sa.execution.db.Manpower;
import com.beldator.sa.execution.db.MultiAddress;
import com.beldator.sa.execution.db.Packet;
import com.beldator.sa.execution.db.Task;
import com.beldator.sa.execution.db.VehicleAllocation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelUtil {

	/**
	 * Output file, created lazily by getFile and reused by later calls; the error path in
	 * createExcelFromJobs deletes it through this field.
	 */
	private File file = null;

	private static final int DATA_START_ROW = 3;
	private long surveyId = -1;

	/**
	 * Row indices of the Job sheet's three header rows: band titles in row 0, group titles in row
	 * 1, and one title per column in row 2.
	 */
	private static final int HEADER_1_ROW = 0;
	private static final int HEADER_2_ROW = 1;

	private static final int HEADER_3_ROW = 2;

	/**
	 * Entry 0 is written over the merged customer columns and entry 1 over the merged job columns
	 * in row 0 of the Job sheet.
	 */
	private static final String HEADER_1[] = { "Customer Details",
			"Job Details", "Checklist" };

	/**
	 * Joined with JOB_DETAILS_HEADER_2 by concatenate into eight group titles, whose order must
	 * match the eight arrays added to the headers list in createExcelFromJobs.
	 */
	private static final String CUSTOMER_DETAILS_HEADER_2[] = {
			"Agent Details", "Corporate Details", "Individual Details" };

	private static final String JOB_DETAILS_HEADER_2[] = { "Job Details",
			"Origin Details", "Destination Details", "Move Details",
			"Storage Details" };

	/**
	 * Seven titles for Job sheet columns 2 to 8. Data for these columns is written only when the
	 * job's mapping has an agent.
	 */
	private static final String AGENT_DETAILS_HEADER_3[] = { "Title", "Name",
			"Contact person", "Mobile", "Email ID", "Address", "Associate" };

	/**
	 * Seven titles for Job sheet columns 9 to 15, filled only when the mapping has a corporate.
	 */
	private static final String CORPORATE_DETAILS_HEADER_3[] = { "Title",
			"Name", "Contact person", "Mobile", "Email ID", "Address",
			"Associate Account" };

	/**
	 * Ten titles for Job sheet columns 16 to 25, filled only when the mapping has a customer.
	 */
	private static final String INDIVIDUAL_DETAILS_HEADER_3[] = { "Title",
			"Name", "Middle Name", "Last Name", "CountryCode" , "CountryCode Name","Mobile", "Email ID",
			"Address", "Company" };

	/**
	 * Twenty-two titles split on commas, so no title may contain a comma. They head columns 26 to
	 * 47, which must match the column numbers used in the job loop.
	 */
	private static final String JOB_DETAILS_HEADER_3[] = ("Service Type,Goods Type,Job Type,Job task Type," +
						"Transport Mode,Status,Job Start Date,Job End Date,Job Reporting Time,Article Type,isFlat,CFT Packed Vol,Job Remarks,Feedback Description,Order Id,Goods Description,No of Packet" +
						",Shipment Type,KG packed weight,MultiAddress Type,IsMilitary,Military Type").split(",");

	/**
	 * Seven titles for origin address columns 48 to 54.
	 */
	private static final String ORIGIN_DETAILS_HEADER_3[] = ("Location,Address,City,Country,State," +
			"ZIPFILE,POE").split(",");

	/**
	 * Same seven titles for destination address columns 55 to 61.
	 */
	private static final String DESTINATION_DETAILS_HEADER_3[] = ("Location,Address,City,Country,State," +
			"ZIPFILE,POE").split(",");

	/**
	 * Four titles for columns 62 to 65. The storage titles below head columns 66 to 69, the last
	 * column of the Job sheet.
	 */
	private static final String MOVE_DETAILS_HEADER_3[] = ("Move Date,Packing Date,Loading Date,Estimated Delivery Date").split(",");

	private static final String STORAGE_DETAILS_HEADER_3[] = ("Start Date,Frequency,Duration,Storage Mode").split(",");

	/**
	 * Fifty-one titles for Packets sheet columns 0 to 50, in the same order as the cells the
	 * packet loop writes.
	 */
	private static final String PACKET_HEADER[] = ("Job Id,Packet Id,Packet ScanID,Packet Type,Type,Label,Name,Packed By,"  +
			"Quantity,Net Volume,Unit Volume,Chargeable Weight,Gross Volume,Weight,Density,Packing Type,Carton Size,IsUnpack,IsLoad,IsUnload,Ref Id,Is Hide," +
			"No Volume,Multi Ref Id,Is Multi Flag,Loading Vehicle Id,Length,Breadth,Height,Vehicle Make,Vehicle Model,Pet Breed,Pet IsKennel,Ken A,Ken B,Ken C,Ken D," +
			"ABCD Unit,Description,Is Insurance,Declared value,Percentage,Amount,Item Details,Room Type,Destination condition code,origin condition code,Multi Address Id,Article Name,Is FromApp,Is FromMobile").split(",");

	/**
	 * Eleven titles for Vehicles sheet columns 0 to 10.
	 */
	private static final String VEHICLE_HEADER[] = ("Job Id,Vehicle Id,Vehicle Task Id,Vehicle" +
			" Name,Vehicle Number,Driver Name,Driver Mobile,Vehicle Cost,Date,Description,Resource Type").split(",");

	/**
	 * Thirty-three titles for Insurance sheet columns 0 to 32. The last four columns come from the
	 * job's transport insurance record, not from the form itself.
	 */
	private static final String INSURANCE_HEADER[] = ("Job Id,Insurance Id,Packet Id,Item Type,Type,Name,Quantity,Net Volume,Weight,Density,Length,Breadth," +
			"Height,Vehicle Make,Vehicle Model,Pet Breed,Pet IsKennel,Ken A,Ken B,Ken C,Ken D," +
			"ABCD Unit,Description,Is Insurance,Declared value,Percentage,Amount,Value,Room" +
			",Article Ins Dec,Article Ins Per,Article Ins Amt,Currency").split(",");

	private static final String FEEDBACK_HEADER[] = ("Job Id,Question,Template Type,Rating Type,Rating," +
			"Service Type,Remarks").split(",");

	private static final String MULTIADDRESS_HEADER[] = ("Job Id,MultiAddress Id,Name,Phone,Email,Address,Pin," +
			"Packets").split(",");

	private static final String MANPOWER_HEADER[] = ("Job Id,Id,Task Id,Name,Mobile,Cost,Date,Description,Resource Type").split(",");

	private static final String EQUIPMENTS_HEADER[] = ("Job Id,Id,Task Id,Name,Model,Cost,Date,Description,Resource Type").split(",");

	/**
	 * Twelve titles for Task sheet columns 0 to 11. The last three columns hold comma-joined id
	 * lists read from the resource mapping data source.
	 */
	private static final String TASK_HEADER[] = ("Job Id,Id,Survey Id,Task Type,Execution Type," +
			"Task Name,Execution Date,WareHouse Id,Description,ManpowerMap Id,EquipmentMap Id,VehicleMap Id").split(",");

	private Context context;
	/**
	 * Application object that supplies the shipment, insurance and resource mapping data sources
	 * used while filling the sheets.
	 */
	private SurveyApp mSurveyApp;

	/**
	 * The cast requires the application context to be a SurveyApp; any other Application class
	 * makes the constructor throw ClassCastException.
	 */
	public ExcelUtil(Context context) {
		this.context = context;
		mSurveyApp=(SurveyApp) context.getApplicationContext();
	}

	/**
	 * Creates the file only on the first call, through Utils.createFile with prefix "Job_Export_"
	 * + name + "_" and extension "xls". Later calls, even with a different name, return that same
	 * File, so every export from one instance goes to one path.
	 */
	public File getFile(String name) throws IOException {
		if (file == null) {
			file = new File(Utils.createFile(context,
					"Job_Export_" + name + "_", "xls"));
			Log.d("CustomerName","" +name);
		}
		return file;
	}

	/**
	 * Builds the whole workbook and returns its file, or null if any step inside the try throws.
	 * jobs must not be null. The other lists may be null, which leaves their sheets with only the
	 * header row. The name choice below runs before the try, so an exception there reaches the
	 * caller instead of producing a null return.
	 */
	public File createExcelFromJobs(List<Job> jobs, List<Packet> packets, List<VehicleAllocation> vehicles, List<InsuranceForm> listIns, List<FeedbackQuestion> feedbackQuestions, List<MultiAddress> multiAddresses,List<Manpower>manpowerList,List<Equipment>equipmentList,List<Task> taskList) {

		// This local shadows the file field; it is set only after a successful write, so it stays
		// null on the error path.
		File file = null;
		String customerName = "";
		// A file name from customer data is chosen only for exactly one job. An empty list, like a
		// list of two or more, falls through to "ALL".
		if (jobs.size() == 1) {
			for (Job job : jobs) {
				// With an agent set: a corporate without a customer gives the corporate's name, a
				// customer without a corporate gives the customer's name, and any other
				// combination gives the agent's name. Without an agent, the job's own customer
				// name is used, and may be replaced just below.
				if (job.getJobCustomerMapping().getAgentId() != -1){
					if (job.getJobCustomerMapping().getCustomerId() == -1 && job.getJobCustomerMapping().getCorporationId() != -1) {
						customerName = job.getJobCustomerMapping()
								.getCorporate().getName();
					} else if (job.getJobCustomerMapping().getCorporationId() == -1 && job.getJobCustomerMapping().getCustomerId() != -1) {
						customerName = job.getJobCustomerMapping()
								.getCustomer().getName();
					} else {
						customerName = job.getJobCustomerMapping()
								.getAgent().getName();
					}
				}else {
					customerName = job.getJobCustomer().getName();
				}
				// With no agent but a corporation, the corporate name wins when no customer is
				// set; otherwise the customer name replaces whatever the first block chose.
				if (job.getJobCustomerMapping().getAgentId() == -1 && job.getJobCustomerMapping().getCorporationId() != -1) {
					if (job.getJobCustomerMapping().getCustomerId()
							== -1) {
						customerName = job.getJobCustomerMapping()
								.getCorporate().getName();
					} else {
						customerName = job.getJobCustomerMapping()
								.getCustomer().getName();
					}
				}
				// Overrides both earlier blocks when all three ids are set. For example, agent 5,
				// corporation 7 and customer 9 first give the agent's name at the else branch,
				// then end here with the customer's name.
				if (job.getJobCustomerMapping().getAgentId() != -1
						&& job.getJobCustomerMapping().getCorporationId() != -1
						&& job.getJobCustomerMapping().getCustomerId() !=-1){
					customerName = job.getJobCustomerMapping()
							.getCustomer().getName();
				}
			}
		} else {
			customerName = "ALL";
		}

		// Header groups in column order. The loop below lays them side by side from column 2, so
		// this order fixes every Job sheet column number.
		List<String[]> headers = new ArrayList<String[]>();
		headers.add(AGENT_DETAILS_HEADER_3);
		headers.add(CORPORATE_DETAILS_HEADER_3);
		headers.add(INDIVIDUAL_DETAILS_HEADER_3);
		headers.add(JOB_DETAILS_HEADER_3);
		headers.add(ORIGIN_DETAILS_HEADER_3);
		headers.add(DESTINATION_DETAILS_HEADER_3);
		headers.add(MOVE_DETAILS_HEADER_3);
		headers.add(STORAGE_DETAILS_HEADER_3);

		// Eight group titles, one per entry of headers, used in the same order by header2count.
		String HEADER_2[] = concatenate(CUSTOMER_DETAILS_HEADER_2,
				JOB_DETAILS_HEADER_2);
		WritableWorkbook workbook = null;

		try {

			// The name becomes part of the file path, so characters that are not allowed in file
			// names on common file systems are stripped. For example, a customer named "A/B: Ltd"
			// gives "AB Ltd".
			if(customerName.indexOf('|') >= 0){
				customerName=customerName.replace("|","");
			}

			if(customerName.indexOf('"') >= 0){
				customerName=customerName.replace("\"","");
			}
			if(customerName.indexOf('/') >= 0){
				customerName=customerName.replace("/","");
			}

			if(customerName.indexOf('?') >= 0){
				customerName=customerName.replace("?","");
			}

			if(customerName.indexOf('*') >= 0){
				customerName=customerName.replace("*","");
			}
			if(customerName.indexOf('<') >= 0){
				customerName=customerName.replace("<","");
			}

			if(customerName.indexOf('>') >= 0){
				customerName=customerName.replace(">","");
			}
			if(customerName.indexOf('"') >= 0){
				customerName=customerName.replace("\"","");
			}
			if(customerName.indexOf(':') >= 0){
				customerName=customerName.replace(":","");
			}

			if(customerName.indexOf('+') >= 0){
				customerName=customerName.replace("+","");
			}

			if(customerName.indexOf('[') >= 0){
				customerName=customerName.replace("[","");
			}

			if(customerName.indexOf(']') >= 0){
				customerName=customerName.replace("]","");
			}


			// Binds the workbook to the cached file; nothing reaches the disk until
			// workbook.write() near the end.
			workbook = Workbook
					.createWorkbook(getFile(customerName));
			WritableSheet jobSheet = workbook.createSheet("Job", 0);

			// Three header formats share white bold 8-point Arial and differ only in background:
			// light grey for row 0, medium grey for row 1, and dark grey for row 2 and for the
			// header row of every other sheet.
			WritableFont headerfont1 = new WritableFont(WritableFont.ARIAL, 8,
					WritableFont.BOLD);
			headerfont1.setColour(Colour.WHITE);

			WritableCellFormat hformat1 = new WritableCellFormat();
			hformat1.setBackground(Colour.GRAY_25);
			hformat1.setAlignment(Alignment.CENTRE);
			hformat1.setVerticalAlignment(VerticalAlignment.CENTRE);
			hformat1.setWrap(true);
			hformat1.setBorder(Border.ALL, BorderLineStyle.THIN);
			hformat1.setFont(headerfont1);

			WritableFont headerfont2 = new WritableFont(WritableFont.ARIAL, 8,
					WritableFont.BOLD);
			headerfont2.setColour(Colour.WHITE);

			WritableCellFormat hformat2 = new WritableCellFormat();
			hformat2.setBackground(Colour.GRAY_50);
			hformat2.setAlignment(Alignment.CENTRE);
			hformat2.setVerticalAlignment(VerticalAlignment.CENTRE);
			hformat2.setWrap(true);
			hformat2.setBorder(Border.ALL, BorderLineStyle.THIN);
			hformat2.setFont(headerfont2);

			WritableFont headerfont = new WritableFont(WritableFont.ARIAL, 8,
					WritableFont.BOLD);
			headerfont.setColour(Colour.WHITE);

			WritableCellFormat hformat = new WritableCellFormat();
			hformat.setBackground(Colour.GRAY_80);
			hformat.setAlignment(Alignment.CENTRE);
			hformat.setVerticalAlignment(VerticalAlignment.CENTRE);
			hformat.setWrap(true);
			hformat.setBorder(Border.ALL, BorderLineStyle.THIN);
			hformat.setFont(headerfont);

			WritableFont normalfont = new WritableFont(WritableFont.ARIAL,8);
			normalfont.setColour(Colour.BLACK);

			// Centred, wrapping format used for every data cell in all sheets.
			WritableCellFormat normalfformat = new WritableCellFormat();
			normalfformat.setAlignment(Alignment.CENTRE);
			normalfformat.setVerticalAlignment(VerticalAlignment.CENTRE);
			normalfformat.setWrap(true);
			normalfformat.setFont(normalfont);

			WritableCellFormat normalformat = new WritableCellFormat();
			normalformat.setWrap(false);
			normalformat.setFont(normalfont);


			// Row 0: "Customer Details" starts at column 2. corr is 7 + 7 + 10 + 2 - 1 = 25, the
			// last customer column, so the merge spans columns 2 to 25.
			jobSheet.addCell(createCell(HEADER_1_ROW, 2, HEADER_1[0],
					hformat1));
			int corr = AGENT_DETAILS_HEADER_3.length + CORPORATE_DETAILS_HEADER_3.length
					+ INDIVIDUAL_DETAILS_HEADER_3.length + 2 - 1;
			jobSheet.mergeCells(2, HEADER_1_ROW, corr, HEADER_1_ROW);
			jobSheet.addCell(createCell(HEADER_1_ROW, corr+1, HEADER_1[1],
					hformat1));
			// jobdcorr is 22 + 7 + 7 + 4 + 4 = 44 job columns, so "Job Details" sits at column 26
			// and the merge spans columns 26 to 69.
			int jobdcorr = JOB_DETAILS_HEADER_3.length + ORIGIN_DETAILS_HEADER_3.length +
					DESTINATION_DETAILS_HEADER_3.length +
					MOVE_DETAILS_HEADER_3.length +
					STORAGE_DETAILS_HEADER_3.length ;
			jobSheet.mergeCells(corr+1, HEADER_1_ROW,jobdcorr - 1+corr+1, HEADER_1_ROW);

			// Despite its name, row counts columns for the row 2 titles, and header2row is the
			// first column of the current group in row 1. For the first group: titles go to
			// columns 2 to 8, row 1 columns 2 to 8 are merged under "Agent Details", and
			// header2row moves to 9.
			int row = 2;
			int header2row = 2;
			int header2count = 0;
			for (String[] arrays : headers) {
				for (String string : arrays) {
					jobSheet.addCell(createCell(HEADER_3_ROW, row, string,
							hformat));
					row++;

				}
				jobSheet.addCell(createCell(HEADER_2_ROW, header2row,
						HEADER_2[header2count], hformat2));
				// jxl's mergeCells takes column, row, column, row, unlike createCell's row-first
				// order.
				jobSheet.mergeCells(header2row, HEADER_2_ROW, arrays.length
						+ header2row - 1, HEADER_2_ROW);
				header2row = header2row + arrays.length;
				header2count++;
			}
			// Job rows start at row 3, below the three header rows. Columns 0 and 1 get a name only
			// in the third header row, since the merged rows above start at column 2.
			int rno = DATA_START_ROW;

			// header
			jobSheet.addCell(createCell(HEADER_3_ROW, 0, "Job Id", hformat));
			jobSheet.addCell(createCell(HEADER_3_ROW, 1, "Enquiry Type", hformat));

			// One row per job from DATA_START_ROW on. Every column index below is hard-coded and
			// must stay in step with the header arrays and with the column numbers traced above.
			for (Job job : jobs) {

				jobSheet.addCell(createCell(rno, 0, "" + job.getId(),
						normalfformat));
				JobCustomerMapping jobCustomerMapping = job
						.getJobCustomerMapping();
				// Writes the enum constant's name of the mapping type; a mapping without a type
				// would throw and end the export with a null return.
				jobSheet.addCell(createCell(rno, 1, ""
						+ jobCustomerMapping.getType().name(), normalfformat));
				// Agent, corporate and customer blocks are independent. A job can fill any mix of
				// them, and the cells of an absent party are left empty.
				if (jobCustomerMapping.getAgent() != null) {
					jobSheet.addCell(createCell(rno, 2,
							Utils.getSalutationStr(context,job.getJobCustomerMapping().getAgent().getSalutaion()),
							normalfformat));
					jobSheet.addCell(createCell(rno, 3, job
							.getJobCustomerMapping().getAgent().getName(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 4, job
									.getJobCustomerMapping().getAgent()
									.getContactPerson(), normalfformat));
					jobSheet.addCell(createCell(rno, 5, job
							.getJobCustomerMapping().getAgent().getMobileNumber(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 6, job
							.getJobCustomerMapping().getAgent().getEmail(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 7, job
							.getJobCustomerMapping().getAgent().getAddress()
							.getAddress(), normalfformat));

					// The associate column shows CORPORATE when both agent and corporation ids are
					// set, CUSTOMER when agent and customer are set without a corporation, and
					// NONE otherwise. Agent 3 with corporation 8 and customer 9 therefore shows
					// CORPORATE.
					if (job.getJobCustomerMapping().getAgentId() != -1 && job.getJobCustomerMapping().getCorporationId() != -1) {
						jobSheet.addCell(createCell(rno, 8,"CORPORATE"
								, normalfformat));
					} else if (job.getJobCustomerMapping().getAgentId() != -1 && job.getJobCustomerMapping().getCustomerId() != -1) {
						jobSheet.addCell(createCell(rno, 8, "CUSTOMER"
								, normalfformat));
					} else {
						jobSheet.addCell(createCell(rno, 8, "NONE"
								, normalfformat));
					}

				}
				if (jobCustomerMapping.getCorporate() != null) {
					jobSheet.addCell(createCell(rno, 9,
							Utils.getSalutationStr(context,job.getJobCustomerMapping().getCorporate().getSalutaion()),
							normalfformat));
					jobSheet.addCell(createCell(rno, 10, job
							.getJobCustomerMapping().getCorporate().getName(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 11, job
							.getJobCustomerMapping().getCorporate()
							.getContactPerson(), normalfformat));
					jobSheet.addCell(createCell(rno, 12, job
							.getJobCustomerMapping().getCorporate().getMobileNumber(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 13,
							job.getJobCustomerMapping().getCorporate()
									.getEmail(), normalfformat));
					jobSheet.addCell(createCell(rno, 14,
							job.getJobCustomerMapping().getCorporate()
									.getAddress().getAddress(), normalfformat));

					// TRUE only when both the corporation id and the customer id are set, that is,
					// when the corporate has a linked individual.
					if (job.getJobCustomerMapping().getCorporationId() != -1
							&& job.getJobCustomerMapping().getCustomerId() != -1){
						jobSheet.addCell(createCell(rno, 15, "TRUE"
								, normalfformat));
					}else {
						jobSheet.addCell(createCell(rno, 15, "FALSE"
								, normalfformat));
					}
				}
				if (jobCustomerMapping.getCustomer() != null) {
					jobSheet.addCell(createCell(rno, 16,
							Utils.getSalutationStr(context,job.getJobCustomerMapping().getCustomer().getSalutaion()),
							normalfformat));
					jobSheet.addCell(createCell(rno, 17,
							job.getJobCustomerMapping().getCustomer()
									.getName(), normalfformat));
					jobSheet.addCell(createCell(rno, 18,
							job.getJobCustomerMapping().getCustomer()
									.getMiddleName(), normalfformat));
					jobSheet.addCell(createCell(rno, 19,
							job.getJobCustomerMapping().getCustomer()
									.getLastName(), normalfformat));
					jobSheet.addCell(createCell(rno, 20,
							job.getJobCustomerMapping().getCustomer()
									.getCountryCode(), normalfformat));
					jobSheet.addCell(createCell(rno, 21,
							job.getJobCustomerMapping().getCustomer()
									.getCountryCodename(), normalfformat));
					jobSheet.addCell(createCell(rno, 22, job
							.getJobCustomerMapping().getCustomer().getMobileNumber(),
							normalfformat));
					jobSheet.addCell(createCell(rno, 23,
							job.getJobCustomerMapping().getCustomer()
									.getEmail(), normalfformat));
					jobSheet.addCell(createCell(rno, 24,
							job.getJobCustomerMapping().getCustomer()
									.getAddress().getAddress(), normalfformat));
					jobSheet.addCell(createCell(rno, 25,
							job.getJobCustomerMapping().getCustomer()
									.getCompany(), normalfformat));
				}

				// From here on the enquiry and its origin and destination addresses are
				// dereferenced without null checks. A missing one throws, and the catch then
				// deletes the file and returns null.
				jobSheet.addCell(createCell(rno, 26,
						Utils.getServiceStr(context,job.getJobEnquiry().getService_type()), normalfformat));
				jobSheet.addCell(createCell(rno, 27, job.getJobEnquiry()
						.getGoods_type(), normalfformat));
				jobSheet.addCell(createCell(rno, 28,
						Utils.getJobTypeStr(context,job.getJobEnquiry().getJob_type())
								, normalfformat));
				jobSheet.addCell(createCell(rno, 29, job.getJobEnquiry()
						.getJob_direction(), normalfformat));
				jobSheet.addCell(createCell(rno, 30,
						Utils.getTransportModeStr(context,job.getJobEnquiry()
								.getTransport_type()), normalfformat));

				jobSheet.addCell(createCell(rno, 31,Utils.getStatusStr(context,job.getStatus()),normalfformat));

				jobSheet.addCell(createCell(rno, 32, job.getJob_start_date()
						, normalfformat));
				jobSheet.addCell(createCell(rno, 33, job.getJob_end_date()
						, normalfformat));
				jobSheet.addCell(createCell(rno, 34, job.getJob_reporting_time()
						, normalfformat));
				jobSheet.addCell(createCell(rno, 35, job.getJobArticleType() +
						"", normalfformat));
				jobSheet.addCell(createCell(rno, 36, job.isFlat() + "", normalfformat));
				jobSheet.addCell(createCell(rno, 37, job.getCftPackedVol() + "",normalfformat));
				jobSheet.addCell(createCell(rno, 38, job
						.getJobRemarks(), normalfformat));
				jobSheet.addCell(createCell(rno, 39, job
						.getJobFeedback(), normalfformat));
				jobSheet.addCell(createCell(rno, 40,job.getJobStringOrderId() , normalfformat));
				jobSheet.addCell(createCell(rno, 41,job.getFreightDescription() , normalfformat));
				jobSheet.addCell(createCell(rno, 42,job.getNumberOfPackets() + "",normalfformat));
				// The shipment type id is turned into a display name through the application's
				// shipment data source.
				jobSheet.addCell(createCell(rno, 43,mSurveyApp.mShipmentDataSource.getShipmentName(job.getShipmentType()) , normalfformat));
				jobSheet.addCell(createCell(rno, 44,job.getTotalPackedWeight() + "" , normalfformat));
				jobSheet.addCell(createCell(rno, 45, job.getMultiAddressType() + "",normalfformat));
				// A stored 0 is shown as the localized "no" string; any other value shows "yes".
				// The same rule is used for the flag columns in the Packets and Insurance sheets.
				jobSheet.addCell(createCell(rno, 46, context.getString(job.isMilitary() == 0 ? R.string.no:R.string.yes) + "",normalfformat));
				jobSheet.addCell(createCell(rno, 47, Utils.getMilitaryTypeStr(context,job.getMilitaryType()) ,normalfformat));


				jobSheet.addCell(createCell(rno, 48, job.getJobEnquiry()
						.getOriginAddress().getLocation(), normalfformat));
				jobSheet.addCell(createCell(rno, 49, job.getJobEnquiry()
						.getOriginAddress().getAddress(), normalfformat));
				jobSheet.addCell(createCell(rno, 50, job.getJobEnquiry()
						.getOriginAddress().getCity(), normalfformat));
				jobSheet.addCell(createCell(rno, 51, job.getJobEnquiry()
						.getOriginAddress().getCountry(), normalfformat));
				jobSheet.addCell(createCell(rno, 52, job.getJobEnquiry()
						.getOriginAddress().getState(), normalfformat));
				jobSheet.addCell(createCell(rno, 53, job.getJobEnquiry()
						.getOriginAddress().getZip(), normalfformat));
				jobSheet.addCell(createCell(rno, 54, job.getJobEnquiry()
						.getOriginAddress().getPoe(), normalfformat));
				jobSheet.addCell(createCell(rno, 55, job.getJobEnquiry()
						.getDestAddress().getLocation(), normalfformat));
				jobSheet.addCell(createCell(rno, 56, job.getJobEnquiry()
						.getDestAddress().getAddress(), normalfformat));
				jobSheet.addCell(createCell(rno, 57, job.getJobEnquiry()
						.getDestAddress().getCity(), normalfformat));
				jobSheet.addCell(createCell(rno, 58, job.getJobEnquiry()
						.getDestAddress().getCountry(), normalfformat));
				jobSheet.addCell(createCell(rno, 59, job.getJobEnquiry()
						.getDestAddress().getState(), normalfformat));
				jobSheet.addCell(createCell(rno, 60, job.getJobEnquiry()
						.getDestAddress().getZip(), normalfformat));
				jobSheet.addCell(createCell(rno, 61, job.getJobEnquiry()
						.getDestAddress().getPoe(), normalfformat));
				jobSheet.addCell(createCell(rno, 62, job.getJobEnquiry()
						.getMove_date(), normalfformat));
				jobSheet.addCell(createCell(rno, 63, job.getJobEnquiry()
						.getPacking_date(), normalfformat));
				jobSheet.addCell(createCell(rno, 64, job.getJobEnquiry()
						.getLoading_date() , normalfformat));
				jobSheet.addCell(createCell(rno, 65, job.getJobEnquiry().getEstDeliveryDate() , normalfformat));
				jobSheet.addCell(createCell(rno, 66, job.getJobEnquiry()
						.getStorage_start_date() , normalfformat));
				// The label helper is called twice. Its "Select" result, the text for no choice,
				// is written as an empty cell instead. Storage mode below follows the same rule.
				jobSheet.addCell(createCell(rno, 67,Utils.getStorageFrequencyStr(context,job.getJobEnquiry()
						.getStorage_frequency()).equals("Select") ? "" :Utils.getStorageFrequencyStr(context,job.getJobEnquiry()
						.getStorage_frequency()) , normalfformat));
				jobSheet.addCell(createCell(rno, 68, job.getJobEnquiry()
						.getStorage_duration() + "",normalfformat));
				jobSheet.addCell(createCell(rno, 69,Utils.getStorageModeStr(context,job.getJobEnquiry()
						.getStorage_mode()).equals("Select") ? "" : Utils.getStorageModeStr(context,job.getJobEnquiry()
						.getStorage_mode()), normalfformat));
				rno++;
			}

			// packet work sheet

			WritableSheet packetSheet = workbook.createSheet("Packets", 1);
			// c is the column counter for the single header row of each remaining sheet and is
			// reset to 0 before each one. Data rows on these sheets start at row 1.
			int c = 0;
			for (String string : PACKET_HEADER) {
				packetSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			// A null packet list leaves the Packets sheet with just its header row.
			if (packets != null) {

				Iterator<Packet> packet_iterator = packets.iterator();

				int packetRow = 1;
				while (packet_iterator.hasNext()) {

					Packet packet = packet_iterator.next();

					packetSheet.addCell(createCell(packetRow, 0,
							packet.getJobId() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 1,
							packet.getId() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 2,
							packet.getPacketScanId() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 3,
							Utils.getPacketTypeStr(context,packet.getPacketType())
									, normalfformat));
					if (packet.getType() != null)
						packetSheet.addCell(createCell(packetRow, 4,
								packet.getType() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 5,
							packet.getLabel() + "", normalfformat));
					if (packet.getName() != null)
						packetSheet.addCell(
								createCell(packetRow, 6, packet.getName() + "",
										normalfformat));
					if (packet.getPackedBy() != null)
						packetSheet.addCell(createCell(packetRow, 7,
								packet.getPackedBy() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 8,
							packet.getQuantity() + "", normalfformat));
					// Measured values are written as the number followed directly by the unit
					// text, with no separator. The unit volume column reuses the net volume unit.
					packetSheet
							.addCell(createCell(
									packetRow,
									9,
									packet.getNetVol()
											+ Utils.getVolUnitStr(
											context,packet.getNetVolUnit()),
									normalfformat));
					packetSheet
							.addCell(createCell(
									packetRow,
									10,
									packet.getUnitVolume()
											+ Utils.getVolUnitStr(
											context,packet.getNetVolUnit()),
									normalfformat));

					packetSheet
							.addCell(createCell(
									packetRow,
									11,
									packet.getChargeabelWeight()
											+ Utils.getNetWtUnitStr(context,
											packet.getChargeableUnit()),
									normalfformat));
					// Gross volume is written only when its unit is non-zero; otherwise the cell
					// stays empty.
					if (packet.getGrossVolUnit() != 0)
						packetSheet
								.addCell(createCell(
										packetRow,
										12,
										packet.getGrossVol()
												+ Utils.getVolUnitStr(
												context,packet.getGrossVolUnit()),
										normalfformat));
					packetSheet.addCell(createCell(packetRow, 13, packet.getWt()
							+ Utils.getWtUnitStr(context,packet.getWtUnit()),
							normalfformat));
					packetSheet.addCell(createCell(packetRow, 14,
							packet.getDensity() + "", normalfformat));
					packetSheet.addCell(createCell(packetRow, 15,
							packet.getPackingType(), normalfformat));
					if (packet.getCartonSize() != null)
						packetSheet.addCell(createCell(packetRow, 16,
								packet.getCartonSize() + "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 17, context.getString(packet.isUnPack() == 0 ? R.string.no : R.string.yes) + "",
							normalfformat));
					packetSheet.addCell(createCell(packetRow, 18, context.getString(packet.isLoad() == 0 ? R.string.no : R.string.yes) + "",
							normalfformat));
					packetSheet.addCell(createCell(packetRow, 19, context.getString(packet.isUnLoad() == 0 ? R.string.no : R.string.yes) + "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 20, packet.getRefId() + "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 21, packet.isHide() + "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 22, context.getString(packet.isNoVolume() == 0 ? R.string.no : R.string.yes)
							+ "", normalfformat));
					if(packet.getChildPktIds()!=null)
						packetSheet.addCell(createCell(packetRow, 23, packet.getChildPktIds()+ "",
								normalfformat));

					packetSheet.addCell(createCell(packetRow, 24, packet.isMultipleFlag()+ "",
							normalfformat));
					packetSheet.addCell(createCell(packetRow, 25, packet.getLoadingVehicleId()+ "",
							normalfformat));

					packetSheet
							.addCell(createCell(
									packetRow,
									26,
									packet.getLength()
											+ Utils.getLengthUnitStr(context,
											packet.getLbhUnit()),
									normalfformat));

					packetSheet
							.addCell(createCell(
									packetRow,
									27,
									packet.getBreadth()
											+ Utils.getLengthUnitStr(context,
											packet.getLbhUnit()),
									normalfformat));

					packetSheet
							.addCell(createCell(
									packetRow,
									28,
									packet.getHeight()
											+ Utils.getLengthUnitStr(context,
											packet.getLbhUnit()),
									normalfformat));

					packetSheet.addCell(createCell(packetRow, 29,
							packet.getVehicleMake(), normalfformat));

					if (packet.getVehicleModel() != null)
						packetSheet.addCell(createCell(packetRow, 30,
								packet.getVehicleModel() + "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 31,
							packet.getPetBreed(), normalfformat));

					packetSheet.addCell(createCell(packetRow, 32, context.getString(packet.isKen() == 0 ? R.string.no : R.string.yes)
							+ "", normalfformat));
					// The four kennel measurements and their unit are written only when the first
					// one is non-zero, so a kennel with A equal to 0 shows no measurements at all.
					if (packet.getPetA() != 0) {
						packetSheet.addCell(createCell(packetRow, 33,
								packet.getPetA() + "", normalfformat));

						packetSheet.addCell(createCell(packetRow, 34,
								packet.getPetB() + "", normalfformat));

						packetSheet.addCell(createCell(packetRow, 35,
								packet.getPetC() + "", normalfformat));

						packetSheet.addCell(createCell(packetRow, 36,
								packet.getPetD() + "", normalfformat));

						if (packet.getAbcdUnit() != 0)
							packetSheet.addCell(createCell(packetRow, 37,
									Utils.getLengthUnitStr(context,
											packet.getAbcdUnit()), normalfformat));
					}
					if (packet.getDescription() != null)
						packetSheet.addCell(createCell(packetRow, 38,
								packet.getDescription() + "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 39, context.getString(packet.isIns() == 0 ? R.string.no : R.string.yes)
							+ "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 40,
							packet.getInsDeclared() + "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 41, packet.getInsPercent()
							+ "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 42,
							packet.getInsAmount() + "", normalfformat));

					packetSheet.addCell(createCell(packetRow, 43, packet.getItemDetails()+ "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 44, packet.getRoomType()+ "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 45, packet.getDestConditionCode()+ "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 46, packet.getOriginConditionCode()+ "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 47, packet.getMultiAddressId()+ "",
							normalfformat));

					// A null or empty article name both produce an empty cell.
					if(packet.getArticleName()!=null && !packet.getArticleName().isEmpty()) {
						packetSheet.addCell(createCell(packetRow, 48, packet.getArticleName() + "",
								normalfformat));
					}else {
						packetSheet.addCell(createCell(packetRow, 48, "",
								normalfformat));
					}

					packetSheet.addCell(createCell(packetRow, 49, packet.isFromApp()+ "",
							normalfformat));

					packetSheet.addCell(createCell(packetRow, 50, packet.isFromMobile()+ "",
							normalfformat));

					packetRow++;
				}
			}
			// vehicle sheet
			WritableSheet vehicleSheet = workbook.createSheet("Vehicles", 2);
			c = 0;
			for (String string : VEHICLE_HEADER) {
				vehicleSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (vehicles != null) {

				Iterator<VehicleAllocation> vehicle_iterator = vehicles
						.iterator();

				int vehicleRow = 1;
				while (vehicle_iterator.hasNext()) {

					VehicleAllocation vehicleAllocation = vehicle_iterator
							.next();

					vehicleSheet.addCell(createCell(vehicleRow, 0,
							vehicleAllocation.getJobId() + "", normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 1,
							vehicleAllocation.getId() + "", normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 2,
							vehicleAllocation.getTaskId() + "", normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 3,
							vehicleAllocation.getVehicleName() + "",
							normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 4,
							vehicleAllocation.getVehicleNumber() + "",
							normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 5,
							vehicleAllocation.getDriverName() + "",
							normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 6,
							vehicleAllocation.getDriverMobile() + "",
							normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 7,
							vehicleAllocation.getCost()+"", normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 8,
							vehicleAllocation.getDate() + "", normalfformat));
					vehicleSheet.addCell(createCell(vehicleRow, 9,
							vehicleAllocation.getDescription() + "",
							normalfformat));

					// Every vehicle row carries the fixed value "4" in the Resource Type column.
					vehicleSheet.addCell(createCell(vehicleRow, 10, "4", normalfformat));

					vehicleRow++;
				}
			}

			// insurance sheet
			WritableSheet InsSheet = workbook.createSheet("Insurance", 3);
			c = 0;
			for (String string : INSURANCE_HEADER) {
				InsSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (listIns != null) {

				Iterator<InsuranceForm> vehicle_iterator = listIns
						.iterator();

				int InsRow = 1;
				while (vehicle_iterator.hasNext()) {

					InsuranceForm insuranceForm= vehicle_iterator
							.next();
					// The transport insurance is looked up again for each form, so every form of a
					// job repeats the same values in columns 29 to 32.
					Insurance mTransInsurance=
							mSurveyApp.getMInsurance().getTransport(insuranceForm.getJobId());

					InsSheet.addCell(createCell(InsRow, 0,
							insuranceForm.getJobId() + "", normalfformat));
					InsSheet.addCell(createCell(InsRow, 1,
							insuranceForm.getId() + "", normalfformat));
					InsSheet.addCell(createCell(InsRow, 2,
							insuranceForm.getPacketId() + "", normalfformat));
					InsSheet.addCell(createCell(InsRow, 3,
							Utils.getPacketTypeStr(context,insuranceForm.getItemType()),
							normalfformat));
					if (insuranceForm.getType() != null)
						InsSheet.addCell(createCell(InsRow, 4,
								insuranceForm.getType() + "", normalfformat));
					if (insuranceForm.getName() != null)
						InsSheet.addCell(createCell(InsRow, 5,
								insuranceForm.getName() + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 6,
							insuranceForm.getGetQty() + "", normalfformat));
					InsSheet
							.addCell(createCell(
									InsRow,
									7,
									insuranceForm.getNetVol()
											+ Utils.getVolUnitStr(context,
											insuranceForm.getNetVolUnit()),
									normalfformat));

					InsSheet.addCell(createCell(InsRow, 8, insuranceForm.getWt()
							+ Utils.getWtUnitStr(context,insuranceForm.getWtUnit()),
							normalfformat));
					InsSheet.addCell(createCell(InsRow, 9,
							insuranceForm.getDensity() + "", normalfformat));

					InsSheet
							.addCell(createCell(
									InsRow,
									10,
									insuranceForm.getLength()
											+ Utils.getLengthUnitStr(context,
											insuranceForm.getLbhUnit()),
									normalfformat));

					InsSheet
							.addCell(createCell(
									InsRow,
									11,
									insuranceForm.getBreadth()
											+ Utils.getLengthUnitStr(context,
											insuranceForm.getLbhUnit()),
									normalfformat));

					InsSheet
							.addCell(createCell(
									InsRow,
									12,
									insuranceForm.getHeight()
											+ Utils.getLengthUnitStr(context,
											insuranceForm.getLbhUnit()),
									normalfformat));

					InsSheet.addCell(createCell(InsRow, 13,
							insuranceForm.getVehicleMake(), normalfformat));

					if (insuranceForm.getVehicleModel() != null)
						InsSheet.addCell(createCell(InsRow, 14, insuranceForm
								.getVehicleModel() + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 15,
							insuranceForm.getPetBreed(), normalfformat));

					InsSheet
							.addCell(createCell(InsRow, 16,
									context.getString(insuranceForm.isKen() == 0 ? R.string.no
											: R.string.yes) + "", normalfformat));
					// Here the kennel measurements are objects, and a null first value suppresses
					// all four and the unit.
					if (insuranceForm.getPetA() != null) {
						InsSheet.addCell(createCell(InsRow, 17,
								insuranceForm.getPetA() + "", normalfformat));

						InsSheet.addCell(createCell(InsRow, 18,
								insuranceForm.getPetB() + "", normalfformat));

						InsSheet.addCell(createCell(InsRow, 19,
								insuranceForm.getPetC() + "", normalfformat));

						InsSheet.addCell(createCell(InsRow, 20,
								insuranceForm.getPetD() + "", normalfformat));
						// Unlike the Packets sheet, this column holds the raw unit number, not the
						// text from getLengthUnitStr.
						if (insuranceForm.getAbcdUnit() != 0)
							InsSheet.addCell(createCell(InsRow, 21,
									insuranceForm.getAbcdUnit() + "",normalfformat));
					}
					if (insuranceForm.getDescription() != null)
						InsSheet.addCell(createCell(InsRow, 22,
								insuranceForm.getDescription() + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 23, context.getString(insuranceForm.isIns() == 0 ? R.string.no
									: R.string.yes) + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 24,
							insuranceForm.getInsDeclared() + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 25,
							insuranceForm.getInsPercent() + "", normalfformat));

					InsSheet.addCell(createCell(InsRow, 26,
							insuranceForm.getInsAmount() + "", normalfformat));
					InsSheet.addCell(createCell(InsRow, 27,
							insuranceForm.getValue() + "", normalfformat));
					InsSheet.addCell(createCell(InsRow, 28,
							insuranceForm.getRoom() + "", normalfformat));

					// Columns 29 to 32 stay empty when the job has no transport insurance. The
					// amount is declared times percent over 100.0. For example, declared 50000 at
					// 2 percent gives 1000.0.
					if(mTransInsurance!=null) {
						InsSheet.addCell(createCell(InsRow, 29,
								mTransInsurance.getDeclared() + "", normalfformat));
						InsSheet.addCell(createCell(InsRow, 30,
								mTransInsurance.getPercent() + "", normalfformat));
						InsSheet.addCell(createCell(InsRow, 31,
								(mTransInsurance.getDeclared()
										* mTransInsurance.getPercent()) / 100.0 + "", normalfformat));
						InsSheet.addCell(createCell(InsRow, 32,
								mTransInsurance.getCurrency() + "", normalfformat));
					}

					InsRow++;
				}
			}

			// feedback sheet
			WritableSheet feedbackSheet = workbook.createSheet("Feedback", 4);
			c = 0;
			for (String string : FEEDBACK_HEADER) {
				feedbackSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (feedbackQuestions != null) {

				Iterator<FeedbackQuestion> feedback_iterator = feedbackQuestions
						.iterator();

				int feedbackRow = 1;
				while (feedback_iterator.hasNext()) {

					FeedbackQuestion feedbackQuestion = feedback_iterator
							.next();

					feedbackSheet.addCell(createCell(feedbackRow, 0,
							feedbackQuestion.getJobId() + "", normalfformat));
					feedbackSheet.addCell(createCell(feedbackRow, 1,
							feedbackQuestion.getQuestion() + "",
							normalfformat));
					feedbackSheet.addCell(createCell(feedbackRow, 2,
							Utils.getTemplateStr(context,
									feedbackQuestion.getTemplateType())
									, normalfformat));
					if (feedbackQuestion.getRatingType() != null)
						feedbackSheet.addCell(createCell(feedbackRow, 3,
								feedbackQuestion.getRatingType() + "",
								normalfformat));
					if (feedbackQuestion.getRating() != null)
						feedbackSheet.addCell(createCell(feedbackRow, 4,
								feedbackQuestion.getRating() + "", normalfformat));

					feedbackSheet.addCell(createCell(feedbackRow, 5,
							Utils.getServiceStr(context,
									feedbackQuestion.getServiceType())
									, normalfformat));
					if (feedbackQuestion.getRemarks() != null)
						feedbackSheet.addCell(createCell(feedbackRow, 6,
								feedbackQuestion.getRemarks() + "",
								normalfformat));

					feedbackRow++;
				}
			}

			// multiAddress sheet
			WritableSheet multiAddSheet = workbook.createSheet("MultiAddress", 5);
			c = 0;
			for (String string : MULTIADDRESS_HEADER) {
				multiAddSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (multiAddresses != null) {

				Iterator<MultiAddress> multiAdd_iterator = multiAddresses
						.iterator();

				int multiAddRow = 1;
				while (multiAdd_iterator.hasNext()) {

					MultiAddress multiAddress = multiAdd_iterator
							.next();

					multiAddSheet.addCell(createCell(multiAddRow, 0,
							multiAddress.getJobId() + "", normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 1,
							multiAddress.getId() + "", normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 2,
							multiAddress.getName() + "", normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 3,
							multiAddress.getPhone() + "", normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 4,
							multiAddress.getEmail() + "", normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 5,
							multiAddress.getAddress()+"",
							normalfformat));
					multiAddSheet.addCell(createCell(multiAddRow, 6,
							multiAddress.getPin()+"", normalfformat));
					// A null packets value is written as an empty cell instead of the text "null"
					// that + "" would give.
					multiAddSheet.addCell(createCell(multiAddRow, 7,
							multiAddress.getPackets() != null ?
									multiAddress.getPackets() : "", normalfformat));
					multiAddRow++;
				}
			}

			// manpower sheet
			WritableSheet manpowerSheet = workbook.createSheet("ManPower", 6);
			c = 0;
			for (String string : MANPOWER_HEADER) {
				manpowerSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (manpowerList != null) {

				Iterator<Manpower> manpower_iterator = manpowerList.iterator();

				int manpowerRow = 1;
				while (manpower_iterator.hasNext()) {

					Manpower manpower = manpower_iterator.next();

					manpowerSheet.addCell(createCell(manpowerRow, 0,
							manpower.getJobId() + "", normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 1,
							manpower.getId() + "", normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 2,
							manpower.getTaskId() + "", normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 3,
							manpower.getName()+"",
							normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 4,
							manpower.getMobileNo()+"",
							normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 5,
							manpower.getCost()+"", normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 6,
							manpower.getDate()+"", normalfformat));
					manpowerSheet.addCell(createCell(manpowerRow, 7,
							manpower.getDescription() != null ?
									manpower.getDescription() : "", normalfformat));

					// Every manpower row carries the fixed value "2" in the Resource Type column.
					manpowerSheet.addCell(createCell(manpowerRow, 8,
							"2", normalfformat));
					manpowerRow++;
				}
			}

			// equipment sheet
			WritableSheet equipmentSheet = workbook.createSheet("Equipments", 7);
			c = 0;
			for (String string : EQUIPMENTS_HEADER) {
				equipmentSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (equipmentList != null) {

				Iterator<Equipment> equipment_iterator = equipmentList
						.iterator();

				int equipRow = 1;
				while (equipment_iterator.hasNext()) {

					Equipment equipment = equipment_iterator
							.next();

					equipmentSheet.addCell(createCell(equipRow, 0,
							equipment.getJobId() + "", normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 1,
							equipment.getId() + "", normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 2,
							equipment.getTaskId() + "", normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 3,
							equipment.getEquipmentName()+"",
							normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 4,
							equipment.getEquipmentModel()+"",
							normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 5,
							equipment.getCost()+"", normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 6,
							equipment.getDate()+"", normalfformat));
					equipmentSheet.addCell(createCell(equipRow, 7,
							equipment.getDescription() != null ?
									equipment.getDescription() : "", normalfformat));

					// Every equipment row carries the fixed value "3" in the Resource Type column.
					equipmentSheet.addCell(createCell(equipRow, 8,
							"3", normalfformat));
					equipRow++;
				}
			}

			//task sheet
			WritableSheet taskSheet = workbook.createSheet("Task", 8);
			c = 0;
			for (String string : TASK_HEADER) {
				taskSheet.addCell(createCell(0, c, string, hformat));
				c++;
			}
			if (taskList != null) {

				Iterator<Task> task_iterator = taskList
						.iterator();

				int taskRow = 1;
				while (task_iterator.hasNext()) {

					Task task = task_iterator.next();

					taskSheet.addCell(createCell(taskRow, 0,
							task.getJobId() + "", normalfformat));
					taskSheet.addCell(createCell(taskRow, 1,
							task.getId() + "", normalfformat));
					taskSheet.addCell(createCell(taskRow, 2,
							task.getSurvey_id() + "", normalfformat));
					taskSheet.addCell(createCell(taskRow, 3,
							Utils.getTaskTypeString(context, task.getTaskType())+"",
							normalfformat));
					taskSheet.addCell(createCell(taskRow, 4,
							task.getExecutionType()+"",
							normalfformat));
					taskSheet.addCell(createCell(taskRow, 5,
							task.getTaskName()+"", normalfformat));
					taskSheet.addCell(createCell(taskRow, 6,
							task.getExecutionDate()+"", normalfformat));
					taskSheet.addCell(createCell(taskRow, 7,
							task.getWarehouseId()+"", normalfformat));
					taskSheet.addCell(createCell(taskRow, 8,
							task.getDescription() != null ?
									task.getDescription() : "", normalfformat));

					mSurveyApp.mResourceMappingDataSource.
							getMapping(task.getJobId(),task.getId());

					// Each task gets three id arrays for its job and task ids, one for each
					// resource kind, which fill columns 9 to 11.
					long manPowerIds[] = mSurveyApp.mResourceMappingDataSource.
							getAllManPowerId(task.getJobId(), task.getId());
					long equipmentIds[] = mSurveyApp.mResourceMappingDataSource.
							getAllEquipmentId(task.getJobId(), task.getId());
					long vehicleIds[] = mSurveyApp.mResourceMappingDataSource.
							getAllVehicleAllocationId(task.getJobId(),task.getId());

					StringBuffer manpowers = new StringBuffer();
					StringBuffer equipments = new StringBuffer();
					StringBuffer vehicleAllocations = new StringBuffer();

					// Ids are joined with a comma after each one. For example, manpower ids 4 and
					// 7 build "4,7,", which column 9 shows as "4,7". An empty array gives an empty
					// cell.
					for (long manPowerId : manPowerIds) {
						manpowers.append(String.valueOf(manPowerId) + ",");
					}
					for (long equipId : equipmentIds) {
						equipments.append(String.valueOf(equipId) + ",");
					}
					for (long vehicleAllocationId : vehicleIds) {
						vehicleAllocations.append(String.valueOf(vehicleAllocationId) + ",");
					}

					// strip the trailing comma, if any ids were written
					taskSheet.addCell(createCell(taskRow, 9,
							manpowers.length() > 0 ? manpowers.toString().substring(0, manpowers.toString().length() - 1) : "", normalfformat));

					taskSheet.addCell(createCell(taskRow, 10,
							equipments.length() > 0 ? equipments.toString().substring(0, equipments.toString().length() - 1) : "", normalfformat));

					taskSheet.addCell(createCell(taskRow, 11,
							vehicleAllocations.length() > 0 ? vehicleAllocations.toString().substring(0, vehicleAllocations.toString().length() - 1) : "", normalfformat));

					taskRow++;
				}
			}

			// write() produces the whole file from the cells added above, and close() releases it.
			// Both must run in this order, or the file on disk stays incomplete.
			workbook.write();
			workbook.close();
			// Returns the cached field set by the getFile call above, since name is ignored after
			// the first call.
			file = getFile(customerName);
		} catch (Exception e) {
			// Any failure from creating the workbook to closing it ends here, so the caller gets
			// null instead of a partial export.
			e.printStackTrace();
			if (workbook != null) {
				try {
					workbook.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				// The partial file is deleted only when the workbook had been created. If getFile
				// itself threw, nothing is removed.
				if (this.file != null) {
					this.file.delete();
				}
			}
			file = null;
		}

		return file;

	}

	/**
	 * Takes the row first but builds the jxl Label with the column first, so every call in this
	 * class passes (row, column).
	 */
	private Label createCell(int row, int col, String string,
							 WritableCellFormat hformat) {
		Label label = new Label(col, row, string);
		label.setCellFormat(hformat);
		return label;
	}

	/**
	 * Joins the given arrays end to end in argument order. For example, lengths 3 and 5 give an
	 * 8-element array with the second array starting at offset 3.
	 */
	private String[] concatenate(String[]... arrays) {
		int length = 0;
		for (String[] array : arrays) {
			length += array.length;
		}
		// Builds a String[] of the summed length through reflection; the result is the same as new
		// String[length].
		String[] result = (String[]) Array.newInstance(String.class, length);
		int offset = 0;
		for (String[] array : arrays) {
			int arrayLength = array.length;
			System.arraycopy(array, 0, result, offset, arrayLength);
			offset += arrayLength;
		}
		return result;
	}

}
