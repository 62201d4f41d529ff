package com.beldator.sa.execution.packets

import android.content.Intent
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PacketCreationTest {

    private var jobId = 0L

    @Before
    fun loggedInWithAJob() {
        PacketsFixture.grantedLogin()
        jobId = PacketsFixture.job()
    }

    /** The packet tab's add button opens the form with the job id only (PacketFragment). */
    private fun newPacketForm(): PacketCreationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PacketCreationActivity::class.java)
                .putExtra("jobId", jobId)
        return Robolectric.buildActivity(PacketCreationActivity::class.java, intent).setup().get()
    }

    @Test
    fun createPacketWithLabelVolumeAndWeight() {
        val form = newPacketForm()
        form.findViewById<EditText>(R.id.edtPacketNetVol).setText("12.5")
        form.findViewById<EditText>(R.id.edtPacketWt).setText("80")
        PacketsFixture.menu(form, R.id.menuSave)

        val packets = app.mPacketDataSource.getAllPacket(jobId)!!
        assertEquals(1, packets.size)
        val packet = packets[0]
        assertEquals(1, packet.packetType)
        assertEquals("1", packet.label)
        assertEquals(12.5f, packet.netVol, 0.001f)
        assertEquals(80f, packet.wt, 0.001f)
    }
}
