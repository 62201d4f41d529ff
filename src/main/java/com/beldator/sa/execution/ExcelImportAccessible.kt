/*
 * Lets the user match the columns of a chosen spreadsheet or CSV file to a fixed list of field
 * labels. It then imports the data rows as master items, or as multi-address records with packets.
 * onCreate builds an ExcelImportHelper from the intent's Uri and import type. populateView runs
 * buildHeaders on an IO coroutine and, when it completes, hands the sheet names and per-sheet
 * header maps to the UI. Picking a sheet builds an ExcelCellSelectorAdapter, whose label-to-column
 * mappings the FAB checks before importFile runs on IO. The helper answers through a callback
 * posted via mainThreadExecutor, and the activity returns that text with RESULT_OK.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.util.set
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.beldator.sa.execution.adapter.ViewHolders.MyRecyclerviewScrollListener
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.model.viewmodel.InventoryViewModel
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.isNumber
import com.walnutlabs.android.ProgressHUD
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.apache.poi.hssf.usermodel.HSSFDateUtil
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellValue
import org.apache.poi.ss.usermodel.FormulaEvaluator
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.util.CellReference
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Needs an intent that carries a data Uri, because onCreate dereferences it with !!. It also reads
 * the IMPORT_TYPE extra and, for address imports, MULTI_ADDRESS_JOB_ID. A missing job id reaches
 * the helper as -1, and the import then ends with an error message.
 */
class ExcelImportAccessible : AppCompatActivity() {
    companion object {
        /**
         * Labels that must be mapped before an article import. The adapter colours them, and
         * importExcel rejects a mapping in which any of them is present but still at -1. They are
         * matched by exact string equality against the entries of the header arrays from
         * ExcelUtilForXlsx.
         */
        val ITEMS_REQUIRED_FIELDS = listOf("Name", "Volume")
        /**
         * Plays the same role for address imports. getMandatoryFields returns this list for every
         * import type other than IMPORT_ARTICLE.
         */
        val ADDRESS_REQUIRED_FIELD = listOf("Name", "Address")
    }

    private lateinit var sheetSpinner: AppCompatSpinner
    private lateinit var cellContainer: RecyclerView
    private lateinit var text2: AppCompatTextView
    private lateinit var importFab: ExtendedFloatingActionButton
    private lateinit var importHelper: ExcelImportHelper
    private var importMenu: MenuItem? = null
    private lateinit var viewModel: InventoryViewModel
    var progressDialog: ProgressHUD? = null
    /**
     * Read from the IMPORT_TYPE extra, and -1 when the extra is absent. getHeaders and
     * getMandatoryFields treat -1 like an address import.
     */
    private var importType = -1
    /**
     * Both lists are replaced by the helper's own instances once buildHeaders finishes.
     * headersList[i] maps column index to header text for sheets[i]. A CSV file leaves sheets
     * empty and puts a single entry in headersList.
     */
    private var sheets = ArrayList<String>()
    private var headersList = ArrayList<HashMap<Int, String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.excel_import_accessible)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.excel_import_assistant)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The view model is used only for its coroutine scope, which runs both the header loading
        // and the import.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(InventoryViewModel::class.java)
        sheetSpinner = findViewById(R.id.sheetSpinner)
        // Each selection discards the current mappings and builds a fresh adapter for that sheet.
        // This listener also produces the first list once populateSheets gives the spinner its
        // adapter.
        sheetSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                populateList(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        text2 = findViewById(R.id.text2)
        cellContainer = findViewById(R.id.cellsListView)
        cellContainer.layoutManager = LinearLayoutManager(this)
        importFab = findViewById(R.id.importExcel)
        importFab.setOnClickListener {
            importExcel()
        }
        cellContainer.addOnScrollListener(MyRecyclerviewScrollListener(null, null, importFab))
        // The helper is created here but reads nothing until populateView starts buildHeaders.
        importType = intent.getIntExtra(ExcelImportHelper.IMPORT_TYPE, -1)
        importHelper = ExcelImportHelper(this, importType, intent.data!!)

        populateView()

    }

    /**
     * Takes the adapter's label-to-column mapping and accepts it only when two things hold: every
     * mandatory label found in it points at a column (index 0 or more), and there is one mapping
     * entry per label. Any failed check, or having no adapter yet, falls through to the
     * please_map_cells message.
     */
    private fun importExcel() {
        if (cellContainer.adapter is ExcelCellSelectorAdapter) {
            val expectedResult = ((cellContainer.adapter) as? ExcelCellSelectorAdapter)?.getMappings()
            val header = ((cellContainer.adapter) as? ExcelCellSelectorAdapter)?.getHeader()?.let {
                ArrayList(it)
            } ?: ArrayList()
            val mandatoryList =
                ((cellContainer.adapter) as? ExcelCellSelectorAdapter)?.getMandatoryList()
            if (expectedResult != null && mandatoryList != null) {
                var childrenOK = true
                // Once childrenOK turns false it stays false. For example, a Volume label still at
                // -1 fails the check however many other labels are mapped.
                for (it in expectedResult.keys) {
                    if (childrenOK && mandatoryList.contains(it)) {
                        val i = expectedResult[it] ?: -1
                        if (i < 0) {
                            childrenOK = false
                        }
                    }
                }
                // The size check compares the label list with the mapping's keys. Duplicate labels
                // collapse into one key and make it fail; eight distinct labels give eight mapper
                // entries and pass.
                if (childrenOK && header.size == expectedResult.size) {
                    progressDialog = ProgressHUD.show(
                        this, getString(R.string.please_wait), false, false, null
                    )
                    progressDialog?.show()
                    // The import runs off the main thread in the view model's scope. The selected
                    // sheet index is read when the coroutine starts, and the CSV import paths
                    // ignore it.
                    viewModel.viewModelScope.launch(
                        context = Dispatchers.IO
                    ) {
                        // The job id extra defaults to -1, which importMultiAddress answers with
                        // an error message instead of importing. Article imports do not use it.
                        importHelper.importFile(
                            expectedResult,
                            header,
                            sheetSpinner.selectedItemPosition,
                            intent.getLongExtra(ExcelImportHelper.MULTI_ADDRESS_JOB_ID, -1L),
                            { msg ->
                                progressDialog?.dismiss()
                                // The helper posts this callback through mainThreadExecutor. The
                                // summary text reaches the caller under IMPORTED_MESSAGES.
                                setResult(
                                    Activity.RESULT_OK,
                                    Intent().putExtra(ExcelImportHelper.IMPORTED_MESSAGES, msg)
                                )
                                finish()
                            },
                        )
                    }
                    // Returning here skips the please_map_cells message that every rejected
                    // attempt ends with.
                    return
                }
            }
        }
        Utils.showMsg(this, R.string.please_map_cells)
    }

    /**
     * The Up button closes the screen without setting a result, and super still handles the item
     * afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses the mandatory labels to match the label array from getHeaders, so that colouring and
     * validation refer to the same names.
     */
    private fun getMandatoryFields(): List<String> {
        return if (importType == ExcelImportHelper.IMPORT_ARTICLE) {
            ITEMS_REQUIRED_FIELDS
        } else {
            ADDRESS_REQUIRED_FIELD
        }
    }

    /**
     * Chooses the label array the adapter shows. The import methods read positions in this array
     * by fixed index, so its order decides which mapped column feeds which field.
     */
    private fun getHeaders(): Array<String> {
        return if (importType == ExcelImportHelper.IMPORT_ARTICLE) {
            ExcelUtilForXlsx.MASTER_ITEM_HEADER
        } else {
            ExcelUtilForXlsx.MULTI_ADDRESS_HEADER
        }
    }

    /**
     * Shows a blocking progress dialog while buildHeaders opens and parses the file on an IO
     * coroutine.
     */
    private fun populateView() {
        progressDialog = ProgressHUD.show(
            this, getString(R.string.please_wait),
            false, false, null
        )
        progressDialog?.show()
        viewModel.viewModelScope.launch(
            context = Dispatchers.IO
        ) {
            importHelper.buildHeaders()
        }.invokeOnCompletion {
            // The completion handler runs whether buildHeaders returns or throws, and it may run
            // on a worker thread. That is why it goes through runOnUiThread before touching views
            // and fields.
            this@ExcelImportAccessible.runOnUiThread {
                // These assignments share the helper's lists rather than copying them.
                sheets = importHelper.sheets
                headersList = importHelper.headersList
                progressDialog?.dismiss()
                populateSheets()
            }
        }
    }

    private fun populateSheets() {
        // An empty sheet list means one of three things: a CSV file, a workbook with no sheets, or
        // a file that could not be opened. No spinner selection will fire in that case, so
        // populateList(0) is called directly.
        if (sheets.size > 0) {
            sheetSpinner.adapter = ArrayAdapter(
                this@ExcelImportAccessible,
                R.layout.support_simple_spinner_dropdown_item,
                ArrayList(sheets)
            )
        } else {
            sheetSpinner.visibility = View.GONE
            text2.visibility = View.GONE
            populateList(0)
        }


    }

    private fun populateList(sheetPos: Int) {
        // Only a sheet whose header row produced at least one column gets an adapter. Otherwise
        // the list is hidden and header_row_empty is shown, for example for a sheet whose first
        // row is empty.
        if (sheetPos < headersList.size && headersList[sheetPos].size > 0) {
            val adapter = ExcelCellSelectorAdapter(
                this@ExcelImportAccessible,
                getHeaders().toList(),
                getMandatoryFields(),
                headersList[sheetPos]
            )
            cellContainer.visibility = View.VISIBLE
            cellContainer.adapter = adapter
            importMenu?.isVisible = true
        } else {
            importMenu?.isVisible = false
            cellContainer.visibility = View.GONE
            Utils.showMsg(this@ExcelImportAccessible, R.string.header_row_empty)
        }

    }

    /**
     * Shows one row per target label, each with a spinner listing the sheet's unclaimed header
     * columns. list holds the labels, requiredList the mandatory ones, and map links each column
     * index to its header text. mapper (label to column, or -1) and sparseBooleanArray (column
     * claimed or not) are the shared state that binding, selection and clearing keep in step.
     */
    class ExcelCellSelectorAdapter(
        private val context: Context,
        private val list: List<String>,
        private val requiredList: List<String>,
        private var map: HashMap<Int, String>,
    ) :
        RecyclerView.Adapter<ExcelCellSelectorAdapter.ViewHolder>(),
        AdapterView.OnItemSelectedListener, View.OnClickListener {
        /**
         * Keyed by sheet column index. True means some label already uses that column, so the
         * other rows leave it out of their spinners.
         */
        private val sparseBooleanArray = SparseBooleanArray()
        private val selectString = context.getString(R.string.select)
        /**
         * Maps each label to its chosen column index, or -1 while unmapped. getMappings hands this
         * same map to the import.
         */
        private val mapper = HashMap<String, Int>()
        private val primaryColor =
            MaterialColors.getColor(context, R.attr.colorPrimary, Color.BLACK)
        private val textColor =
            MaterialColors.getColor(context, R.attr.primaryTextColor, Color.BLACK)

        /**
         * Mappings are computed when the adapter is created, so each new per-sheet adapter starts
         * from a fresh automatic match.
         */
        init {
            init()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.excel_import_container_item, parent, false)
            return ViewHolder(v)
        }

        /**
         * One row per label, however many columns the sheet has.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Auto-maps only when the sheet's header texts equal the labels one for one, ignoring case
         * and in the order map.values yields them. In that case label i gets column i and every
         * column is claimed; otherwise every label starts at -1. For example, labels [A, B] with
         * header {0: "a", 1: "b"} give A→0 and B→1.
         */
        private fun init() {
            sparseBooleanArray.clear()
            mapper.clear()
            val values = map.values
            val excelInCorrectFormat = isExcelInCorrectFormat(list, values.toMutableList())
            list.forEachIndexed { index, element ->
                if (excelInCorrectFormat) {
                    mapper[element] = index
                    sparseBooleanArray[index] = true
                } else {
                    mapper[element] = -1
                }
            }
        }

        private fun isExcelInCorrectFormat(
            dataList: List<String>,
            sheetHeaderColumn: List<String>
        ): Boolean {
            // Lists of different sizes never match, while two empty lists do.
            if (dataList.size != sheetHeaderColumn.size) return false
            return if (dataList.isNotEmpty()) {
                var result = true
                var i = 0
                // Stops at the first label that differs from the header text at the same position.
                while (i < dataList.size && result) {
                    result = dataList[i].equals(sheetHeaderColumn[i], ignoreCase = true)
                    i++
                }
                return result
            } else {
                true
            }
        }

        fun getMandatoryList(): List<String> {
            return requiredList
        }

        fun getHeader(): List<String> {
            return list
        }

        /**
         * Returns the live map, not a copy.
         */
        fun getMappings(): HashMap<String, Int> {
            return mapper
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: AppCompatTextView = itemView.findViewById(R.id.text1)
            val spinner1: AppCompatSpinner = itemView.findViewById(R.id.spinner1)
            val clear: AppCompatImageView = itemView.findViewById(R.id.clear)
        }

        /**
         * Mandatory labels are drawn in the primary colour and the rest in the normal text colour.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.textView.text = list[position]
            if (requiredList.contains(list[position])) {

                holder.textView.setTextColor(primaryColor)

            } else {
                holder.textView.setTextColor(textColor)
            }

            val label = ArrayList<String>()
            // The tags carry the row position, so that onItemSelected and onClick can find the
            // label from the view alone.
            holder.spinner1.tag = position
            val columnIndex = mapper[list[position]] ?: -1
            // A mapped row shows only its own header text, with the spinner disabled and the clear
            // icon visible, so the user must clear it before choosing another column. An unmapped
            // row offers the select placeholder at position 0, followed by every column not yet
            // claimed.
            if (columnIndex > -1 && sparseBooleanArray[columnIndex]) {
                holder.clear.visibility = View.VISIBLE
                holder.clear.tag = position
                holder.spinner1.isEnabled = false
                label.add(map.getValue(columnIndex))
            } else {
                holder.clear.visibility = View.INVISIBLE
                holder.clear.tag = position
                holder.spinner1.isEnabled = true
                label.add(selectString)
                map.keys.forEach {
                    if (!sparseBooleanArray[it]) {
                        label.add(map.getValue(it))
                    }
                }
            }

            holder.clear.setOnClickListener(this)
            // Detaching the listener before replacing the adapter keeps this rebind from counting
            // as a user choice. After it is reattached, a reported selection at position 0 is the
            // placeholder and is ignored.
            holder.spinner1.onItemSelectedListener = null
            holder.spinner1.adapter = ArrayAdapter(
                context,
                R.layout.support_simple_spinner_dropdown_item,
                label
            )
            holder.spinner1.onItemSelectedListener = this
        }

        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Position 0 is the select placeholder, so only real picks are handled.
            val i = parent?.tag?.toString()?.toInt() ?: -1
            if (i > -1 && position > 0) {
                // The chosen column is found by its header text. If several columns share that
                // text, the last one iterated wins; two columns both titled Qty resolve to
                // whichever comes last in map's iteration.
                val filteredMap = LinkedHashMap<Int, String>()
                for ((key, value) in map) {
                    if (value == parent?.adapter?.getItem(position)) {
                        filteredMap[key] = value
                    }
                }
                val keys = filteredMap.keys
                if (keys.isNotEmpty()) {
                    // Claims the column, records it for this row, and rebinds every row, which
                    // removes the column from the other spinners.
                    sparseBooleanArray[keys.last()] = true
                    mapper[list[i]] = keys.last()
                    notifyItemRangeChanged(0, itemCount)
                }
            }
        }

        /**
         * Clearing releases the row's column for the other rows and sets its mapping back to -1.
         * Rebinding all rows then makes the column reappear in their spinners.
         */
        override fun onClick(v: View?) {
            if (v?.id == R.id.clear) {
                val i = v.tag?.toString()?.toInt() ?: -1
                if (i > -1) {
                    val columnIndex = mapper[list[i]] ?: -1
                    if (columnIndex >= 0) {
                        sparseBooleanArray[columnIndex] = false
                    }
                    mapper[list[i]] = -1
                    notifyItemRangeChanged(0, itemCount)
                }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    /**
     * Holds the per-file state shared by two phases. buildHeaders reads sheet names and header
     * rows into sheets and headersList; importFile later reopens the same Uri and reads the data
     * rows. init must run before either phase because it sets importFileType from the MIME type or
     * the file name.
     */
    class ExcelImportHelper(
        val context: Context, private val importType: Int, private val uri: Uri
    ) {
        companion object {
            /**
             * Import kinds passed in the IMPORT_TYPE extra, on which importFile dispatches.
             */
            const val IMPORT_ARTICLE = 1
            const val IMPORT_MULTIADDRESS = 2

            /**
             * File kinds chosen by init. IMPORT_FILE_TYPE_EXCEL is also the value left in place
             * when init matches nothing, so such a file is read as xlsx.
             */
            const val IMPORT_FILE_TYPE_EXCEL = 1
            const val IMPORT_FILE_TYPE_EXCEL_OLD = 2

            const val IMPORT_FILE_TYPE_CSV = 3

            /**
             * Keys for the intent extras this screen reads and for the message it returns.
             */
            const val IMPORT_TYPE = "import_type"
            const val MULTI_ADDRESS_JOB_ID = "job_id"
            const val EXCEL_ASSISTANT_ACTIVITY_RESULT = 1
            const val IMPORTED_MESSAGES = "imported_msgs"

        }

        /**
         * Each phase opens a fresh stream from the Uri into this field and closes it at the end,
         * ignoring errors on close.
         */
        private var inputStream: InputStream? = null
        private var workBook: jxl.Workbook? = null
        private var xssfWorkbook: XSSFWorkbook? = null
        private var mimeType = ""
        private var importFileType = IMPORT_FILE_TYPE_EXCEL
        private var csvParser: CSVParser? = null
        /**
         * Filled by buildHeaders index for index, so headersList[i] belongs to sheets[i]. The
         * exception is CSV, where sheets stays empty and headersList holds one map.
         */
        val sheets = ArrayList<String>()
        val headersList = ArrayList<HashMap<Int, String>>()

        /**
         * Opens the file and, for each sheet, records its name and a map from column index to the
         * trimmed header text of the first row. A blank header cell gets the no_column_name text
         * plus its column letters, so an empty third cell becomes that text followed by " C".
         */
        fun buildHeaders() {
            init()
            if (openFile(uri)) {
                when (importFileType) {
                    IMPORT_FILE_TYPE_CSV -> {
                        // The first CSV record becomes the header. Its headerMap (name to index)
                        // is inverted into index to name, giving it the same shape as the workbook
                        // maps.
                        csvParser = CSVParser(
                            inputStream!!.bufferedReader(),
                            CSVFormat.DEFAULT.withTrim().withSkipHeaderRecord()
                                .withFirstRecordAsHeader()
                        )
                        sheets.clear()
                        headersList.clear()
                        headersList.add(hashMapOf<Int, String>().apply {
                            csvParser?.headerMap?.onEach {
                                this[it.value] = it.key
                            }
                        })
                    }

                    IMPORT_FILE_TYPE_EXCEL_OLD -> {
                        // jxl reads the older binary format. Header keys here are positions in the
                        // first row's cell array.
                        workBook = jxl.Workbook.getWorkbook(inputStream)
                        sheets.clear()
                        headersList.clear()
                        workBook?.run {
                            // A workbook with no sheets leaves both lists empty.
                            when (val sheetCount = numberOfSheets) {
                                0 -> {}
                                else -> {
                                    for (i in 0 until sheetCount) {
                                        this@ExcelImportHelper.sheets.add(getSheet(i).name)
                                        val header = HashMap<Int, String>()
                                        if (getSheet(i).rows > 0) {
                                            getSheet(i).getRow(0).withIndex().forEach {
                                                val contents = it.value
                                                    .contents
                                                    .trim()
                                                    .ifBlank {
                                                        // convertNumToColString is zero-based, so index 2
                                                        // gives "C". The underscore form is used only if it
                                                        // returns null.
                                                        context.getString(R.string.no_column_name) + " " +
                                                                (CellReference.convertNumToColString(
                                                                    it.value.column
                                                                )
                                                                    ?: ("_" + it.index.toString()))
                                                    }
                                                header[it.index] = contents
                                            }
                                        }
                                        headersList.add(header)
                                    }
                                }
                            }
                        }
                    }

                    IMPORT_FILE_TYPE_EXCEL -> {
                        // POI reads xlsx, and its evaluator lets formula cells in the header row
                        // contribute their computed text.
                        xssfWorkbook = XSSFWorkbook(inputStream)
                        val formulaEvaluator = xssfWorkbook?.creationHelper?.createFormulaEvaluator()
                        sheets.clear()
                        headersList.clear()
                        xssfWorkbook?.run {
                            when (val sheetCount = numberOfSheets) {
                                0 -> {}
                                else -> {
                                    for (i in 0 until sheetCount) {
                                        sheets.add(getSheetName(i))
                                        val header = HashMap<Int, String>()
                                        val headerRow = getSheetAt(i).getRow(0)
                                        // A sheet with no first row gets an empty map, which
                                        // populateList later rejects.
                                        if (headerRow != null) {
                                            headerRow.withIndex().forEach {
                                                val contents = getCellAsString(
                                                    headerRow, it.value.columnIndex, formulaEvaluator!!
                                                ).trim().ifBlank {
                                                    context.getString(R.string.no_column_name) + " " +
                                                            (CellReference.convertNumToColString(
                                                                it.value.columnIndex
                                                            )
                                                                ?: ("_" + it.index.toString()))
                                                }
                                                // Keys are the cell's real column index rather than
                                                // its position in the iteration, because POI
                                                // iterates only over cells that exist. A header with
                                                // cells only in columns A and C yields keys 0 and 2.
                                                header[it.value.columnIndex] = contents
                                            }
                                        }
                                        headersList.add(header)
                                    }
                                }
                            }
                        }


                    }
                }
                // The stream is closed here, and the import phase opens its own.
                try {
                    inputStream?.close()
                } catch (ignored: Exception) {
                }
            } else {
                // Reached only when openFile returned false after a FileNotFoundException. The
                // message goes through mainThreadExecutor because buildHeaders runs on an IO
                // coroutine.
                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        Utils.showMsg(context as AppCompatActivity, R.string.file_do_not_exist)
                    }
            }
        }

        /**
         * Returns true once openInputStream returns without a FileNotFoundException. Other
         * exceptions propagate to the caller.
         */
        private fun openFile(uri: Uri): Boolean {

            try {
                inputStream = context.contentResolver.openInputStream(
                    uri
                )
                return true

            } catch (e: FileNotFoundException) {
                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        Utils.showMsg(context as AppCompatActivity, R.string.file_do_not_exist)
                    }

            }
            return false
        }


        /**
         * Classifies the file by MIME type or path suffix, checking CSV first, then xlsx, then
         * xls. The MIME tests for the workbook types are exact and case-sensitive, while the
         * suffix tests ignore case. uri.path is dereferenced with !! whenever the MIME test does
         * not already match.
         */
        private fun init() {
            mimeType = Utils.getMimeType(context.applicationContext, uri) ?: ""
            if (Utils.isCSVType(mimeType) || uri.path!!.endsWith("csv", ignoreCase = true)) {
                importFileType = IMPORT_FILE_TYPE_CSV
            } else if (mimeType.equals(
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    ignoreCase = false
                ) || uri.path!!.endsWith("xlsx", ignoreCase = true)
            ) {
                importFileType = IMPORT_FILE_TYPE_EXCEL
            } else if (mimeType.equals(
                    "application/vnd.ms-excel",
                    ignoreCase = false
                ) || uri.path!!.endsWith("xls", ignoreCase = true)
            ) {
                importFileType = IMPORT_FILE_TYPE_EXCEL_OLD
            }

        }

        /**
         * Re-runs init so that importFileType reflects the Uri, then dispatches on importType.
         * mapping is the adapter's label-to-column map, and header is its label list, whose
         * positions the import methods read by fixed index.
         */
        fun importFile(
            mapping: HashMap<String, Int>,
            header: ArrayList<String>,
            sheetPos: Int,
            jobId: Long = -1L,
            callback: (String) -> Unit
        ) {
            init()
            when (importType) {
                IMPORT_ARTICLE -> {
                    importArticle(mapping, header, sheetPos, callback)
                }

                IMPORT_MULTIADDRESS -> importMultiAddress(mapping, header, sheetPos, jobId, callback)
            }
        }

        /**
         * Creates one MultiAddress per data row, plus packets from its packets column. Rows are
         * read from index 1 because row 0 is the header. A row is skipped when its name is blank
         * or a number, or its address is blank, and an exception in one row drops only that row.
         */
        private fun importMultiAddress(
            mapping: HashMap<String, Int>,
            header: ArrayList<String>,
            sheetPos: Int,
            jobId: Long,
            callback: (String) -> Unit
        ) {
            // A job id of -1 or less ends the import with an error message before any file is
            // opened.
            if (jobId <= -1L) {
                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        callback.invoke(
                            ImportMessage(
                                "Invalid job ID",
                                IMPORT_MULTIADDRESS
                            ).getString(context)
                        )
                    }
                return
            }

            // buildHeaders closed its stream, so the Uri is opened again here.
            try {
                inputStream = context.contentResolver.openInputStream(
                    uri
                )


            } catch (e: FileNotFoundException) {

                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        callback.invoke(
                            ImportMessage(
                                "Failed to open file",
                                IMPORT_MULTIADDRESS
                            ).getString(context)
                        )
                    }
                return


            }
            val app = context.applicationContext as SurveyApp
            var imported = 0
            var msg: String = when (importFileType) {
                IMPORT_FILE_TYPE_EXCEL -> {
                    xssfWorkbook = XSSFWorkbook(inputStream)

                    val sheet = xssfWorkbook!!.getSheetAt(sheetPos)
                    val formulaEvaluator = xssfWorkbook?.creationHelper?.createFormulaEvaluator()
                    // lastRowNum is zero-based, so adding one makes the loop reach the last row.
                    // Rows that do not exist are skipped.
                    val rowNum = sheet.lastRowNum + 1
                    for (i in 1 until rowNum) {

                        try {
                            val row = sheet.getRow(i) ?: continue
                            val multiAddress = MultiAddress()

                            // Field values come from the columns mapped for fixed positions in
                            // header. An unmapped label passes -1, and getCellAsString returns an
                            // empty string whenever its lookup throws or finds nothing.
                            multiAddress.name = getCellAsString(
                                row, mapping[header[1]] ?: -1, formulaEvaluator!!
                            ).trim()
                            if (multiAddress.name.isNullOrBlank()) continue
                            // A name that isNumber accepts is not treated as a name, and the row
                            // is skipped.
                            if (isNumber(multiAddress.name ?: "")) continue

                            multiAddress.phone = getCellAsString(
                                row, mapping[header[2]] ?: -1, formulaEvaluator
                            ).trim()

                            multiAddress.email = getCellAsString(
                                row, mapping[header[3]] ?: -1, formulaEvaluator
                            ).trim()

                            multiAddress.address = getCellAsString(
                                row, mapping[header[4]] ?: -1, formulaEvaluator
                            ).trim()
                            if (multiAddress.address.isNullOrBlank()) continue

                            // A pin that does not parse as a Long becomes null, for example "12
                            // 34" because of the space.
                            multiAddress.pin = getCellAsString(
                                row, mapping[header[5]] ?: -1, formulaEvaluator
                            ).toLongOrNull()

                            multiAddress.packets = getCellAsString(
                                row, mapping[header[6]] ?: -1, formulaEvaluator
                            )
                            multiAddress.jobId = jobId
                            val desc = getCellAsString(
                                row, mapping[header[7]] ?: -1, formulaEvaluator
                            )
                            // The address is saved before its packets because the packets need the
                            // id that createMultiAddress returns.
                            val addressId = app.mmultiAddressDataSource.createMultiAddress(multiAddress)
                            // Only rows with a non-empty packets value count toward imported, so
                            // rows saved without packets are not counted.
                            if (!multiAddress.packets.isNullOrEmpty()) {
                                createPacketForMultiAddress(
                                    app,
                                    jobId,
                                    multiAddress.packets ?: "",
                                    addressId,
                                    desc
                                )
                                imported++
                            }

                        } catch (ignored: Exception) {
                        }
                    }
                    context.getString(R.string.added)
                }

                IMPORT_FILE_TYPE_EXCEL_OLD -> {
                    // jxl's getCell takes the column first and the row second. contents is the
                    // cell's displayed text and, unlike in the xlsx path, is not trimmed.
                    workBook = jxl.Workbook.getWorkbook(inputStream)

                    val sheet = workBook?.getSheet(sheetPos)
                    val rowNum = sheet?.rows ?: 0
                    // rows is a count, so indices 1 to rows-1 are the data rows. A missing sheet
                    // gives 0 and no iterations.
                    for (i in 1 until rowNum) {
                        try {

                            val multiAddress = MultiAddress()

                            // The expression parses as (mapping[...] ?: -1) > -1, so only mapped
                            // columns are read. Unmapped fields become empty, or null in the case
                            // of pin.
                            multiAddress.name = if (mapping[header[1]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[1]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }
                            if (multiAddress.name.isNullOrBlank()) continue
                            if (isNumber(multiAddress.name ?: "")) continue

                            multiAddress.phone = if (mapping[header[2]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[2]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }

                            multiAddress.email = if (mapping[header[3]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[3]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }

                            multiAddress.address = if (mapping[header[4]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[4]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }
                            if (multiAddress.address.isNullOrBlank()) continue

                            multiAddress.pin = if (mapping[header[5]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[5]] ?: -1, i)?.contents
                                    ?.toLongOrNull()
                            } else {
                                null
                            }

                            multiAddress.packets = if (mapping[header[6]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[6]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }
                            multiAddress.jobId = jobId
                            val desc = if (mapping[header[7]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[7]] ?: -1, i)?.contents ?: ""
                            } else {
                                ""
                            }
                            val addressId = app.mmultiAddressDataSource.createMultiAddress(multiAddress)
                            if (!multiAddress.packets.isNullOrEmpty()) {
                                createPacketForMultiAddress(
                                    app,
                                    jobId,
                                    multiAddress.packets ?: "",
                                    addressId,
                                    desc
                                )
                                imported++
                            }

                        } catch (ignored: Exception) {
                        }
                    }
                    context.getString(R.string.added)
                }

                IMPORT_FILE_TYPE_CSV -> {
                    // The parser takes the label list as its header names and skips the file's own
                    // first line. Values are still read by the mapped column index, so these names
                    // play no part in lookup.
                    csvParser = CSVParser(
                        inputStream!!.bufferedReader(),
                        CSVFormat.DEFAULT
                            .withHeader(*header.toTypedArray())
                            .withSkipHeaderRecord()
                            .withIgnoreHeaderCase()
                            .withTrim()
                    )
                    csvParser!!.onEach {
                        try {
                            val multiAddress = MultiAddress()

                            multiAddress.name = if (mapping[header[1]] ?: -1 > -1) {
                                it.get(mapping[header[1]] ?: -1)
                            } else {
                                ""
                            }
                            // return@onEach acts as continue inside the lambda and skips just this
                            // record.
                            if (multiAddress.name.isNullOrBlank()) return@onEach
                            if (isNumber(multiAddress.name ?: "")) return@onEach

                            multiAddress.phone = if (mapping[header[2]] ?: -1 > -1) {
                                it.get(mapping[header[2]] ?: -1)
                            } else {
                                ""
                            }

                            multiAddress.email = if (mapping[header[3]] ?: -1 > -1) {
                                it.get(mapping[header[3]] ?: -1)
                            } else {
                                ""
                            }

                            multiAddress.address = if (mapping[header[4]] ?: -1 > -1) {
                                it.get(mapping[header[4]] ?: -1)
                            } else {
                                ""
                            }
                            if (multiAddress.address.isNullOrBlank()) return@onEach

                            multiAddress.pin = if (mapping[header[5]] ?: -1 > -1) {
                                (it.get(mapping[header[5]] ?: -1))
                                    .toLongOrNull()
                            } else {
                                null
                            }

                            multiAddress.packets = if (mapping[header[6]] ?: -1 > -1) {
                                it.get(mapping[header[6]] ?: -1)
                            } else {
                                ""
                            }
                            multiAddress.jobId = jobId
                            val desc = if (mapping[header[7]] ?: -1 > -1) {
                                it.get(mapping[header[7]] ?: -1)
                            } else {
                                ""
                            }
                            val addressId = app.mmultiAddressDataSource.createMultiAddress(multiAddress)
                            if (!multiAddress.packets.isNullOrEmpty()) {
                                createPacketForMultiAddress(
                                    app,
                                    jobId,
                                    multiAddress.packets ?: "",
                                    addressId,
                                    desc = desc
                                )
                                imported++
                            }

                        } catch (ignored: Exception) {
                        }
                    }
                    context.getString(R.string.added)
                }

                else -> {
                    DefaultExecutorSupplier.getInstance()
                        .mainThreadExecutor.execute {
                            callback.invoke(
                                ImportMessage(
                                    "Unsupported file",
                                    IMPORT_MULTIADDRESS
                                ).getString(context)
                            )
                        }
                    return
                }
            }
            try {
                inputStream?.close()
            } catch (ignored: Exception) {
            }

            // The summary is the word Imported and the count, then a line separator, a space and
            // the R.string.added text. With 3 counted rows it starts "Imported 3".
            DefaultExecutorSupplier.getInstance()
                .mainThreadExecutor.execute {
                    callback.invoke(
                        "Imported".let {
                            val str = """
                        %s %d
                        """.trimIndent()
                            val d = """
                        %n %s
                        """.trimIndent()
                            String.format(str, it, imported) + d.format(msg)
                        }
                    )
                }

        }

        /**
         * Creates one packet per comma-separated piece of packetsString, each with a fixed set of
         * defaults, plus an insurance record for every packet. The packet type follows the remote
         * key of the job enquiry's goods type. With no job or no goods type, the lookup uses an
         * empty string.
         */
        private fun createPacketForMultiAddress(
            surveyApp: SurveyApp,
            jobId: Long,
            packetsString: String,
            multiAddressId: Long,
            desc: String
        ) {
            val dataSource = surveyApp.mGoodsTypeDataSource
            val goodsType = surveyApp.mJobDataSource.getJob(jobId)?.jobEnquiry?.goods_type ?: ""
            val goodsTypeRemoteKey = dataSource.getGoodsTypeRemoteKeyInt(goodsType)
            var packetType = 1
            // Goods types 4 and 5 get a packet type of their own and no packing type
            val packetingType: String? = when (goodsTypeRemoteKey) {
                4 -> {
                    packetType = 4
                    null
                }

                5 -> {
                    packetType = 5
                    null
                }

                else -> "Normal"
            }
            // Pieces are trimmed and numbered from 1. split keeps empty pieces, so "A,,B" gives
            // three packets labelled "A", "" and "B", with labelNo 1, 2 and 3.
            packetsString.split(',').onEachIndexed { index, s ->
                run {
                    val packet = Packet()
                    packet.multiAddressId = multiAddressId
                    packet.jobId = jobId
                    packet.label = s.trim()
                    packet.labelNo = index + 1
                    packet.packetType = packetType
                    packet.netVolUnit = 3
                    packet.wtUnit = 14
                    packet.packingType = packetingType
                    packet.packedBy = ""
                    packet.description = desc
                    packet.originConditionCode = ""
                    packet.destConditionCode = ""
                    packet.density = 6.5f
                    packet.quantity = 1
                    packet.isFromMobile = 1
                    packet.isFromApp = 0
                    packet.remoteStatus = PacketStatus.Available.value
                    // The insurance record is created with the id that the packet insert returns.
                    val l = surveyApp.mPacketDataSource.create(packet)

                    surveyApp.mInsuranceFormDataSource.createInsurance(packet, l)
                }
            }
        }

        /**
         * Creates a MasterItem per data row unless its name already exists among the stored master
         * items, compared in lower case. Rows with a blank or numeric name are skipped without
         * being counted, while duplicates are counted in notImported.
         */
        private fun importArticle(
            mapping: HashMap<String, Int>,
            header: ArrayList<String>,
            sheetPos: Int,
            callback: (String) -> Unit
        ) {
            try {
                inputStream = context.contentResolver.openInputStream(
                    uri
                )

            } catch (e: FileNotFoundException) {

                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        callback.invoke(
                            ImportMessage("Failed to open file", IMPORT_ARTICLE).getString(context)
                        )
                    }
                return

            }
            val app = context.applicationContext as SurveyApp
            // Built once before the loop from the names already stored, so two rows carrying the
            // same new name are both created.
            val list = app.mMasterItemDataSource.getAllMasterItems()
                .map { it.name?.lowercase() ?: "" }
            var imported = 0
            var notImported = 0
            var isNotAllImported = false
            val msg = if (importFileType == IMPORT_FILE_TYPE_EXCEL) {
                xssfWorkbook = XSSFWorkbook(inputStream)

                val sheet = xssfWorkbook!!.getSheetAt(sheetPos)

                val formulaEvaluator = xssfWorkbook?.creationHelper?.createFormulaEvaluator()
                val rowNum = sheet.lastRowNum + 1

                for (i in 1 until rowNum) {
                    try {

                        val row = sheet.getRow(i) ?: continue

                        val masterItem = MasterItem()
                        // Name, quantity, volume, unit and description come from the columns
                        // mapped for header positions 0, 1, 2, 3 and 6.
                        val name = getCellAsString(row, mapping[header[0]] ?: -1, formulaEvaluator!!)
                            .trim()
                        if (name.isBlank()) continue
                        if (isNumber(name)) continue
                        masterItem.name = name
                        // Text that is not an integer gives a quantity of 0, for example "2.5" or
                        // the "" of an unmapped column.
                        masterItem.quantity =
                            getCellAsString(
                                row,
                                mapping[header[1]] ?: -1,
                                formulaEvaluator
                            ).toIntOrNull() ?: 0
                        masterItem.volume =
                            getCellAsString(
                                row,
                                mapping[header[2]] ?: -1,
                                formulaEvaluator
                            ).toFloatOrNull()
                                ?: 0f
                        val volUnit = getCellAsString(
                            row,
                            mapping[header[3]] ?: -1,
                            formulaEvaluator
                        ).trim()
                        // A unit is kept only if it equals the CFT or CBM text, ignoring case.
                        // Anything else, blank included, falls back to CFT.
                        if (volUnit.equals(context.getString(R.string.CFT), true) || volUnit.equals(
                                context.getString(
                                    R.string.CBM
                                ), true
                            )
                        ) {
                            masterItem.volume_unit = Utils.getVolUnitInt(context, volUnit)
                        } else {
                            masterItem.volume_unit =
                                Utils.getVolUnitInt( context,context.getString(R.string.CFT))
                        }
                        masterItem.description = getCellAsString(
                            row,
                            mapping[header[6]] ?: -1,
                            formulaEvaluator
                        )

                        // A duplicate sets isNotAllImported, which switches the final message to
                        // not_all_imported with the duplicate count in place of %d.
                        if (!list.contains(masterItem.name?.lowercase())) {
                            app.mMasterItemDataSource.createMasterItem(masterItem)
                            imported++
                        } else {
                            isNotAllImported = true
                            notImported++
                        }

                    } catch (ignored: Exception) {
                    }
                }
                // For example, 5 new rows and no duplicates give "5 " plus items_added. Any
                // duplicate replaces the whole text with not_all_imported, with "%d" set to the
                // number of duplicates.
                if (!isNotAllImported) {
                    "$imported ${context.getString(R.string.items_added)}"
                } else {
                    context.getString(R.string.not_all_imported)
                        .replace("%d", notImported.toString())
                }
            } else if (importFileType == IMPORT_FILE_TYPE_EXCEL_OLD) {
                // Same jxl reading as for addresses: column-first getCell and untrimmed contents.
                workBook = jxl.Workbook.getWorkbook(inputStream)

                val sheet = workBook?.getSheet(sheetPos)

                val rowNum = sheet?.rows ?: 0

                for (i in 1 until rowNum) {
                    try {

                        val masterItem = MasterItem()
                        val name = if (mapping[header[0]] ?: -1 > -1) {
                            sheet?.getCell(mapping[header[0]] ?: -1, i)?.contents ?: ""
                        } else {
                            ""
                        }
                        if (name.isBlank()) continue
                        if (isNumber(name)) continue
                        masterItem.name = name
                        // Unlike the xlsx and CSV paths, an unmapped quantity column gives 1 here,
                        // while a mapped but non-numeric cell gives 0.
                        masterItem.quantity =
                            if (mapping[header[1]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[1]] ?: -1, i)?.contents
                                    ?.toIntOrNull() ?: 0
                            } else {
                                1
                            }
                        masterItem.volume =
                            if (mapping[header[2]] ?: -1 > -1) {
                                sheet?.getCell(mapping[header[2]] ?: -1, i)?.contents
                                    ?.toFloatOrNull()
                                    ?: 0f
                            } else {
                                0f
                            }
                        val volUnit = if (mapping[header[3]] ?: -1 > -1) {
                            sheet?.getCell(mapping[header[3]] ?: -1, i)?.contents ?: ""
                        } else {
                            ""
                        }
                        if (volUnit.equals((context.getString(R.string.CFT)), true) || volUnit.equals(
                                context.getString(R.string.CBM), true
                            )
                        ) {
                            masterItem.volume_unit = Utils.getVolUnitInt(context,volUnit)
                        } else {
                            masterItem.volume_unit =
                                Utils.getVolUnitInt(context,context.getString(R.string.CFT))
                        }
                        masterItem.description = if (mapping[header[6]] ?: -1 > -1) {
                            sheet?.getCell(mapping[header[6]] ?: -1, i)?.contents ?: ""
                        } else {
                            ""
                        }

                        if (!list.contains(masterItem.name?.lowercase())) {
                            app.mMasterItemDataSource.createMasterItem(masterItem)
                            imported++
                        } else {
                            isNotAllImported = true
                            notImported++
                        }

                    } catch (ignored: Exception) {
                    }
                }
                if (!isNotAllImported) {
                    "$imported ${context.getString(R.string.items_added)}"
                } else {
                    context.getString(R.string.not_all_imported)
                        .replace("%d", notImported.toString())
                }
            } else if (importFileType == IMPORT_FILE_TYPE_CSV) {
                // As for addresses, the label list only names the parser's columns. Values are
                // read by mapped index, and the file's first line is skipped.
                csvParser =
                    CSVParser(inputStream!!.bufferedReader(), CSVFormat.DEFAULT
                        .withHeader(*header.toTypedArray())
                        .withSkipHeaderRecord()
                        .withIgnoreHeaderCase()
                        .withTrim())
                csvParser!!.onEach {
                    try {

                        val masterItem = MasterItem()
                        val name = if (mapping[header[0]] ?: -1 > -1) {
                            it.get(mapping[header[0]] ?: -1)
                        } else {
                            ""
                        }
                        if (name.isBlank()) return@onEach
                        if (isNumber(name)) return@onEach

                        masterItem.name = name
                        // An unmapped quantity column gives 0 in this path.
                        masterItem.quantity =
                            if (mapping[header[1]] ?: -1 > -1) {
                                it.get(mapping[header[1]] ?: -1).toIntOrNull() ?: 0
                            } else {
                                0
                            }
                        masterItem.volume =
                            if (mapping[header[2]] ?: -1 > -1) {
                                it.get(mapping[header[2]] ?: -1).toFloatOrNull()
                                    ?: 0f
                            } else {
                                0f
                            }
                        val volUnit = if (mapping[header[3]] ?: -1 > -1) {
                            it.get(mapping[header[3]] ?: -1)
                        } else {
                            ""
                        }
                        if (volUnit.equals(context.getString(R.string.CFT), true) || volUnit.equals(
                                context.getString(
                                    R.string.CBM
                                ), true
                            )
                        ) {
                            masterItem.volume_unit = Utils.getVolUnitInt(context,volUnit)
                        } else {
                            masterItem.volume_unit =
                                Utils.getVolUnitInt(context,context.getString(R.string.CFT))
                        }
                        masterItem.description = if (mapping[header[6]] ?: -1 > -1) {
                            it.get(mapping[header[6]] ?: -1)
                        } else {
                            ""
                        }

                        if (!list.contains(masterItem.name?.lowercase())) {
                            app.mMasterItemDataSource.createMasterItem(masterItem)
                            imported++
                        } else {
                            isNotAllImported = true
                            notImported++
                        }

                    } catch (ignored: Exception) {
                    }
                }
                if (!isNotAllImported) {
                    "$imported ${context.getString(R.string.items_added)}"
                } else {
                    context.getString(R.string.not_all_imported)
                        .replace("%d", notImported.toString())
                }
            } else {
                DefaultExecutorSupplier.getInstance()
                    .mainThreadExecutor.execute {
                        callback.invoke(
                            ImportMessage("Unsupported file", IMPORT_ARTICLE).getString(context)
                        )
                    }
                return
            }
            try {
                inputStream?.close()
            } catch (ignored: Exception) {
            }
            // The message is delivered through mainThreadExecutor after the stream is closed.
            DefaultExecutorSupplier.getInstance()
                .mainThreadExecutor.execute {
                    callback.invoke(
                        msg
                    )
                }

        }

        /**
         * Turns one cell into text by evaluating it, so a formula cell yields its result rather
         * than its formula. Booleans become "true" or "false", date-formatted numbers become
         * dd/MM/yy in the default locale, and strings pass through. Any other result type, a null
         * evaluation or an exception leaves the empty string.
         */
        private fun getCellAsString(row: Row, c: Int, formulaEvaluator: FormulaEvaluator): String {
            var value = ""
            try {
                val cell = row.getCell(c)
                val cellValue: CellValue = formulaEvaluator.evaluate(cell) ?: return value
                when (cellValue.cellType) {
                    Cell.CELL_TYPE_BOOLEAN -> value += cellValue.booleanValue
                    Cell.CELL_TYPE_NUMERIC -> {
                        val numericValue = cellValue.numberValue
                        // The date test looks at the cell's format, so 45000 in a date-formatted
                        // cell prints as a date while the same number elsewhere prints as "45000".
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            val dateValue = cellValue.numberValue
                            value += SimpleDateFormat(
                                "dd/MM/yy",
                                Locale.getDefault()
                            ).format(HSSFDateUtil.getJavaDate(dateValue))
                        } else {
                            // Whole numbers are appended without a fraction, so a cell holding 5
                            // comes back as "5" (quantities and pins parse as integers).
                            value += if (numericValue % 1.0 == 0.0) numericValue.toLong().toString() else numericValue.toString()
                        }
                    }
                    Cell.CELL_TYPE_STRING -> {
                        value += cellValue.stringValue
                    }
                }
            } catch (ignored: Exception) {
            }
            return value

        }

    }
}
