// Pending: kept out of src/test/java until SurveyApp, the data layer and these screens are in the build
// (app/compile-excludes.txt); then move this folder (with ../packets/PacketsFixture.kt) to
// src/test/java/com/beldator/sa/execution/warehouses/.
package com.beldator.sa.execution.warehouses

import android.content.Intent
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import com.beldator.sa.execution.MasterAddWarehouseActivity
import com.beldator.sa.execution.MasterAddWarehousePartitionActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings drawer -> warehouses: a warehouse, a top-level partition and a partition inside it. */
@RunWith(RobolectricTestRunner::class)
class WarehouseCapacityTest {

    private fun partitionScreen(warehouseId: Long, parentId: Long = -1, type: Int = 1): MasterAddWarehousePartitionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MasterAddWarehousePartitionActivity::class.java)
                .putExtra(MasterAddWarehousePartitionActivity.WAREHOUSE_ID, warehouseId)
                .putExtra(MasterAddWarehousePartitionActivity.PARENT_PARTITION_ID, parentId)
                .putExtra(MasterAddWarehousePartitionActivity.PARTITION_TYPE, type)
        return Robolectric.buildActivity(MasterAddWarehousePartitionActivity::class.java, intent).setup().get()
    }

    private fun addPartition(screen: MasterAddWarehousePartitionActivity, name: String, area: String, height: String, parent: String? = null) {
        screen.findViewById<EditText>(R.id.edtBayName).setText(name)
        screen.findViewById<EditText>(R.id.edtPartitionArea).setText(area)
        screen.findViewById<EditText>(R.id.edt_height).setText(height)
        screen.findViewById<EditText>(R.id.edtpatrition_qnty).setText("1")
        if (parent != null) screen.findViewById<AutoCompleteTextView>(R.id.spinnerParentPartition).setText(parent, false)
        screen.findViewById<TextView>(R.id.btnAddUpdate).performClick()
        PacketsFixture.idle()
    }

    @Test
    fun warehouseWithTwoLevelsOfPartitionsShowsItsCapacity() {
        PacketsFixture.grantedLogin()
        val intent = Intent(RuntimeEnvironment.getApplication(), MasterAddWarehouseActivity::class.java).putExtra("ADDUPDATE", "ADD")
        val form = Robolectric.buildActivity(MasterAddWarehouseActivity::class.java, intent).setup().get()
        form.findViewById<EditText>(R.id.edtWarehouseName).setText("Main store")
        form.findViewById<EditText>(R.id.edtWarehouseAddress).setText("1 Dock Road")
        form.findViewById<EditText>(R.id.edtCity).setText("Harbour")
        form.findViewById<EditText>(R.id.edtCountry).setText("Land")
        form.findViewById<EditText>(R.id.edtWarehouseArea).setText("1000")
        form.findViewById<EditText>(R.id.edt__pickup_area).setText("100")
        form.findViewById<EditText>(R.id.edt_max_height).setText("10")
        PacketsFixture.menu(form, R.id.menuSave)

        val warehouse = app.mMasterWarehouseDataSource.getWarehouse("Main store")!!
        assertEquals(10000f, warehouse.volume, 0.01f)
        assertEquals(900f, warehouse.storageArea(), 0.01f)
        assertTrue(form.findViewById<TextView>(R.id.txt_storage_area_digit).text.startsWith("900.00"))

        // level 1: a 200 x 5 hall; level 2: a 50 x 4 rack inside it takes 200 of the hall's 1000
        addPartition(partitionScreen(warehouse.id), "Hall A", "200", "5")
        val hall = app.mBayDataSource.getAllBay(warehouse.id, 1).single()
        assertEquals(1000.0, hall.volume, 0.01)
        val racks = partitionScreen(warehouse.id, hall.bayId, 2)
        addPartition(racks, "Rack 1", "50", "4", parent = "Hall A")
        val rack = app.mBayDataSource.getAllBay(warehouse.id, 2).single()
        assertEquals(hall.bayId, rack.parentId)
        assertEquals(800f, app.mBayDataSource.getBay(hall.bayId)!!.availableVolume, 0.01f)
        assertTrue(racks.findViewById<TextView>(R.id.txtparentAvlablecapicity).text.startsWith("800.00"))
    }
}
