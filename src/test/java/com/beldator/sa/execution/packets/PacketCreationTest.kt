package com.beldator.sa.execution.packets

import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.fragments.survey.PacketDetailsBottomSheetFragment
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The packet tab: a packet made through its add button, listed with the totals; a packet deleted. */
@RunWith(RobolectricTestRunner::class)
class PacketCreationTest {

    private var jobId = 0L

    @Before
    fun loggedInWithAJob() {
        PacketsFixture.grantedLogin()
        jobId = PacketsFixture.job()
    }

    @Test
    fun packetOverviewClosedOnARoadJobKeepsTheStoredChargeableWeightAndGrossPercentage() {
        PacketsFixture.packet(jobId, 1, "1")
        app.mJobDataSource.saveTotalChargableWeight(jobId, 50f)
        app.mJobDataSource.saveGrossVolumePercent(jobId, 12f)
        val (_, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnOverview).performClick()
        PacketsFixture.idle()
        val sheet = packets.parentFragmentManager.fragments.filterIsInstance<PacketDetailsBottomSheetFragment>().single()
        sheet.dismiss()
        PacketsFixture.idle()

        val job = app.mJobDataSource.getJob(jobId)!!
        assertEquals(50f, job.totalChargableWeight!!, 0.001f)
        assertEquals(12f, job.jobGrossPercentage, 0.001f)
    }

    @Test
    fun createPacketWithLabelVolumeAndWeight() {
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("12.5")
        form.findViewById<EditText>(R.id.edtPacketWt).setText("80")
        PacketsFixture.menu(form, R.id.menuSave)

        val packet = app.mPacketDataSource.getAllPacket(jobId)!!.single()
        assertEquals(1, packet.packetType)
        assertEquals("1", packet.label)
        assertEquals(12.5f, packet.netVol, 0.001f)
        assertEquals(80f, packet.wt, 0.001f)

        // back on the tab: the packet is listed and makes the totals
        tab.pause().resume()
        PacketsFixture.idle()
        val view = packets.requireView()
        assertEquals(1, view.findViewById<RecyclerView>(R.id.listItemsAndPackets).adapter!!.itemCount)
        assertEquals("12.50", view.findViewById<EditText>(R.id.edtTotalPackedVolume).text.toString())
        assertEquals("80.00", view.findViewById<EditText>(R.id.edtTotalPackedWeight).text.toString())
    }

    /** Multiple on with a quantity of 3: three packets share the typed volume and weight. */
    @Test
    fun threePacketsMadeAtOnceShareTheVolumeAndWeight() {
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        form.findViewById<android.widget.CompoundButton>(R.id.tbIsMultiple).performClick()
        form.findViewById<EditText>(R.id.edtNoOfPackets).setText("3")
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("6")
        form.findViewById<EditText>(R.id.edtPacketWt).setText("30")
        // the background work starts only after the save has returned
        val later = ArrayList<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { later.add(it) }
        PacketsFixture.menu(form, R.id.menuSave)
        later.forEach { it.run() }
        PacketsFixture.idle()

        assertEquals(listOf(2f, 2f, 2f), app.mPacketDataSource.getAllPacket(jobId)?.map { it.netVol })
        assertEquals(listOf(10f, 10f, 10f), app.mPacketDataSource.getAllPacket(jobId)?.map { it.wt })
    }

    /** Multiple off with a quantity of 3: one packet of that quantity is saved. */
    @Test
    fun aQuantityOf3WithMultipleOffSavesOnePacket() {
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        form.findViewById<EditText>(R.id.edtNoOfPackets).setText("3")
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("6")
        PacketsFixture.menu(form, R.id.menuSave)

        assertEquals(3, app.mPacketDataSource.getAllPacket(jobId)?.single()?.quantity)
    }

    /** A packet weighed in pounds, the settings' default weight unit, opens again with the pounds it was saved with. */
    @Test
    fun packetWeighedInTheDefaultPoundsOpensWithItsWeight() {
        PacketsFixture.prefs.edit().putInt("com.beldator.sa.survey.DefaultWtUnit", 5).commit()
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        form.findViewById<EditText>(R.id.edtPacketWt).setText("40")
        PacketsFixture.menu(form, R.id.menuSave)

        tab.pause().resume()
        PacketsFixture.tapRow(packets.requireView().findViewById(R.id.listItemsAndPackets), 0)
        val opened = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        assertEquals("40.00", opened.findViewById<EditText>(R.id.edtPacketWt).text.toString())
    }

    /** An opened packet whose unit volume is set again (as the dimensions do): focusing the net volume keeps it. */
    @Test
    fun unitVolumeSetTwiceLeavesTheNetVolumeWhenItIsFocused() {
        PacketsFixture.packet(jobId, 1, "1", netVol = 6f)
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        PacketsFixture.tapRow(packets.requireView().findViewById(R.id.listItemsAndPackets), 0)
        val opened = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        opened.setUnitVol(2f)
        val netVol = opened.findViewById<EditText>(R.id.edtPacketNetVol)
        val before = netVol.text.toString()
        netVol.requestFocus()
        assertEquals(before, netVol.text.toString())
    }

    /** A damage condition picked from the origin list is saved as its code and marks the packet damaged. */
    @Test
    fun damageConditionPickedFromTheOriginList() {
        // as the condition settings screen adds a damage condition
        val packet = pickOriginCondition("DC", "Dented corner", "DC  -  Dented corner")
        assertEquals("DC", packet.originConditionCode)
        assertEquals(1, packet.isDamage)
    }

    /** A name saved as typed, with a keyboard's trailing space, is still found when picked. */
    @Test
    fun conditionNamedWithATrailingSpacePickedFromTheOriginList() {
        val packet = pickOriginCondition("SF", "Scuffed ", "SF  -  Scuffed ")
        assertEquals("SF", packet.originConditionCode)
    }

    private fun pickOriginCondition(code: String, name: String, entry: String): com.beldator.sa.execution.db.Packet {
        app.mPacketConditionDataSource.createPacketCondition(
                PacketCondition().apply { this.code = code; value = name; isDamage = 1 })
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        val form = PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
        val origin = form.findViewById<AutoCompleteTextView>(R.id.edtOriginCondition)
        val position = (0 until origin.adapter.count).first { origin.adapter.getItem(it) == entry }
        // the user opens the list and taps the entry
        origin.showDropDown()
        PacketsFixture.idle()
        origin.listSelection = position
        origin.performCompletion()
        PacketsFixture.menu(form, R.id.menuSave)
        return app.mPacketDataSource.getAllPacket(jobId)!!.single()
    }

    /** A long press selects a packet; the job screen's delete menu deletes it. */
    @Test
    fun packetDeletedFromTheList() {
        PacketsFixture.packet(jobId, 1, "1")
        PacketsFixture.packet(jobId, 1, "2")
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        val list = packets.requireView().findViewById<RecyclerView>(R.id.listItemsAndPackets)
        assertEquals(2, list.adapter!!.itemCount)
        PacketsFixture.longPressRow(list, 0)
        PacketsFixture.menu(tab.get(), R.id.menuDeleteAllForPacket)
        PacketsFixture.confirm()
        PacketsFixture.waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(1, app.mPacketDataSource.getAllPacket(jobId)!!.size)
    }

    /** A packet labelled with text after an underscore is listed, and the add button still opens the form. */
    @Test
    fun packetLabelledWithTextAfterAnUnderscore() {
        PacketsFixture.packet(jobId, 1, "1")
        PacketsFixture.packet(jobId, 1, "Box_A")
        val (tab, packets) = PacketsFixture.packetTab(jobId)
        assertEquals(2, packets.requireView().findViewById<RecyclerView>(R.id.listItemsAndPackets).adapter!!.itemCount)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        PacketsFixture.next(tab.get(), PacketCreationActivity::class.java)
    }

    /** A completed job (status 4) takes no new packet: the add button opens nothing. */
    @Test
    fun completedJobTakesNoNewPacket() {
        val done = PacketsFixture.job(status = 4)
        val (tab, packets) = PacketsFixture.packetTab(done)
        packets.requireView().findViewById<android.view.View>(R.id.btnAddFAB).performClick()
        PacketsFixture.idle()
        assertNull(org.robolectric.Shadows.shadowOf(tab.get()).nextStartedActivity)
    }
}
