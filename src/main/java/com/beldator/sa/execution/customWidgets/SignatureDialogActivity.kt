/*
 * Captures a hand-drawn signature on a custom drawing view, or shows one stored earlier, for a
 * job, a delivery note or a goods item, depending on the extras in the starting intent. onCreate
 * reads the extras, asks a data source for any stored image path and, if one is found, sets that
 * image as the view's background and locks the view. On confirm, the view is drawn into a bitmap
 * and written as a PNG, and its path is saved through the data source that matches the summary
 * type. For item and delivery-note summaries, packet statuses and job volume are updated too, and
 * location updates start when GPS is enabled.
 */
package com.beldator.sa.execution.customWidgets

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class SignatureDialogActivity : AppCompatActivity() {
    /**
     * Starts from the intent extra, but is forced to true when a stored signature is found and
     * reset to false by the clear button.
     */
    private var isReadOnly: Boolean = false
    private var jobId: Long = 0
    private lateinit var mPaint: Paint
    private lateinit var app: SurveyApp
    /**
     * Compared case-insensitively with "Customer" and "Supervisor"; any value other than
     * "Customer" is handled as a supervisor signature when saving.
     */
    private var signType: String = "Customer"
    private var summaryType: String? = "Job_Summary_Summary"
    private var fileName: String? = null
    private lateinit var signConstant: String
    private lateinit var myView: MyView
    /**
     * 1 for a customer signature, 2 for anything else; handed to the location listener.
     */
    private var signTypeInt : Int = 0
    private var isGoods: Boolean = false
    /**
     * -1 when the extra is absent; the item-based branches use it as the key for goods records.
     */
    private var itemId : Long = 0
    private lateinit var lblSignature : TextView
    private lateinit var locationMangaer : LocationManager
    private lateinit var locationListener : LocationListener
    /**
     * -1 when the extra is absent, which makes the delivery-note lookup fall through to the job
     * lookup.
     */
    private var delivery_note_id : Long = 0
    public override fun onCreate(savedInstanceState: Bundle?) {
        this.setTheme(R.style.SignatureTheme)
        super.onCreate(savedInstanceState)

        //set FullScreen Code
        val windowInsetsControllerCompat = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.statusBars())
        windowInsetsControllerCompat.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        setContentView(R.layout.signature)
        lblSignature = findViewById(R.id.lblSignature)
        val btnSignClear = findViewById<Button>(R.id.btnSignClear)
        jobId = 0
        val bundle = intent.extras
        if (bundle != null) {
            jobId = bundle.getLong("jobId")
            // When any extras are present, "sign_type" must be one of them, or the non-null
            // assertion throws.
            signType = bundle.getString("sign_type")!!
            summaryType = bundle.getString("summary_type")
            isReadOnly = bundle.getBoolean("isReadOnly")
            itemId = bundle.getLong("item_id",-1)
            delivery_note_id = bundle.getLong("delivery_note_id",-1)
        }

        if(signType.equals("Supervisor",ignoreCase = true))
            lblSignature.apply { text = getString(R.string.supervisor_signature) }

        myView = findViewById<MyView>(R.id.viewSignature)
        myView.setReadOnly(isReadOnly) // for only Read
        app = applicationContext as SurveyApp
        // A null result from Utils becomes an empty string, so the later job lookup and save
        // always get a non-null constant.
        signConstant = Utils.setSignConstant(signType, summaryType) ?: ""

        signTypeInt = if (signType.equals("Customer",ignoreCase = true)) 1 else 2

        // A stored signature is only looked up for a positive job id; without extras jobId stays 0
        // and the view starts empty and editable. summary_type must be present here, or the
        // assertions below throw.
        if (jobId > 0) {
            // The stored signature is read from a different source depending on summary type.
            // Goods received, goods returned, putaway, and picklist with an item are read per
            // item; delivery notes per note id; everything else per job and sign constant.
            fileName = if(!summaryType!!.equals("Goods_Received_Summary",ignoreCase = true)
                && !summaryType!!.equals("Goods_Returned_Summary",ignoreCase = true)
                && !summaryType!!.equals("putaway_summary",ignoreCase = true)
                && !(summaryType!!.equals("picklist_summary",ignoreCase = true) && itemId > 0)){
                // This branch needs a positive note id; with the default -1 the job table is read
                // instead. The Customer_Info_Summary test below is case-sensitive, unlike the
                // others.
                if (summaryType!!.equals("Delivery_Note_Summary",ignoreCase = true) && delivery_note_id > 0){
                    if(signType.equals("Customer",true))
                        app.mDeliveryNoteDataSource.getCustomerSign(delivery_note_id)
                    else
                        app.mDeliveryNoteDataSource.getSupervisorSign(delivery_note_id)
                }else if(summaryType == "Customer_Info_Summary"){
                   app.mCustomerInfoDataSource.getSign(jobId)
                }else {
                    app.mJobDataSource.getSign(jobId, signConstant!!)
                }
            }
            else{
                if(signType.equals("Customer",true))
                    app.mGoodsReceiveReturnDataSource.getCustomerSign(itemId)
                else
                    app.mGoodsReceiveReturnDataSource.getSupervisorSign(itemId)
            }

            // Any non-blank stored path locks the view, even if the file itself no longer exists
            // and nothing is shown.
            if (!fileName.isNullOrBlank()) {
                isReadOnly = true

                if (File(fileName!!).exists()) {

                    // createFromPath may return null for a file it cannot decode, leaving the view
                    // without a background.
                    var d = Drawable.createFromPath(fileName)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        @Suppress("DEPRECATION")
                        myView.setBackgroundDrawable(d)
                    } else {
                        myView.setBackground(d)
                    }
                }
            }

        }
        // Round joins and caps with a 6 px stroke in black; the edit button later changes this
        // same Paint object.
        mPaint = Paint()
        mPaint.setAntiAlias(true)
        mPaint.setDither(true)
        mPaint.setColor(Color.BLACK)
        mPaint.setStyle(Paint.Style.STROKE)
        mPaint.setStrokeJoin(Paint.Join.ROUND)
        mPaint.setStrokeCap(Paint.Cap.ROUND)

        mPaint.setStrokeWidth(6f)
        myView.setPaint(mPaint)
        val btnSignOk = findViewById<Button>(R.id.btnSignOk)

        // Hiding the confirm button, together with setReadOnly below, keeps a stored signature
        // from being overwritten unless the user clears it first.
        if (isReadOnly == true) {
            btnSignOk.visibility = View.GONE
        }


        // Called again because isReadOnly may have been set to true by the lookup above, after the
        // first call.
        myView.setReadOnly(isReadOnly) // for only Read

        btnSignOk.setOnClickListener {
            // Both the last touch point still at 0,0 and isSkch being false are taken as no
            // drawing, and only show a prompt; the activity stays open.
            if (myView.mX == 0.0f && myView.mY == 0.0f) {
                Toast.makeText(
                    this@SignatureDialogActivity,
                    resources.getString(R.string.please_signature), Toast.LENGTH_SHORT
                ).show()

            } else if (myView.isSkch == false) {
                Toast.makeText(
                    this@SignatureDialogActivity,
                    resources.getString(R.string.please_signature), Toast.LENGTH_SHORT
                ).show()
            } else {

                // Set before saving; either catch block below replaces it with RESULT_CANCELED.
                setResult(RESULT_OK, Intent())

                val width = myView.getWidth()

                // The bitmap has the view's full size, and View.draw renders the background as
                // well as the strokes into it, so a reloaded image is kept under new strokes.
                val bitmap =
                    Bitmap.createBitmap(width, myView.getHeight(), Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)

                myView.draw(canvas)
                Log.e(
                    "QuickMove",
                    "FingerPaintActivity : width is " + bitmap.getWidth()
                )
                try {


                    // Removes the previously stored image so the stored path is not kept pointing
                    // at an outdated picture.
                    if (!fileName.isNullOrEmpty()) {
                        val preFile = File(fileName!!)
                        if (preFile.exists())
                            preFile.delete()
                    }


                    // Create File

                    var  path = Utils.createFile(
                        this,
                        "Sign_" + signType + "_" + summaryType + "_" + jobId,
                        "sign"
                    )

                    // Utils.createFile must return a path; a null result would throw here rather
                    // than in the catch blocks, which only handle I/O errors.
                    val file = File(path!!)
                    // The file is written and closed before it is recorded, so a write error
                    // leaves no record of it.
                    FileOutputStream(file).use { ostream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                        ostream.flush()
                    }

                    // Stays 0 unless the summary is item-based, so the location listener gets an
                    // item id only for those summaries.
                    var itemIdVar = 0L

                    // The same test as the lookup in onCreate, so a signature is saved to the
                    // store it was loaded from. Example: picklist_summary with itemId -1 goes to
                    // the job table, while with itemId 5 it goes to the goods records.
                    if (summaryType!!.equals("Goods_Received_Summary", ignoreCase = true)
                        || summaryType!!.equals("Goods_Returned_Summary", ignoreCase = true)
                        || summaryType!!.equals("putaway_summary", ignoreCase = true)
                        || (summaryType!!.equals("picklist_summary", ignoreCase = true) && itemId > 0)) {
                        itemIdVar = itemId
                        saveForGoodsReceived(file)
                        updatePacketRemoteStatus(summaryType)
                    }
                    else if (summaryType!!.equals("Delivery_Note_Summary", ignoreCase = true)) {
                        saveForDeliveryNote(file)
                        updatePacketRemoteStatus(summaryType)
                    }
                    else if (summaryType == "Customer_Info_Summary") {
                        app.mCustomerInfoDataSource
                            .saveSignature(jobId, file.path)
                    }
                    else {
                        app.mJobDataSource.saveSign(jobId, file.path, signConstant)
                    }

                    // Location is requested only when the GPS provider is switched on in settings.
                    // Below, the request is skipped only when both fine and coarse permission are
                    // missing.
                    if (displayGpsStatus()) {
                        if (ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // no location permission, the signature is saved without a position
                        } else {
                                locationMangaer =
                                    getSystemService(LOCATION_SERVICE) as LocationManager
                                locationListener =
                                    MyLocationListener(this, app, itemIdVar, delivery_note_id, jobId, summaryType, signTypeInt)
                                // Updates are not limited in time and fire after 100 m of
                                // movement; the same listener gets both GPS and network fixes.
                                locationMangaer.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    0L,
                                    100.0f,
                                    locationListener
                                )

                               locationMangaer.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    0L, 100.0f, locationListener
                                )

                            }

                        }


                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    Log.i("QuickMove", "FingerPaintActivity ***** FileNotFoundException: $e")
                    setResult(RESULT_CANCELED, Intent())
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.i("QuickMove", "FingerPaintActivity ***** IOException: $e")
                    setResult(RESULT_CANCELED, Intent())
                }

                // The activity closes after a save attempt whether or not it succeeded.
                finish()
            }
        }

        val btnSignCancel = findViewById<Button>(R.id.btnSignCancel)
        btnSignCancel.setOnClickListener {
            setResult(RESULT_CANCELED, Intent())
            finish()
        }

        val btnEdit = findViewById<Button>(R.id.btnSignEdit)
        btnEdit.setOnClickListener {
            // Only strokes drawn after this use the white 25 px paint; strokes already on the view
            // are not redrawn.
            mPaint.setColor(Color.WHITE)
            mPaint.setStrokeWidth(25f)
        }

        // Clearing also unlocks a stored signature: it re-enables drawing, shows the confirm
        // button and replaces the loaded image with the default background.
        btnSignClear.setVisibility(View.VISIBLE)
        btnSignClear.setOnClickListener {
            isReadOnly = false

            btnSignOk.visibility = View.VISIBLE
            myView.setReadOnly(isReadOnly)
            myView.clear()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                @Suppress("DEPRECATION")
                myView.setBackgroundResource(R.drawable.signature_background)
            } else {
                val drawableSelector =
                    getResources().getDrawable(R.drawable.signature_background)
                myView.setBackground(drawableSelector)
            }
        }

    }

    /**
     * Reads the GPS provider flag from the secure settings; network location being on alone does
     * not count.
     */
    private fun displayGpsStatus(): Boolean {
        val contentResolver = baseContext.contentResolver
        return Settings.Secure.isLocationProviderEnabled(
           contentResolver, LocationManager.GPS_PROVIDER
        )
    }

    /**
     * Stores the absolute path in the customer or supervisor column of the note given by
     * delivery_note_id.
     */
    private fun saveForDeliveryNote(file : File){
        if(signType.equals("Customer",true)){
           app.mDeliveryNoteDataSource.setCustomerSign(delivery_note_id,file.absolutePath)
        }else{
            app.mDeliveryNoteDataSource.setSupervisorSign(delivery_note_id,file.absolutePath)
        }
    }
    /**
     * For storage operation types 2 and 6 on a job whose flat-volume flag is 1, the item's volume
     * is subtracted from the job's goods volume, but only when neither signature has been stored
     * yet, so the second signer does not subtract it again. The signature path is stored
     * afterwards in every case.
     */
    private fun saveForGoodsReceived(file : File){
        var goodReceiveReturn = app.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(itemId)
        if (goodReceiveReturn != null) {
            if(goodReceiveReturn.storageOpearationType == 2 || goodReceiveReturn.storageOpearationType==6){
                // The job for jobId must exist, or the assertion throws.
                var job = app.mJobDataSource.getJob(jobId)!!
                if(job.isFlatVolFlag==1){
                    if(goodReceiveReturn.customerSignAbsPath.isNullOrBlank() &&
                        goodReceiveReturn.supervisorSignAbsPath.isNullOrBlank()){
                        var goodsRecevedReturnVol = app.mJobDataSource.getGoodsRecevedReturnVol(job.id)
                        var recVolume = goodReceiveReturn.recVolume
                        var recVolumeUnit = goodReceiveReturn.recVolumeUnit
                        var jobUnit = job.volUnit

                        // The item volume is converted using its own unit and the job's unit
                        // index, with an empty unit name when the job has none. Example: job total
                        // 10 and converted item volume 4 gives 6, which is saved; a converted
                        // volume of 12 gives -2, and the total is left unchanged.
                        var deductValue = goodsRecevedReturnVol - convertVolume(recVolume,recVolumeUnit, Utils.getVolUnitInt(applicationContext,jobUnit ?: "")).toFloat()
                        if(deductValue>=0){
                            app.mJobDataSource.updateGoodsRecevedReturnVol(jobId,deductValue)
                        }
                    }
                }
            }
        }
        if(signType.equals("Customer",true)){
            app.mGoodsReceiveReturnDataSource.setCustomerSign(itemId,file.absolutePath)
        }else{
            app.mGoodsReceiveReturnDataSource.setSupervisorSign(itemId,file.absolutePath)
        }
    }

    /**
     * Reached only from the save path, after the signature path has been stored.
     */
    private fun updatePacketRemoteStatus(summaryType : String?){
        if(summaryType != null){
            if(summaryType.equals("Delivery_Note_Summary",true) && delivery_note_id > 0){
               var packets = app.mPacketDataSource.getAllPacketsForSummary(jobId,delivery_note_id)
                if(!packets.isNullOrEmpty()){
                    // Only packets of types 1, 2 and 3 in this note are marked Delivered; other
                    // types keep their status.
                    var ids = packets.filter { it.packetType == 1 || it.packetType == 2
                                        || it.packetType == 3  }.map { it.id }.toHashSet()
                    app.mPacketDataSource.updateRemoteStatus(ids, PacketStatus.Delivered.value)
                }
            }

            // Unlike the save branch, picklist_summary matches here without checking itemId.
            if(summaryType.equals("Goods_Received_Summary",true)
                || summaryType.equals("Goods_Returned_Summary",true)
                || summaryType.equals("putaway_summary",true)
                || summaryType.equals("picklist_summary",true)){
                var ids = app.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(itemId)
                // The storage volume status is updated even when no packets are mapped to the
                // item.
                app.mStorageVolumeDataSource.updateStatus(itemId)
                if(ids.isNotEmpty()){
                    // The goods record for itemId must exist when packets are mapped, or the
                    // assertion throws.
                    val goodReceiveReturn = app.mGoodsReceiveReturnDataSource
                        .getGoodReceiveReturn(itemId)!!
                    // storage operation type decides the new packet status
                    when(goodReceiveReturn.storageOpearationType){
                        // Types 3, 4 and 5 become Storage, 1 and 7 TransitStorage, 2 and 6
                        // Available with the extra flag set; any other type leaves the packets
                        // unchanged.
                        3, 4, 5 -> app.mPacketDataSource.updateRemoteStatus(ids.toHashSet(), PacketStatus.Storage.value)
                        1 -> app.mPacketDataSource.updateRemoteStatus(ids.toHashSet(), PacketStatus.TransitStorage.value)
                        2, 6 -> app.mPacketDataSource.updateRemoteStatus(ids.toHashSet(), PacketStatus.Available.value,true)
                        7 -> app.mPacketDataSource.updateRemoteStatus(ids.toHashSet(), PacketStatus.TransitStorage.value)
                    }
                }
            }
        }
    }

}
