/*
 * Each test drives the packet tab's add button on a job whose goods type is Pet or Automobile,
 * fills the form the article screen shows, and saves it through the fragment's own options menu.
 * It then reads back the one packet stored for the job. Before each test, setup stores a logged-in
 * stand-alone user, one pet type and one vehicle type. The measuring test runs the A–D dialog as
 * its own activity and hands its result back to the form, twice, to check that a round trip with
 * no edits leaves the kennel length unchanged.
 */
package com.beldator.sa.execution.packets

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customWidgets.ABCDDialog
import com.beldator.sa.execution.db.PetType
import com.beldator.sa.execution.db.VehicleType
import com.beldator.sa.execution.fragments.survey.AddPetFragment
import com.beldator.sa.execution.fragments.survey.AddvehicleFragment
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * The packet tab's add button on a pet or vehicle job opens the article screen, which shows the
 * pet or the vehicle form by the job's goods type (PacketFragment, AddArticleBottomTabActivity).
 */
@RunWith(RobolectricTestRunner::class)
class PetAndVehicleTest {

    @Before
    fun loggedIn() {
        // Every test starts from the same stored user; the type rows below are added after it, in
        // the same database the forms read.
        PacketsFixture.grantedLogin()
        // master data as the settings screens store it
        app.mPetTypeDataSource.createPetsType(PetType(1, "Dog", 1))
        app.mVehicleTypeDataSource.createVehicleType(VehicleType(1, "Car", 1))
    }

    /**
     * The add button's started intent is rebuilt as a real activity. Idling the main looper lets
     * posted work, such as a pending fragment commit, run before the container is looked up;
     * otherwise the !! may throw on a missing fragment.
     */
    private fun articleScreen(jobId: Long): Fragment {
        val activity = PacketsFixture.fromAddButton(jobId, AddArticleBottomTabActivity::class.java)
        PacketsFixture.idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    private fun save(fragment: Fragment) {
        // The save item goes straight to the fragment with a fake menu item, so the activity's own
        // menu handling is bypassed. The idle that follows runs whatever the save posts.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menuSettingsSave))
        PacketsFixture.idle()
    }

    @Test
    fun petAdded() {
        // The remote key passed here is the packet type the save is expected to store: Pet with
        // key 5 gives packetType 5, as Automobile with key 4 gives 4 in the vehicle test.
        val jobId = PacketsFixture.job("Pet", 5)
        val form = articleScreen(jobId) as AddPetFragment
        val view = form.requireView()
        view.findViewById<EditText>(R.id.txtPetBreed).setText("Labrador")
        view.findViewById<EditText>(R.id.txtPetDensity).setText("6.5")
        save(form)

        // single() throws when the save stored no packet or more than one, so this also rules out
        // a duplicate row.
        val pet = app.mPacketDataSource.getAllPacket(jobId)!!.single()
        assertEquals(5, pet.packetType)
        assertEquals("Labrador", pet.petBreed)
    }

    /** The pet form's A-D link opens the measuring dialog; [fill] is what the user does there before OK. */
    private fun measure(form: AddPetFragment, fill: (ABCDDialog) -> Unit) {
        // The test builds the dialog from the very intent the form started, so whatever extras the
        // form sends, such as the current size and unit, reach it.
        form.requireView().findViewById<android.view.View>(R.id.txtPetEdit).performClick()
        val started = shadowOf(form.requireActivity()).nextStartedActivityForResult
        val dialog = Robolectric.buildActivity(ABCDDialog::class.java, started.intent).setup().get()
        fill(dialog)
        dialog.findViewById<Button>(R.id.btnABCOk).performClick()
        // The dialog's result intent is delivered to the activity that started it as a RESULT_OK
        // answer, matched by the started intent. From there it reaches the form as a real finish
        // would.
        shadowOf(form.requireActivity()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dialog).resultIntent)
        PacketsFixture.idle()
    }

    /** A pet measured in inches keeps its size when the dialog is opened again and confirmed as it is. */
    @Test
    fun petMeasuredInInchesKeepsItsSizeWhenMeasuredAgain() {
        val jobId = PacketsFixture.job("Pet", 5)
        val form = articleScreen(jobId) as AddPetFragment
        val view = form.requireView()
        view.findViewById<EditText>(R.id.txtPetBreed).setText("Labrador")
        measure(form) { dialog ->
            val unit = dialog.findViewById<MaterialAutoCompleteTextView>(R.id.spinnerUnitABCD)
            // setText with filtering off only changes the shown text. The item click listener is
            // then called by hand with position and id 1, so the dialog's unit-change handling
            // runs as it would on a real pick.
            unit.setText(dialog.getString(R.string.Inch), false)
            unit.onItemClickListener.onItemClick(null, null, 1, 1)
            for ((id, value) in listOf(R.id.txtA to "30", R.id.txtB to "12", R.id.txtC to "10", R.id.txtD to "24"))
                dialog.findViewById<EditText>(id).setText(value)
        }
        val length = view.findViewById<EditText>(R.id.txtPetKennelLen).text.toString()
        assertEquals(36f, length.toFloat(), 0.01f) // A + B/2 inches

        // The second pass changes nothing and presses OK. The length text must come back
        // identical, so reopening the dialog must not rescale a value already in inches.
        measure(form) { }
        assertEquals(length, view.findViewById<EditText>(R.id.txtPetKennelLen).text.toString())
        save(form)
        // The stored length matches the shown inches, so the save does not convert the value
        // either.
        assertEquals(36f, app.mPacketDataSource.getAllPacket(jobId)!!.single().length, 0.01f)
    }

    @Test
    fun vehicleAdded() {
        val jobId = PacketsFixture.job("Automobile", 4)
        val form = articleScreen(jobId) as AddvehicleFragment
        val view = form.requireView()
        view.findViewById<EditText>(R.id.editVehicleMake).setText("Volvo")
        view.findViewById<EditText>(R.id.editVehicleModel).setText("V70")
        save(form)

        val vehicle = app.mPacketDataSource.getAllPacket(jobId)!!.single()
        assertEquals(4, vehicle.packetType)
        assertEquals("Volvo", vehicle.vehicleMake)
        assertEquals("V70", vehicle.vehicleModel)
    }
}
