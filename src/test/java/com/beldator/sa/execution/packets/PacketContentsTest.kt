package com.beldator.sa.execution.packets

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/** Packets, and articles made from the form, put into a new packet; a scanned label attached to a new packet, and one already used refused. */
@RunWith(RobolectricTestRunner::class)
class PacketContentsTest {

    private var jobId = 0L

    @Before
    fun loggedInWithAJob() {
        PacketsFixture.grantedLogin()
        jobId = PacketsFixture.job()
    }

    /** The packet tab's add button opens the form. */
    private fun newPacketForm() = PacketsFixture.fromAddButton(jobId, PacketCreationActivity::class.java)

    private fun savedPackets() = app.mPacketDataSource.getAllPacket(jobId)!!.filter { it.packetType == 1 }

    /** Two packets of the job tapped into a new packet form, with "packet in packet" on. */
    private fun twoPacketsTappedIntoANewForm(firstVol: Float, secondVol: Float): Triple<Long, Long, PacketCreationActivity> {
        PacketsFixture.prefs.edit().putBoolean("com.beldator.sa.survey.packetinpacket", true).commit()
        val first = PacketsFixture.packet(jobId, 1, "1", firstVol)
        val second = PacketsFixture.packet(jobId, 1, "2", secondVol)
        val form = newPacketForm()
        val list = form.findViewById<RecyclerView>(R.id.listPackets)
        PacketsFixture.tapRow(list, 0)
        PacketsFixture.tapRow(list, 1)
        return Triple(first, second, form)
    }

    /** The label button scans through the camera reader (request 5) and attaches its code. */
    private fun scanLabel(form: PacketCreationActivity, code: String) {
        form.findViewById<android.view.View>(R.id.btnAttachLabel).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(BarcodeReaderActivity::class.java.name, started.intent.component!!.className)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
                Intent().putExtra(BarcodeReaderActivity.SCAN_RESULT, code))
        PacketsFixture.idle()
    }

    @Test
    fun scannedLabelAttachedAndAUsedOneRefused() {
        val first = newPacketForm()
        scanLabel(first, "LBL-0001")
        PacketsFixture.menu(first, R.id.menuSave)
        assertEquals("LBL-0001", savedPackets().single().packetScanId)

        val second = newPacketForm()
        scanLabel(second, "LBL-0001")
        assertEquals(second.getString(R.string.lable_exists_for_other_packet), ShadowToast.getTextOfLatestToast())
        PacketsFixture.menu(second, R.id.menuSave)
        val packets = savedPackets()
        assertEquals(2, packets.size)
        assertEquals(1, packets.count { it.packetScanId == "LBL-0001" })
    }

    @Test
    fun aUsedLabelScannedWithATrailingNewlineIsRefusedToo() {
        val first = newPacketForm()
        scanLabel(first, "LBL-0001")
        PacketsFixture.menu(first, R.id.menuSave)

        // a scanner that ends its code with a newline
        val second = newPacketForm()
        scanLabel(second, "LBL-0001\n")
        assertEquals(second.getString(R.string.lable_exists_for_other_packet), ShadowToast.getTextOfLatestToast())
        PacketsFixture.menu(second, R.id.menuSave)
        assertEquals(1, savedPackets().count { it.packetScanId == "LBL-0001" })
    }

    /**
     * The form lists the job's packets free for packing; a tap puts one into the new packet (with
     * the settings' "packet in packet" switch on) and the save links it (refId) and sums the volume.
     */
    @Test
    fun twoPacketsPutIntoANewOne() {
        val (first, second, form) = twoPacketsTappedIntoANewForm(2f, 1f)
        PacketsFixture.menu(form, R.id.menuSave)

        val box = savedPackets().single { it.id != first && it.id != second }
        assertEquals(setOf(first, second), app.mPacketDataSource.getAllPacketAccToRefId(box.id).map { it.id }.toSet())
        assertEquals(3f, box.netVol, 0.001f)
    }

    /** Two packets made at once after a packet with two packets in it leave those two in that packet. */
    @Test
    fun packetsMadeAtOnceLeaveTheContentsOfTheOneBefore() {
        val (first, second, form) = twoPacketsTappedIntoANewForm(2f, 1f)
        PacketsFixture.menu(form, R.id.menuSave)
        val box = savedPackets().single { it.id != first && it.id != second }.id

        form.findViewById<View>(R.id.tbIsMultiple).performClick()
        form.findViewById<EditText>(R.id.edtNoOfPackets).setText("2")
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("4")
        PacketsFixture.menu(form, R.id.menuSave)
        PacketsFixture.waitUntil { savedPackets().size == 5 }
        assertEquals(setOf(first, second), app.mPacketDataSource.getAllPacketAccToRefId(box).map { it.id }.toSet())
    }

    /** A net volume typed a little above its contents' total (2.3 over 2.25 cft) is taken. */
    @Test
    fun aNetVolumeAboveTheContentsTotalIsSaved() {
        val (first, second, form) = twoPacketsTappedIntoANewForm(1.25f, 1f)
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("2.3")
        PacketsFixture.menu(form, R.id.menuSave)

        assertEquals(2.3f, savedPackets().single { it.id != first && it.id != second }.netVol, 0.001f)
    }

    /**
     * The form's "Direct Item" add option opens the article screen (request 4) and the form stays
     * a packet; the two articles made there come back with the back press, the save puts them into
     * the new packet, and the tab lists the packet (its index framed) without them.
     */
    @Test
    fun twoArticlesPutIntoANewPacket() {
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        form.findViewById<Spinner>(R.id.spinnerPacketAddOptions).setSelection(3)
        PacketsFixture.idle()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(4, started.requestCode)
        val screen = Robolectric.buildActivity(AddArticleBottomTabActivity::class.java, started.intent).setup().get()
        val article = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        for (name in listOf("Chair", "Lamp")) {
            article.requireView().findViewById<EditText>(R.id.txtItemName).setText(name)
            article.requireView().findViewById<EditText>(R.id.txtItemVolume).setText("1")
            article.onOptionsItemSelected(RoboMenuItem(R.id.menuSettingsSave))
            PacketsFixture.idle()
        }
        screen.onBackPressed()
        shadowOf(form).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        PacketsFixture.idle()
        assertFalse(form.isFinishing)
        assertEquals("2.00", form.findViewById<EditText>(R.id.edtPacketNetVol).text.toString())
        assertTrue(shadowOf(form).optionsMenu.findItem(R.id.menuSave).isVisible)
        PacketsFixture.menu(form, R.id.menuSave)

        val box = savedPackets().single()
        val articles = app.mPacketDataSource.getAllPacket(jobId)!!.filter { it.id != box.id }
        assertEquals(setOf("Chair", "Lamp"), articles.map { it.name }.toSet())
        assertEquals(listOf(box.id, box.id), articles.map { it.refId })
        tab.pause().resume()
        PacketsFixture.idle()
        val list = packets.requireView().findViewById<RecyclerView>(R.id.listItemsAndPackets)
        assertEquals(1, list.adapter!!.itemCount)
        PacketsFixture.layOut(list)
        val index = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.txtIndex1)
        assertEquals(R.drawable.border_black, shadowOf(index.background).createdFromResId)
    }

    /**
     * The article name's suggestions show a master item of 10 lbs as 10.00 when lbs is the default
     * weight unit, and one of 42 cft gross as 42.00 under the default cft.
     */
    @Test
    fun aSuggestionShowsAMasterItemInTheDefaultUnits() {
        PacketsFixture.prefs.edit().putInt("com.beldator.sa.survey.DefaultWtUnit", 5).commit()
        app.mMasterItemDataSource.createMasterItem(MasterItem().apply { name = "Standuhr"; volume = 42f; volume_unit = 13; weight = 10f; weight_unit = 5 })
        val screen = Robolectric.buildActivity(AddArticleBottomTabActivity::class.java,
                Intent(app, AddArticleBottomTabActivity::class.java).putExtra("jobId", jobId)).setup().get()
        PacketsFixture.idle()
        val name = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<AutoCompleteTextView>(R.id.txtItemName)
        val row = (0 until name.adapter.count).map { name.adapter.getView(it, null, FrameLayout(screen)) }
                .single { it.findViewById<TextView>(R.id.txtACItemName).text.toString() == "Standuhr" }
        assertEquals("10.00", row.findViewById<TextView>(R.id.txtACItemWeightVal).text.toString())
        assertEquals("42.00", row.findViewById<TextView>(R.id.txtACItemVolumeVal).text.toString())
    }
}
