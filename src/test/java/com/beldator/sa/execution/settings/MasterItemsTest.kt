/*
 * Exercises the master items screen. Files in three formats are built here, imported through the
 * options menu and a file picker, checked in the list and the data source, then exported to a
 * workbook that is read back with Apache POI. Other tests add an item by hand and reopen it, and
 * send files with other column layouts through the ExcelImportAccessible assistant, which maps
 * fields to columns with spinners. Every dialog step goes through SettingsFixture, which acts on
 * the dialog shown last and idles the main looper.
 */
package com.beldator.sa.execution.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.ExcelImportAccessible
import org.robolectric.Robolectric
import android.widget.TextView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.settings.SettingsFixture.app
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.warehouses.WarehousesFixture
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Master items: import from .xlsx, .xls and .csv through the screen's menu, and export to .xlsx. */
@RunWith(RobolectricTestRunner::class)
class MasterItemsTest {

    /** The columns the import dialog's sample shows (Name ... Description). */
    private val HEADER = listOf("Name", "Quantity", "Volume", "Volume Unit", "Weight", "Weight Unit", "Description")

    /**
     * JUnit creates a new instance for each test, so each test gets its own temp directory;
     * nothing here deletes it.
     */
    private val dir: File = Files.createTempDirectory("import").toFile()

    /**
     * Built with Apache POI: a header row from HEADER and one Sofa row with quantity 2, volume
     * 12.5 in CFT and a description; the weight cells 4 and 5 are left out.
     */
    private fun xlsx(): File = File(dir, "items.xlsx").also { f ->
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Items")
            val head = sheet.createRow(0)
            HEADER.forEachIndexed { i, h -> head.createCell(i).setCellValue(h) }
            val row = sheet.createRow(1)
            row.createCell(0).setCellValue("Sofa")
            row.createCell(1).setCellValue(2.0)
            row.createCell(2).setCellValue(12.5)
            row.createCell(3).setCellValue("CFT")
            row.createCell(6).setCellValue("Three seats")
            f.outputStream().use { wb.write(it) }
        }
    }

    /**
     * Built with the JXL library, which writes the older .xls format; it holds a Table row with
     * quantity 1 and volume 8.
     */
    private fun xls(): File = File(dir, "items.xls").also { f ->
        val wb = jxl.Workbook.createWorkbook(f)
        val sheet = wb.createSheet("Items", 0)
        HEADER.forEachIndexed { i, h -> sheet.addCell(jxl.write.Label(i, 0, h)) }
        sheet.addCell(jxl.write.Label(0, 1, "Table"))
        sheet.addCell(jxl.write.Number(1, 1, 1.0))
        sheet.addCell(jxl.write.Number(2, 1, 8.0))
        sheet.addCell(jxl.write.Label(3, 1, "CFT"))
        sheet.addCell(jxl.write.Label(6, 1, "Oak"))
        // JXL writes the sheet contents on write() and releases the file on close(), so both calls
        // are needed, in this order.
        wb.write(); wb.close()
    }

    private fun csv(): File = File(dir, "items.csv").also {
        // Plain comma-separated text with the same header; the Weight and Weight Unit fields are
        // left empty.
        it.writeText("Name,Quantity,Volume,Volume Unit,Weight,Weight Unit,Description\nLamp,3,1.5,CFT,,,Floor lamp\n")
    }

    /** Menu > import > import > the file picker returns [file] > no assistant. */
    private fun import(home: HomeActivity, file: File) {
        SettingsFixture.menu(home, R.id.menuSettingsImportExcel)
        // Entry 0 of the list dialog is import; the positive button that follows starts the file
        // picker.
        SettingsFixture.pickItem(0)
        SettingsFixture.press(DialogInterface.BUTTON_POSITIVE)
        // The test checks that the started intent is an ACTION_GET_CONTENT request, then returns
        // the file's URI to the home activity, as the system picker would.
        val picker = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        SettingsFixture.idle()
        // The negative button declines the assistant offered after the file is read, so the file
        // is imported by its own header.
        SettingsFixture.press(DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * getView is called for each position with no recycled view, so rows are built without laying
     * out the ListView; the result maps each item name to its volume text.
     */
    private fun listed(list: ListView): Map<String, String> = (0 until list.adapter.count).associate {
        val row = list.adapter.getView(it, null, list)
        row.findViewById<TextView>(R.id.txtMasterItemName).text.toString() to
                row.findViewById<TextView>(R.id.txtMasterItemVolume).text.toString()
    }

    @Test
    fun importThreeFileKindsThenExportAndReadBack() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_items).requireView()
        val list = screen.findViewById<ListView>(R.id.listViewItems)
        // Each file is imported in turn, and waitFor polls until its item shows, because the
        // import runs in the background.
        for ((file, name) in listOf(xlsx() to "Sofa", xls() to "Table", csv() to "Lamp")) {
            import(home, file)
            SettingsFixture.waitFor { listed(list).containsKey(name) }
        }
        val shown = listed(list)
        // A volume shows with two decimals and the unit name, so 12.5 becomes 12.50 CFT.
        assertEquals("12.50 CFT", shown["Sofa"])
        assertEquals("8.00 CFT", shown["Table"])
        assertEquals("1.50 CFT", shown["Lamp"])
        // Quantities are read from the data source, because a list row shows only the name and the
        // volume.
        val items = app.mMasterItemDataSource.getAllMasterItems().associateBy { it.name }
        assertEquals(2, items["Sofa"]!!.quantity)
        assertEquals(1, items["Table"]!!.quantity)
        assertEquals(3, items["Lamp"]!!.quantity)

        // export: menu > export to excel; the workbook lands in the app's Excel folder
        val files = File(Utils.getFilename(app) + "Excel")
        SettingsFixture.menu(home, R.id.menuSettingsImportExcel)
        // The same menu item opens the import/export list dialog, and entry 1 is export.
        SettingsFixture.pickItem(1)
        val exported = SettingsFixture.exported(files, "MASTER_ITEMS_")
        SettingsFixture.idle() // its message names the file and offers the open action
        // The expected messages are the success text with the file's path, followed by OK.
        assertEquals(listOf(app.getString(R.string.save_success_message, exported.path), app.getString(R.string.ok)),
                WarehousesFixture.messages(home))
        XSSFWorkbook(exported).use { wb ->
            val sheet = wb.getSheetAt(0)
            assertEquals("Name", sheet.getRow(0).getCell(0).stringCellValue)
            // Column 2 holds the volume as two-decimal text; other master items may exist, so only
            // the three imported names are compared.
            val rows = (1..sheet.lastRowNum).associate { sheet.getRow(it).getCell(0).stringCellValue to sheet.getRow(it).getCell(2).stringCellValue }
            assertEquals(mapOf("Lamp" to "1.50", "Sofa" to "12.50", "Table" to "8.00"), rows.filterKeys { it in items.keys && it in setOf("Lamp", "Sofa", "Table") })
            // At least three data rows must follow the header.
            assertTrue(sheet.lastRowNum >= 3)
        }
    }

    /** An item saved in a gross unit, opened from the list and updated unchanged, keeps that unit. */
    @Test
    fun anItemOpenedAndUpdatedKeepsItsUnit() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_items).requireView()
        // The item is named and sized by hand and saved with the back button.
        screen.findViewById<TextView>(R.id.txtSettingsItemToAdd).text = "Standuhr"
        screen.findViewById<TextView>(R.id.txtSettingsItemVolume).text = "42"
        WarehousesFixture.pick(screen.findViewById(R.id.spinnerSettingsVolUnit), 2) // CFT gross
        screen.findViewById<View>(R.id.btnViewItemBack).performClick()
        fun unit() = app.mMasterItemDataSource.getAllMasterItems().single { it.name == "Standuhr" }.volume_unit
        // The data source stores unit 13 for the entry at spinner position 2.
        assertEquals(13, unit())

        val list = screen.findViewById<ListView>(R.id.listViewItems)
        // Opening the item from the list fills the form; pressing back again saves it, and the
        // stored unit must still be 13.
        SettingsFixture.waitFor { listed(list).containsKey("Standuhr") }
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
                .first { it.findViewById<TextView>(R.id.txtMasterItemName).text.toString() == "Standuhr" }.performClick()
        screen.findViewById<View>(R.id.btnViewItemBack).performClick()
        assertEquals(13, unit())
    }

    /** The file goes through the Excel assistant, "Article" mapped to the name and "Cubic feet" to the volume. */
    private fun importThroughTheAssistant(home: HomeActivity, file: File) {
        SettingsFixture.menu(home, R.id.menuSettingsImportExcel)
        SettingsFixture.pickItem(0)
        SettingsFixture.press(DialogInterface.BUTTON_POSITIVE)
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(file)))
        SettingsFixture.idle()
        // Unlike import(), this presses the positive button after the file is read, which starts
        // the assistant activity for a result.
        SettingsFixture.press(DialogInterface.BUTTON_POSITIVE)
        val started = shadowOf(home).nextStartedActivityForResult.intent
        // The assistant is built from the intent that was started, because Robolectric does not
        // launch started activities.
        val assistant = Robolectric.buildActivity(ExcelImportAccessible::class.java, started).setup().get()
        val cells = assistant.findViewById<RecyclerView>(R.id.cellsListView)
        // The cells list gets its adapter only after the file has been read in the background.
        SettingsFixture.waitFor { cells.adapter != null }
        fun map(field: Int, column: String) {
            // The list is measured and laid out so that the row at position field has a view
            // holder; without this, findViewHolderForAdapterPosition returns null and the !!
            // throws.
            cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
            cells.layout(0, 0, 1080, 10000)
            val spinner = cells.findViewHolderForAdapterPosition(field)!!.itemView.findViewById<Spinner>(R.id.spinner1)
            // The column is found by its header text among the spinner's entries; first() throws
            // if no entry matches.
            val position = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == column }
            spinner.setSelection(position)
            // the device tells the listener at the spinner's next layout
            spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, 0)
            SettingsFixture.idle()
        }
        map(0, "Article") // Name
        map(2, "Cubic feet") // Volume
        assistant.findViewById<View>(R.id.importExcel).performClick()
        // The import button finishes the assistant; its result code and intent are then passed
        // back to the home screen by hand.
        SettingsFixture.waitFor { assistant.isFinishing }
        shadowOf(home).receiveResult(started, shadowOf(assistant).resultCode, shadowOf(assistant).resultIntent)
        SettingsFixture.idle()
    }

    /** A file of another layout goes through the Excel assistant, whose rows map fields to columns. */
    @Test
    fun theExcelAssistantMapsTheColumnsOfAnotherLayout() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_items).requireView()
        // Note comes first, so the header does not match HEADER and the columns have to be mapped.
        val file = File(dir, "stock.csv").apply { writeText("Note,Article,Cubic feet\nfragile,Mirror,4.5\n") }
        importThroughTheAssistant(home, file)
        assertEquals("4.50 CFT", listed(screen.findViewById(R.id.listViewItems))["Mirror"])
    }

    /** An .xlsx sheet with an empty row between its articles: the assistant imports the rows after it too. */
    @Test
    fun theExcelAssistantImportsTheRowsAfterAnEmptyRow() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_items).requireView()
        val file = File(dir, "stock.xlsx").also { f ->
            XSSFWorkbook().use { wb ->
                val sheet = wb.createSheet("Stock")
                // The null entry creates no row, which leaves a gap between Mirror and Lamp;
                // Lamp's first cell is an empty string.
                listOf(listOf("Note", "Article", "Cubic feet"), listOf("fragile", "Mirror", "4.5"), null, listOf("", "Lamp", "1.5"))
                        .forEachIndexed { r, cells -> cells?.let { sheet.createRow(r).apply { it.forEachIndexed { c, v -> createCell(c).setCellValue(v) } } } }
                f.outputStream().use { wb.write(it) }
            }
        }
        importThroughTheAssistant(home, file)
        val shown = listed(screen.findViewById(R.id.listViewItems))
        // The items both before and after the gap must be listed, each with its volume.
        assertEquals(listOf("4.50 CFT", "1.50 CFT"), listOf(shown["Mirror"], shown["Lamp"]))
    }
}
