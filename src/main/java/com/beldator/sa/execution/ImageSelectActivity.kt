package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.beldator.sa.execution.adapter.ImageSelectAdapter
import com.beldator.sa.execution.adapter.ImageSelectTabAdapter
import com.beldator.sa.execution.customInterface.AlbumPhoto
import com.beldator.sa.execution.db.DamageReport
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.io.Serializable
import java.util.Locale

/**
 * A single activity for selecting pictures of packets, documents, damage reports and handyman services.
 * The share menu is only shown for documents/expenses.
 */
class ImageSelectActivity : AppCompatActivity(), ImageSelectAdapter.ImageChooseListener {

    private lateinit var surveyApp: SurveyApp
    // items holds org packets
    private var orgItems: ArrayList<Packet>? = null
    private var documents: ArrayList<Document>? = null
    private var damageReports: ArrayList<DamageReport>? = null

    // summary type the album was opened from
    private var summaryType: String? = null

    // whether the album was opened for documents/expenses
    private var isDocExpence: Boolean? = null

    private var isPacket = false

    // last file added to the share intent
    private var file: File? = null
    private var surveyId: Long = 0

    // total size of the selected images
    private var totalSize = 0f
    private var txtTotalSize: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        intent.extras?.apply {
            surveyId = getLong(SURVEY_ID)
            isPacket = getBoolean("isPacket", false)
            summaryType = getString(SUMMARY_TYPE)
            // If there are no extras, isDocExpence stays null, which every check treats as false.
            isDocExpence = getBoolean("isDocExpence")
        }
        setContentView(R.layout.image_select_activity)
        val toolbar: Toolbar = findViewById(R.id.album_tab_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.album)
        surveyApp = applicationContext as SurveyApp


        if (isPacket) {
            // Fetch organized packing items to display a packet's pack items
            val job = if (summaryType == "Job_Summary_Summary" || summaryType == "Packing_Summary" || summaryType == "Handyman_Services_Summary" || summaryType == "Move_Instruction_Summary") {
                (application as SurveyApp?)!!.mJobDataSource.getCompleteJobById(surveyId)
            } else {
                (application as SurveyApp?)!!.mJobDataSource.getJob(surveyId)
            }
            // This throws if no job exists for surveyId.
            orgItems = job!!.packets
        }

        // Set up the ViewPager with the sections adapter.
        val mViewPager: ViewPager = findViewById(R.id.container)
        val mAdapter = ImageSelectTabAdapter(this, supportFragmentManager)
        mAdapter.summaryType = summaryType
        mViewPager.adapter = mAdapter
        // The doc/expense flag is set after the adapter is attached. notifyDataSetChanged then
        // rebuilds the pages with it.
        mAdapter.isDocExpence = isDocExpence
        mAdapter.notifyDataSetChanged()


        val tabLayout: TabLayout = findViewById(R.id.tabs)
        tabLayout.setupWithViewPager(mViewPager)
        txtTotalSize = findViewById(R.id.txtTotalSize)


        // calculate the size of the selected images for the given summary type
        if (summaryType == "Pre_Packing_Checklist" || summaryType == "Damage_Report_Summary") {
            damageReports = surveyApp.mDamageReportDataSource
                .getAllDamageReport(surveyId, summaryType!!)
            // Type 4 reads the damageReports loaded just above, so that load must come before
            // size(4).
            totalSize = size(4)
        } else if (summaryType == "Handyman_Services_Summary") {
            // Type 5 reads orgItems, which are filled only when isPacket is true. Otherwise the
            // starting total is 0.
            totalSize = size(5)
        } else {
            documents = surveyApp.mDocumentDataSource.getAllDocuments(surveyId)
            try {
                // totalSize is still 0 here, so += gives the same result as =.
                if (isDocExpence == true) {
                    totalSize += size(2)
                } else {
                    // Packets and documents both count toward the total
                    totalSize = size(1) + size(2)
                }
                // Locale.ENGLISH keeps a dot as the decimal separator on every device. For
                // example, 2048 / 1024 shows as 2 MB.
                txtTotalSize!!.text = String.format(
                    Locale.ENGLISH,
                    getString(R.string.total_size_in_mb),
                    totalSize / (1024)
                )
            } catch (e: Exception) {
                QMLog.d("Excepiton came", e.toString())
            }
        }
    }


    /**
     * only inflate the share menu for documents/expenses
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // The share item exists only for documents/expenses, so R.id.menuShare can be selected
        // only in that mode.
        if (isDocExpence == true) {
            inflater.inflate(R.menu.share_menu, menu)
        }




        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Get selected options to share
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menuShare -> {
                val listDocuments =
                    surveyApp.mDocumentDataSource.getAllDocuments(surveyId)

                val myIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                val allFiles = ArrayList<Uri>()
                listDocuments?.forEach { document ->
                    document.getAllPhotos().forEach { photo ->
                        if (photo.isSelected) {
                            file = File(
                                photo.photo_abs_name.toString()
                            )
                            // FileProvider turns the file into a content URI for the receiving
                            // app. It throws if the file lies outside the paths set up for that
                            // authority.
                            allFiles.add(
                                FileProvider.getUriForFile(
                                    this,
                                    getString(R.string.file_provider_authority),
                                    file!!
                                )
                            )
                        }
                    }
                    if (document.sign_abs_path != null) {
                        allFiles.add(
                            FileProvider.getUriForFile(
                                this,
                                getString(R.string.file_provider_authority),
                                File(document.sign_abs_path)
                            )
                        )
                    }
                }



                // An empty selection shows a hint instead of opening an empty chooser.
                if (allFiles.isNotEmpty()) {
                    // The list is passed through the Serializable overload of putExtra.
                    myIntent.putExtra(Intent.EXTRA_STREAM, allFiles as Serializable)
                    myIntent.type = "*/*"
                    startActivity(Intent.createChooser(myIntent, "Share image via"))
                } else {
                    Toast.makeText(this, getString(R.string.select_image_doc), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns the packets to the caller as the activity result
     */
    private fun prepareActivityResult() {
        val intent = Intent()
        // orgItems is null when the activity was not opened for packets, so the result then
        // carries no packets.
        intent.putParcelableArrayListExtra(ITEMS, orgItems)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Passes the org list of Packets back before closing
     */
    override fun onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // will not receive it.
        prepareActivityResult()
        super.onBackPressed()
    }

    override fun onImageChosen(
        photo: Photo, selectedBytes: Int, isChecked: Boolean, adapter: ImageSelectAdapter
    ): Boolean {
        // A checked photo adds its bytes and an unchecked one subtracts them, so totalSize follows
        // every accepted toggle. For example, checking 300 and then unchecking 300 gives a net
        // change of 0.
        var change = selectedBytes
        change = if (isChecked) {
            change
        } else {
            change * -1
        }
        totalSize += change




        // Set the selected image sizes
        txtTotalSize!!.text =
            String.format(Locale.ENGLISH, getString(R.string.total_size_in_mb), totalSize / (1024))
        // The limit 5120 equals 5 × 1024, the same 5 MB passed to the error message, in the units
        // that are divided by 1024 for display. The photo is saved only while the running total
        // stays below it; otherwise the toggle is undone, false is returned and the photo is not
        // updated.
        if (totalSize < 5120f) {
            surveyApp.mPhotoDataSource.updatePhoto(photo)
            return true
        } else {
            totalSize -= change
            txtTotalSize!!.text =
                String.format(Locale.ENGLISH, getString(R.string.total_size_in_mb), totalSize / (1024))
            photo.isSelected = !isChecked
            adapter.notifyDataSetChanged()
            Toast.makeText(
                this, getString(R.string.error_size_exceeds, 5),
                Toast.LENGTH_LONG
            ).show()
        }
        return false
    }

    /**
     * Type 1 returns packets, 2 documents, 4 damage reports, and 5 packets with a non-blank
     * handyman value. Only items with photos are kept. A null or empty source list, or any other
     * type, gives an empty list.
     */
    fun getItemsWithImages(type: Int): List<AlbumPhoto> {
        val items: MutableList<AlbumPhoto> = ArrayList()
        if (type == 1) {
            if (orgItems != null && !orgItems!!.isEmpty()) {
                for (item in orgItems!!) {
                    if (!item.photos.isEmpty()) {
                        items.add(item)
                    }
                }
                return items
            }
        }
        if (type == 2) {
            if (documents != null && !documents!!.isEmpty()) {
                for (document in documents!!) {
                    if (!document.photos.isEmpty()) {
                        items.add(document)
                    }
                }
                return items
            }
        }
        if (type == 4) {
            if (damageReports != null && !damageReports!!.isEmpty()) {
                for (damageReport in damageReports!!) {
                    if (!damageReport.photos.isEmpty()) {
                        items.add(damageReport)
                    }
                }
                return items
            }
        }
        if (type == 5) {
            if (orgItems != null && !orgItems!!.isEmpty()) {
                for (serviceItems in orgItems!!) {
                    // The non-short-circuit `and` evaluates both conditions. Both must be true for
                    // the item to be kept.
                    if (!serviceItems.handyman.isNullOrBlank() and serviceItems.photos.isNotEmpty()) {
                        items.add(serviceItems)
                    }
                }
            }
        }
        return items
    }

    /**
     * calculate size of the selected images
     *
     * @param type of image
     */
    private fun size(type: Int): Float {
        // get total size in float
        var size = 0f
        // get items with images
        val items = getItemsWithImages(type)
        // sum the file sizes of all selected photos
        for (item in items) {
            for (photo in item.getAllPhotos()) {
                if (photo.isSelected) {
                    // Only selected photos count toward the total.
                    size += Utils.getFileSize(photo.photo_abs_name).toFloat()
                }
            }
        }
        return size
    }

    companion object {
        const val ITEMS = "items"
        const val SUMMARY_TYPE = "Summary_type"
        const val SURVEY_ID = "survey_id"
    }
}
