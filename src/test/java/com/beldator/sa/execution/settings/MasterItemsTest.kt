package com.beldator.sa.execution.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.settings.SettingsFixture.app
import com.beldator.sa.execution.utils.Utils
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

    private val dir: File = Files.createTempDirectory("import").toFile()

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

    private fun xls(): File = File(dir, "items.xls").also { f ->
        val wb = jxl.Workbook.createWorkbook(f)
        val sheet = wb.createSheet("Items", 0)
        HEADER.forEachIndexed { i, h -> sheet.addCell(jxl.write.Label(i, 0, h)) }
        sheet.addCell(jxl.write.Label(0, 1, "Table"))
        sheet.addCell(jxl.write.Number(1, 1, 1.0))
        sheet.addCell(jxl.write.Number(2, 1, 8.0))
        sheet.addCell(jxl.write.Label(3, 1, "CFT"))
        sheet.addCell(jxl.write.Label(6, 1, "Oak"))
        wb.write(); wb.close()
    }

    private fun csv(): File = File(dir, "items.csv").also {
        it.writeText("Name,Quantity,Volume,Volume Unit,Weight,Weight Unit,Description\nLamp,3,1.5,CFT,,,Floor lamp\n")
    }

    /** Menu > import > import > the file picker returns [file] > no assistant. */
    private fun import(home: HomeActivity, file: File) {
        SettingsFixture.menu(home, R.id.menuSettingsImportExcel)
        SettingsFixture.pickItem(0)
        SettingsFixture.press(DialogInterface.BUTTON_POSITIVE)
        val picker = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        SettingsFixture.idle()
        SettingsFixture.press(DialogInterface.BUTTON_NEGATIVE)
    }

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
        for ((file, name) in listOf(xlsx() to "Sofa", xls() to "Table", csv() to "Lamp")) {
            import(home, file)
            SettingsFixture.waitFor { listed(list).containsKey(name) }
        }
        val shown = listed(list)
        assertEquals("12.50 CFT", shown["Sofa"])
        assertEquals("8.00 CFT", shown["Table"])
        assertEquals("1.50 CFT", shown["Lamp"])
        val items = app.mMasterItemDataSource.getAllMasterItems().associateBy { it.name }
        assertEquals(2, items["Sofa"]!!.quantity)
        assertEquals(1, items["Table"]!!.quantity)
        assertEquals(3, items["Lamp"]!!.quantity)

        // export: menu > export to excel; the workbook lands in the app's Files folder
        val files = File(Utils.getFilename(app) + "Files")
        SettingsFixture.menu(home, R.id.menuSettingsImportExcel)
        SettingsFixture.pickItem(1)
        SettingsFixture.waitFor { files.listFiles()?.any { it.name.startsWith("MASTER_ITEMS_") } == true }
        val exported = files.listFiles()!!.single { it.name.startsWith("MASTER_ITEMS_") }
        XSSFWorkbook(exported).use { wb ->
            val sheet = wb.getSheetAt(0)
            assertEquals("Name", sheet.getRow(0).getCell(0).stringCellValue)
            val rows = (1..sheet.lastRowNum).associate { sheet.getRow(it).getCell(0).stringCellValue to sheet.getRow(it).getCell(2).stringCellValue }
            assertEquals(mapOf("Lamp" to "1.50", "Sofa" to "12.50", "Table" to "8.00"), rows.filterKeys { it in items.keys && it in setOf("Lamp", "Sofa", "Table") })
            assertTrue(sheet.lastRowNum >= 3)
        }
    }
}
