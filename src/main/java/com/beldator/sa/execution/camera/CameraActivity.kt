/*
 * Opens the job's photo album: onCreate reads jobId, loads all of the job's packets on the calling
 * thread into packets, then hosts ArticlePhotosFragment, which reads that field. The packets are
 * loaded again on every onCreate, including after recreation, so a restored fragment also sees a
 * freshly read list.
 */
package com.beldator.sa.execution.camera

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.fragments.survey.ArticlePhotosFragment

/**
 * The job's photo album: the photos of all packets of the job given as "jobId", shown by
 * ArticlePhotosFragment, which reads [packets].
 */
class CameraActivity : AppCompatActivity() {

    var jobId: Long = -1
    var packets: List<Packet>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.take_photo)

        // A missing extra gives -1, which is passed to getAllPacket unchanged.
        jobId = intent.getLongExtra("jobId", -1L)
        packets = (application as SurveyApp).mPacketDataSource.getAllPacket(jobId)

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ArticlePhotosFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow only closes this activity.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
