/*
 * Stores each location fix it receives against a record chosen by the summary type. For the goods
 * received, goods returned, picklist and putaway summaries, only the coordinates are written,
 * through the goods receive/return data source, keyed by id. For any other type, it loads or
 * creates the SignatureLocation for the job, summary type and sign type. It then fills in the
 * coordinates, a reverse-geocoded address and a timestamp before saving the record. The provider
 * callbacks do nothing.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.SignatureLocation
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class MyLocationListener(private val context: Context, private val app: SurveyApp, private val id: Long, private val delivery_note_id: Long, private val jobid: Long, val summeryType: String?=null, val signType :Int=0) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // The comparisons ignore case; a null summeryType throws here because of !!.
        if (summeryType!!.equals("Goods_Received_Summary",true) || summeryType!!.equals("Goods_Returned_Summary",true) || summeryType!!.equals("picklist_summary",true) || summeryType!!.equals("putaway_summary",true))
        {
            app.mGoodsReceiveReturnDataSource.updateLongitudeLatitude(this.id, location.longitude, location.latitude)
        }
        else
        {
            // A null result means no location has been stored yet for this job, summary type and
            // sign type, so a new record is created.
            var signatureLocation = app.mSignatureLocationDataSource.getSignatureLocation(jobid,summeryType,signType)
            if (signatureLocation==null)
            {
                signatureLocation = SignatureLocation()
            }

            signatureLocation.latitude = location.latitude
            signatureLocation.longitude = location.longitude

            // Any geocoder failure is swallowed, including an empty result list, where
            // addresses[0] throws. The address then keeps whatever value the record already had.
            try{
                val geocoder = Geocoder(context, Locale.getDefault())
                if (signatureLocation.latitude != null && signatureLocation.longitude != null)
                {
                    val addresses = geocoder.getFromLocation(signatureLocation.latitude!!, signatureLocation.longitude!!, 1)
                    val address = addresses[0].getAddressLine(0)
                    val city = addresses[0].locality ?: ""
                    val state = addresses[0].adminArea ?: ""
                    val country = addresses[0].countryName ?: ""


                    // Parts that are missing become empty strings, so a result with only a country
                    // gives ", , country " with no postal code suffix.
                    val postalCode = if (addresses[0].postalCode != null) "Pin - " + addresses[0].postalCode else ""
                    signatureLocation.address = "$city, $state, $country $postalCode"
                }
            }
            catch (ex : Exception)
            {

            }

            // The timestamp is refreshed on every fix, for new and existing records alike.
            signatureLocation.dateTime = Utils.getCurrentDate("MM/dd/yyyy, HH:mm:ss")

            // An id of 0 or less marks a record that has not been saved yet, so the key fields are
            // filled in only then and existing records keep theirs.
            if (signatureLocation.id<=0)
            {
                signatureLocation.jobId = jobid
                signatureLocation.summeryType = summeryType
                signatureLocation.signType = signType
            }

            app.mSignatureLocationDataSource.createOrUpdate(signatureLocation)
        }
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
}
