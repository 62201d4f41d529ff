/*
 * Lets the user add an item, a vehicle or a pet to a job by hosting one of three add fragments.
 * onCreate reads the job, packet id, packet type and damaged flag from the launching intent and
 * loads the job from the application's job data source. The job's goods-type remote key then picks
 * the fragment by simulating a click on the hidden bottom-navigation item, which goes through the
 * listener to displayFragment. displayFragment passes the same four values to the fragment as
 * arguments. Public helpers build packet labels, compute percentage amounts and start barcode
 * scans, and barcode results with request code 1 are handed back to the item fragment.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.fragments.survey.AddArticleFragment
import com.beldator.sa.execution.fragments.survey.AddPetFragment
import com.beldator.sa.execution.fragments.survey.AddvehicleFragment
import com.beldator.sa.execution.utils.Utils

class AddArticleBottomTabActivity : AppCompatActivity() {

    companion object {
        val REQUEST_LBH = 4
    }

    private lateinit var navItemWise:View
    private lateinit var navVehWise:View
    private lateinit var navPetWise:View
    private lateinit var navigation: BottomNavigationView
    // ids handed back to the caller in onBackPressed
    var newItemIds = HashSet<Int>()
    /**
     * The fragment currently shown in fragment_container; onActivityResult casts it to
     * AddArticleFragment.
     */
    private  var fragment:Fragment? = null
    var jobId: Long = 0
    var job: Job? = null
    /**
     * 0 means no existing packet, i.e. create mode: the bottom bar is kept hidden otherwise, and
     * onBackPressed returns new ids only when this is 0.
     */
    private var packetId: Long = 0
    private var packetType: Int = 0
    private lateinit var surveyApp: SurveyApp
    /**
     * Nullable but never null in practice: it starts false and Bundle.getBoolean returns false
     * when the key is absent, so the !! in displayFragment holds.
     */
    private var isDamagedPacket: Boolean? = false
    private lateinit var appbar: AppBarLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = null
        setContentView(R.layout.activity_add_article_bottom_tab)
        surveyApp = applicationContext as SurveyApp
        findViewById<View>(R.id.toolbar).visibility = View.GONE
        val toolbar = findViewById<Toolbar>(R.id.addArticleBottomTabActivityToolbar)

        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        // Clearing the scroll flags pins the toolbar so it does not scroll away with the fragment
        // content.
        params.scrollFlags = 0
        toolbar.layoutParams = params
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        appbar = findViewById(R.id.appbar)
        val extras = intent.extras
        if (extras != null) {
            jobId = extras.getLong("jobId", 0L)
            packetId = extras.getLong("packetId", 0L)
            packetType = extras.getInt("packetType", 0)
            job = surveyApp.mJobDataSource.getJob(jobId)
            isDamagedPacket = extras.getBoolean("isDamagedPacket")
        }

        navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navItemWise = navigation.findViewById(R.id.navigation_item_wise)
        navVehWise = navigation.findViewById(R.id.navigation_vehicle)
        navPetWise = navigation.findViewById(R.id.navigation_pet)
        // The bar stays hidden; the tab is chosen from the job's goods type below, not by the
        // user.
        navigation.visibility = View.GONE

        // Requires a loaded job whose enquiry has a goods type, so the intent must carry a valid
        // jobId; key 4 opens the vehicle form, 5 the pet form, and any other value the item form.
        val goodsTypeRemoteKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job!!.jobEnquiry!!.goods_type!!)
        try {
            when(goodsTypeRemoteKey) {
                4 -> navVehWise.performClick() //  Vehicle
                5 -> navPetWise.performClick()  // Pet
                else->{
                    navItemWise.performClick() // Item wise
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Keeps the soft keyboard closed when the form first opens, even if a field takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

    }


    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            // An item with id 0 is hidden; its id still reaches displayFragment, which matches
            // none of the three tabs.
            if (item.itemId == 0) {
                item.isVisible = false
            }
            displayFragment(item.itemId)
            // Returning false means the tapped item is not drawn as selected.
            return false
        }
    }

    private fun displayFragment(id: Int) {
        // Re-expands the app bar so the new fragment's header is visible after a switch.
        appbar.setExpanded(true,true)


        when(id) {
            R.id.navigation_item_wise ->{
                fragment = AddArticleFragment()
            }

            R.id.navigation_vehicle -> {
                fragment = AddvehicleFragment()
            }
            R.id.navigation_pet -> {
                fragment = AddPetFragment()
            }
        }
        // Every fragment gets the same four arguments; they must be set before the transaction
        // commits so the fragment can read them when it is created.
        val bundle = Bundle()
        bundle.putLong("jobId", jobId )
        bundle.putLong("packetId", packetId )
        bundle.putInt("packetType", packetType )
        bundle.putBoolean("isDamagedPacket", isDamagedPacket!! )
        if(packetId != 0L) {
            navigation.visibility = View.GONE
        }
        fragment!!.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes any fragment already in the container, so only one form is hosted at a
        // time.
        transaction.replace(R.id.fragment_container, fragment!!)
        transaction.commit()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Only create mode sends back newItemIds as "newIds" with RESULT_OK; editing an existing
        // packet finishes without setting a result.
        if (packetId == 0L) {
            Utils.hideSoftKeyboard(this)
            val returnIntent = Intent()
            returnIntent.putIntegerArrayListExtra("newIds", ArrayList(newItemIds))
            setResult(Activity.RESULT_OK, returnIntent)

        }


        finish()
    }

    /**
     * Builds a label as the next packet number plus a prefix: types 0 to 6 read a stored prefix
     * from shared preferences, falling back to the upper-cased type name, and any other type gets
     * an empty prefix.
     */
    fun getAutoPacketLabel(packetType: Int): String{
        val sharedPref = this.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val strPacketType = Utils.getPacketTypeStr(this, packetType).uppercase()
        val autoLabelExt = when(packetType){
            0 -> sharedPref.getString("com.beldator.sa.survey.ItemPrifixId",strPacketType )
            1 -> sharedPref.getString("com.beldator.sa.survey.PacketPrifixId",strPacketType )
            2 -> sharedPref.getString("com.beldator.sa.survey.CratePrifixId",strPacketType )
            3 -> sharedPref.getString("com.beldator.sa.survey.LiftvanPrifixId",strPacketType )
            4 -> sharedPref.getString("com.beldator.sa.survey.VehiclePrifixId",strPacketType )
            5 -> sharedPref.getString("com.beldator.sa.survey.PetPrifixId",strPacketType )
            6 -> sharedPref.getString("com.beldator.sa.survey.DirectPrifixId",strPacketType )
            else -> ""}

        // If the packet data source reports last index 7 for this type and job, the label is "8"
        // followed by a space and the prefix.
        return (surveyApp.mPacketDataSource.getPacketLastIndex(packetType,jobId) + 1L).toString() + " "+ autoLabelExt
    }


    /**
     * Empty or non-numeric fields count as 0; declared 2500 and percent 4 give 2500 * 4 / 100 =
     * 100.0.
     */
    fun getAmount(edtDeclared:EditText, edtPercent: EditText): Float{
        return getValueOrZero(edtDeclared) * getValueOrZero(edtPercent) / 100
    }

    fun getValueOrZero(editText: EditText?): Float {
        var value = 0.0f
        if (editText != null && editText.text != null && editText.text.isNotEmpty()) {
            try {
                // toFloatOrNull returns null instead of throwing, so text like "12a" yields 0.0.
                value = editText.text.toString().toFloatOrNull() ?: 0.0f
            } catch (e: NumberFormatException) { /* Swallow */
            }
        }
        return value
    }

    /**
     * The caller's request code comes back in onActivityResult, but only code 1 is forwarded to a
     * fragment.
     */
    fun scanQR(REQUEST_CODE:Int) {
        val intent = Intent(this, BarcodeReaderActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 results are passed on only when OK and carrying data, and the cast assumes the
        // item-wise fragment is the one showing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            (fragment as AddArticleFragment).setActivityResult(data)
        }

    }

}
