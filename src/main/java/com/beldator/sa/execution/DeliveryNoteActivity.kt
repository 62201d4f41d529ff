/*
 * Hosts the delivery note screens of one job by swapping a list fragment and an add-note fragment
 * in one container, and turns keystrokes from input devices into barcodes for the add-note
 * fragment. The job id and the completion flag come from the starting intent and are exposed as
 * public fields. Characters from key-down events are added to a buffer until Enter, which hands
 * the buffer to the add-note fragment and then empties it.
 */
package com.beldator.sa.execution

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.fragments.survey.AddDeliveryNoteFragment
import com.beldator.sa.execution.fragments.survey.DeliveryListFragment

class DeliveryNoteActivity : AppCompatActivity() {
    var deliveryNoteId: Long = 0
    /**
     * Stays -1 only when the intent has no extras; if the extras exist but lack the key,
     * Bundle.getLong returns 0.
     */
    var job_id: Long = -1

    var jobStatusCompleted: Boolean = false
    /**
     * Characters collected since the last Enter.
     */
    private var barcode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_main)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        val extras = intent.extras
        if (extras != null) {
            job_id = extras.getLong("job_id")
        }
        jobStatusCompleted = intent.getBooleanExtra("job_status", false)

        setDeliveryListFragment()
    }

    override fun onBackPressed() {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Back from the add-note form returns to the list instead of closing the activity.
        if (fragment is AddDeliveryNoteFragment) {
            setDeliveryListFragment()
        } else {
            super.onBackPressed()
        }
    }

    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun setDeliveryNoteFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Both fragments use the same tag, and replace removes whichever fragment is in the
        // container.
        fragmentTransaction.replace(R.id.fragment_container, AddDeliveryNoteFragment(), "DELIVERY_FRAGMENT")
        fragmentTransaction.commit()
    }

    fun setDeliveryListFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, DeliveryListFragment(), "DELIVERY_FRAGMENT").commit()
    }


    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // check if it is barcode scanner
        try {
            if (event != null) {
                if (event.deviceId > 0) {
                    val view = this.currentFocus
                    if (view is EditText) {
                        val s = view.text.toString()
                        view.clearFocus()
                        s
                    } else ""
                }
            }
        } catch (e: Exception) {

        }

        // collect typed characters into the barcode
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.unicodeChar != 0) {
            val c = event.unicodeChar.toChar()
            var s = c.toString()
            // trim drops whitespace, so the newline of the Enter key adds nothing; for the keys 1,
            // 2, 3 and Enter, the fragment receives "123".
            barcode += s.trim()
        }
        // enter key ends the scan
        if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (fragment is AddDeliveryNoteFragment) {
                fragment.onScanned(barcode)
            }
            // The buffer is cleared even when the list is shown, so a scan made there does not
            // become the start of the next barcode.
            barcode = ""
        }
        // Events from a device id above zero, other than system keys, stop here, so focused views do
        // not receive scanner keys.
        if (event!= null && event.deviceId > 0 && !event.isSystem) {
            return false
        }
        return super.dispatchKeyEvent(event)
    }
}
