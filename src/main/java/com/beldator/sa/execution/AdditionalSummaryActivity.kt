/*
 * Shows one summary screen chosen by the SUMMARY_TYPE extra and keeps the job id, survey id and
 * completion flag in public fields. The fragment is created and added only when the container is
 * empty. After a configuration change the restored fragment is reused, so a second copy is not
 * stacked. Damage report and pre-packing checklist both use DamageReportFragment, and any other
 * type, including a missing extra read as "", gets a blank Fragment. Activity results are
 * forwarded to the hosted fragment before the superclass handles them.
 */
package com.beldator.sa.execution

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.fragments.survey.AdditionalServicesFragment
import com.beldator.sa.execution.fragments.survey.CustomerInfoSummaryFragment

class AdditionalSummaryActivity : AppCompatActivity() {

    lateinit var fragment : Fragment
    var isJobCompleted: Boolean = false
    var summaryType: String = "Customer_Info_Summary"
    var jobId: Long = -1
    var surveyId: Long = -1


    companion object {
        const val JOB_ID = "JOB_ID"
        const val SURVEY_ID = "SURVEY_ID"
        const val SUMMARY_TYPE = "SUMMARY_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate inflates the window; the no-action-bar
        // theme lets the layout toolbar be installed as the support action bar.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_additional_summary)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        val intentFromSummary = intent
        if (intentFromSummary != null)  {
            jobId = intentFromSummary.getLongExtra(JOB_ID, -1)
            surveyId = intentFromSummary.getLongExtra(SURVEY_ID, -1)
            // A missing extra becomes "" rather than the field's default, so it lands in the else
            // branch and shows an empty Fragment.
            summaryType = intentFromSummary.getStringExtra(SUMMARY_TYPE) ?: ""
            isJobCompleted = intentFromSummary.getBooleanExtra("job_status", false)
        }
        // On recreation the fragment manager has already restored the earlier fragment here;
        // adding another would put two in the container.
        val restored = supportFragmentManager.findFragmentById(R.id.lytContainer)
        if (restored != null) {
            fragment = restored
        } else when (summaryType) {
            "Customer_Info_Summary" -> {
                fragment = CustomerInfoSummaryFragment()
                supportFragmentManager.beginTransaction().add(R.id.lytContainer, fragment).commit()
            }
            "Additional_Services_Summary" -> {
                fragment = AdditionalServicesFragment()
                supportFragmentManager.beginTransaction().add(R.id.lytContainer, fragment).commit()
            }
            "Damage_Report_Summary" -> {
                fragment = DamageReportFragment()
                supportFragmentManager.beginTransaction().add(R.id.lytContainer, fragment).commit()
            }
            "Pre_Packing_Checklist" -> {
                fragment = DamageReportFragment()
                supportFragmentManager.beginTransaction().add(R.id.lytContainer, fragment).commit()
            }
            else -> {
                fragment = Fragment()
                supportFragmentManager.beginTransaction().add(R.id.lytContainer, fragment).commit()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // fragment is always assigned in onCreate, so this lateinit access is initialised before
        // any result can arrive.
        fragment.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
