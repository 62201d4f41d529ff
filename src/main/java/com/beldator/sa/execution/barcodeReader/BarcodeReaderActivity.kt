/*
 * Reads barcodes from a ZBar camera view or from a typed code and sends each code to one of three
 * places: back to the caller as an Intent extra, to the static `worker`, or, in multi-scan mode,
 * into the packet selected in a spinner. Camera codes arrive through `handleResult`, and typed
 * codes through the send action or the enter button. Both paths go through `onScanned` and then
 * `scan`. In multi-scan mode, `scan` checks the code with the packet data source, saves it on the
 * selected packet, swaps that packet back into the adapter's list and moves the spinner on through
 * dialogs. After most outcomes, a background thread waits one second and calls `resetPreview`,
 * which restarts the camera on the UI thread. `scannerView`, `cameraId`, `spinner` and
 * `packetScanAdapter` are the state shared by these steps.
 */
package com.beldator.sa.execution.barcodeReader

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.google.android.gms.common.annotation.KeepName
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.barcodeReader.worker.ScannerWorker
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.PermissionUtils
import com.beldator.sa.execution.utils.PermissionUtils.Companion.isPermissionGranted
import com.beldator.sa.execution.utils.Utils

import java.lang.Thread.sleep

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

/**
 * Hosts the scanner and implements the callbacks for permissions, the flash and facing toggles,
 * and ZBar results.
 */
@KeepName
class BarcodeReaderActivity : AppCompatActivity(),
	ActivityCompat.OnRequestPermissionsResultCallback, CompoundButton.OnCheckedChangeListener,
	ZBarScannerView.ResultHandler {

	private lateinit var beepmanager: BeepManager
	private var packetScanAdapter: PacketScanSpinnerAdapter? = null
	private var spinner: Spinner? = null
	private var nextBtn: Button? = null
	/**
	 * Stays -1 unless multi-scan mode reads `JOB_ID`, and is then passed to
	 * `getPacketsWhichNeedScan`.
	 */
	private var jobId = -1L
	private var isMultiScan = false

	private lateinit var mSurveyApp: SurveyApp
	private lateinit var permissionUtils: PermissionUtils
	lateinit var scannerView: ZBarScannerView
	/**
	 * Passed unchanged to every `startCamera` call, and changed only by the facing switch through
	 * `cameraIdFor`, which also returns -1 when no camera matches.
	 */
	private var cameraId = -1

	private val isCameraAvailable
		get() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

	override fun onCreate(savedInstanceState: Bundle?) {
		setTheme(R.style.AppTheme_NoActionBar)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activtiy_barcode_reader)
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setHomeButtonEnabled(true)
		mSurveyApp = application as SurveyApp
		// `spinner`, `nextBtn` and `packetScanAdapter` are set only in this branch, so in
		// single-scan mode they stay null and the `!!` uses further down run only on multi-scan
		// paths.
		if (intent.getBooleanExtra(IS_MULTI_SCAN, false)) {
			isMultiScan = true
			jobId = intent.getLongExtra(JOB_ID, -1)
			nextBtn = findViewById(R.id.nextPkt)
			nextBtn!!.visibility = View.VISIBLE
			spinner = findViewById(R.id.pktSpinner)
			spinner!!.visibility = View.VISIBLE
			spinner!!.let {
				// If the data source returns null, the adapter stays null and the spinner is
				// hidden.
				packetScanAdapter = getPacketsList()?.let { it1 ->
					PacketScanSpinnerAdapter(this, it1)
				}
				it.adapter = packetScanAdapter
				if (it.adapter == null)
					it.visibility = View.GONE
			}
			nextBtn?.clearFocus()
			spinner?.clearFocus()
			// Passing true makes the Next button wrap from the last packet back to the first
			// instead of showing the end-of-list dialog.
			nextBtn!!.setOnClickListener { _ ->
				setNextSpinnerPos(true)
				nextBtn?.clearFocus()
				spinner?.clearFocus()
			}
		}

		beepmanager = BeepManager(this)

		findViewById<AppCompatToggleButton>(R.id.tbFlash).visibility =
			if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) View.VISIBLE else View.GONE

		// Set up the camera switch button according to the number of cameras.
		findViewById<AppCompatToggleButton>(R.id.facingSwitch).visibility =
			if (Camera.getNumberOfCameras() <= 1) View.GONE else View.VISIBLE

		findViewById<AppCompatToggleButton>(R.id.facingSwitch).setOnCheckedChangeListener(this)
		findViewById<AppCompatToggleButton>(R.id.tbFlash).setOnCheckedChangeListener(this)
		// Only IME_ACTION_SEND is consumed (true); other editor actions return false so the
		// default handling still runs.
		findViewById<TextInputEditText>(R.id.edtScanId)
			.setOnEditorActionListener { _, i, _ ->
				if (i == EditorInfo.IME_ACTION_SEND) {
					nextBtn?.clearFocus()
					spinner?.clearFocus()
					onScanned(findViewById<TextInputEditText>(R.id.edtScanId).text.toString())
					return@setOnEditorActionListener true
				}
				false
			}
		findViewById<AppCompatImageButton>(R.id.ibScanEnter)
			.setOnClickListener {
				nextBtn?.clearFocus()
				spinner?.clearFocus()
				onScanned(findViewById<TextInputEditText>(R.id.edtScanId).text.toString())
			}

		permissionUtils = PermissionUtils(this)
		// Without the permission, the camera is built later in `onRequestPermissionsResult` or in
		// the catch path of `onResume`.
		if (isPermissionGranted(this, Manifest.permission.CAMERA)) {
			createCameraSource()
		} else {
			ActivityCompat.requestPermissions(
				this,
				arrayOf(Manifest.permission.CAMERA),
				PERMISSION_REQUESTS
			)
		}
	}

	/**
	 * Chooses the next position, and when there is none, either wraps or ends. For example, with 3
	 * packets and 0 selected, it goes to 1. With 2 selected, 3 is not below 3, so `allowNext`
	 * gives 0, while false gives -1 and opens `lastPacketScanned`.
	 */
	private fun setNextSpinnerPos(allowNext: Boolean) {
		packetScanAdapter?.apply {
			val pos =
				if (spinner!!.selectedItemPosition + 1 < list.size) spinner!!.selectedItemPosition + 1 else if (allowNext) 0 else -1
			if (pos > -1)
				spinner!!.setSelection(pos)
			else
				lastPacketScanned()
		}
	}

	private fun getPacketsList(): ArrayList<Packet>? {
		return mSurveyApp.mPacketDataSource.getPacketsWhichNeedScan(jobId)
	}

	private fun startQRCamera() {
		scannerView.startCamera(cameraId)
	}

	/**
	 * Configures the view before `setupScanner` and `startCamera`, and only then adds it to the
	 * container, so the view is shown already running.
	 */
	private fun initializeQRCamera() {
		scannerView = ZBarScannerView(this)    // Programmatically initialize the scanner view
		scannerView.setResultHandler(this@BarcodeReaderActivity) // Register ourselves as a handler for scan results.
		scannerView.setBackgroundColor(
			ContextCompat.getColor(
				this@BarcodeReaderActivity,
				R.color.colorTranslucent
			)
		)
		scannerView.setBorderColor(
			ContextCompat.getColor(
				this@BarcodeReaderActivity,
				R.color.primaryDarkColor
			)
		)
		scannerView.setLaserColor(
			ContextCompat.getColor(
				this@BarcodeReaderActivity,
				R.color.primaryDarkColor
			)
		)
		scannerView.setBorderStrokeWidth(10)
		scannerView.setSquareViewFinder(true)
		scannerView.setupScanner()
		scannerView.setAutoFocus(true)
		startQRCamera()
		findViewById<FrameLayout>(R.id.containerScanner).addView(scannerView)  // Add the scanner view to its container
	}

	/**
	 * A null result gives null contents, which `onQrResult` reports as an empty result.
	 */
	override fun handleResult(rawResult: Result?) {
		onQrResult(rawResult?.contents)
	}

	private fun onQrResult(contents: String?) {
		if (contents.isNullOrEmpty()) {
			Toast.makeText(
				this@BarcodeReaderActivity,
				"Empty Qr Result",
				Toast.LENGTH_LONG
			).show()
		} else {
			onScanned(contents)
		}
	}

	private fun createCameraSource() {
		if (isCameraAvailable)
			initializeQRCamera()
		else
			Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_LONG).show()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			onBackPressed()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Checked selects the front camera and unchecked selects the back one. The camera is stopped
	 * and restarted so the new index takes effect.
	 */
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		Log.d(TAG, "Set facing")
		when (buttonView.id) {
			R.id.facingSwitch -> {
				cameraId = cameraIdFor(
					if (isChecked) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
				)
				scannerView.stopCamera()
				scannerView.startCamera(cameraId)
			}
			R.id.tbFlash -> {
				if (isChecked) {
					onFlashLight()
				} else {
					offFlashLight()
				}
			}
		}
	}

	private fun onFlashLight() {
		scannerView.flash = true
	}

	private fun offFlashLight() {
		scannerView.flash = false
	}

	/**
	 * Returns the index of the first camera with the requested facing, or -1 if none has it.
	 */
	private fun cameraIdFor(facing: Int): Int {
		val info = Camera.CameraInfo()
		for (i in 0 until Camera.getNumberOfCameras()) {
			Camera.getCameraInfo(i, info)
			if (info.facing == facing) return i
		}
		return -1
	}

	public override fun onResume() {
		super.onResume()
		Log.d(TAG, "onResume")

		try {
			scannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
			// When scannerView has not been assigned yet (permission was still pending or the
			// camera was missing in onCreate), touching the lateinit property throws. The catch
			// then builds and starts the view if the camera and its permission are there, and
			// otherwise assigns an unattached view until onRequestPermissionsResult builds it.
			scannerView.startCamera(cameraId)
		} catch (e: Exception) {
			// With no camera or no permission, an unattached view is still assigned, so later
			// `stopCamera` calls have a view to call on.
			if (isCameraAvailable && isPermissionGranted(this, Manifest.permission.CAMERA))
				initializeQRCamera()
			else
				scannerView = ZBarScannerView(this)
		}
	}

	override fun onPause() {
		super.onPause()
		scannerView.stopCamera()           // Stop camera on pause
	}

	public override fun onDestroy() {
		super.onDestroy()
		scannerView.stopCamera()
		// `worker` is static, so it is cleared here and on back press; a caller that wants
		// forwarded scans must set it again before the next launch.
		worker = null
	}

	override fun onBackPressed() {
		super.onBackPressed()
		scannerView.stopCamera()
		worker = null
		setResult(RESULT_CANCELED)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int, permissions: Array<String>,
		grantResults: IntArray,
	) {
		// Decides from the current permission state rather than from `grantResults`, and does not
		// look at `requestCode`.
		if (isPermissionGranted(this, Manifest.permission.CAMERA)) {
			createCameraSource()
			Log.i(TAG, "Permission granted!")
		} else {
			Toast.makeText(this, R.string.no_camera_permission, Toast.LENGTH_SHORT).show()
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	private fun onScanned(
		code: String,
	) {
		// The beep and vibration play before validation, so a blank code also beeps.
		Utils.hideSoftKeyboard(this)
		beepmanager.playBeepSoundAndVibrate()
		if (code.isNotBlank()) {
			if (isMultiScan) {
				var packet: Packet? = null
				// Takes the packet at the spinner's selection; a missing adapter or an invalid
				// position leaves it null.
				if (packetScanAdapter?.list != null)
					packet =
						packetScanAdapter?.list?.getOrNull(spinner?.selectedItemPosition ?: -1)
				// A null packet has a null scan id, which never equals a non-blank code, so the
				// code goes on to `scan`. The comparison uses the untrimmed code, while `scan`
				// stores the trimmed one.
				if (packet?.packetScanId != code) {
					scan(code)
				} else {
					Toast.makeText(this, R.string.scanned_already_same, Toast.LENGTH_LONG)
						.show()
					Thread {
						sleep(1000)
						resetPreview()
					}.start()
				}
			} else {
				scan(code)
			}
		} else {
			Toast.makeText(this, R.string.invalid_label, Toast.LENGTH_LONG).show()
			Thread {
				sleep(1000)
				resetPreview()
			}.start()
		}
	}

	private fun scan(code: String) {
		if (isMultiScan) {
			// A false result means the trimmed code is already in use, and the dialog in the else
			// branch reports that.
			if (mSurveyApp.mPacketDataSource.isScanIdAvailable(
					code.trim()
				)
			) {
				val packet = packetScanAdapter?.list?.getOrNull(spinner!!.selectedItemPosition)
				packet?.apply {
					// The trimmed code is set on the packet and saved through `update` before the
					// list and UI are refreshed.
					packetScanId = code.trim()
					var list: ArrayList<Packet>? = null
					mSurveyApp.mPacketDataSource.update(this)
					if (packetScanAdapter?.list != null) {
						list = packetScanAdapter?.list
						if (list!!.isNotEmpty()) {
							try {
								// Removing and re-adding at the same index keeps the list size and
								// puts the updated packet back in its slot, so
								// `notifyDataSetChanged` shows its new scan id.
								packetScanAdapter!!.list.removeAt(spinner!!.selectedItemPosition)
								packetScanAdapter!!.list.add(
									spinner!!.selectedItemPosition,
									this
								)
							} catch (_: Exception) {

							}
							packetScanAdapter!!.notifyDataSetChanged()
							findViewById<TextInputEditText>(R.id.edtScanId).setText("")
							Toast.makeText(
								this@BarcodeReaderActivity,
								R.string.attached_scan_id,
								Toast.LENGTH_SHORT
							).show()
							// The camera stays stopped while a dialog is open; the dialog buttons
							// restart it through `resetPreview`.
							scannerView.stopCamera()
							scannerView.stopCameraPreview()
							// For example, with 3 items and 1 selected, pos is 2, so the
							// next-packet dialog appears; with 2 selected, pos is 3, so
							// `lastPacketScanned` runs.
							val pos = spinner!!.selectedItemPosition + 1
							if (pos < spinner!!.adapter!!.count)
								MaterialAlertDialogBuilder(this@BarcodeReaderActivity)
									.setTitle(R.string.info)
									.setMessage("Scan next packet ${getPacketLabel()}")
									.setPositiveButton(
										R.string.next
									) { dialog, _ ->
										setNextSpinnerPos(false)
										Thread {
											sleep(1000)
											resetPreview()
										}.start()
										dialog.dismiss()
									}
									.setNegativeButton(
										R.string.cancel
									) { dialog, _ ->
										resetPreview()
										Thread {
											sleep(1000)
											resetPreview()
										}.start()
										dialog.dismiss()
									}
									.show()
							else
								lastPacketScanned()
						}
					}
					// `RESULT_OK` is set once a packet has received a code, whether or not more
					// packets follow.
					setResult(RESULT_OK)
				} ?: run {
					Thread {
						sleep(1000)
						resetPreview()
					}.start()
					Toast.makeText(this, R.string.packet_not_avialable, Toast.LENGTH_SHORT).show()
				}
			} else {
				MaterialAlertDialogBuilder(this@BarcodeReaderActivity)
					.setTitle(R.string.info)
					.setMessage(R.string.already_scan_id_used)
					.setPositiveButton(
						R.string.ok
					) { dialog, _ ->
						dialog.dismiss()
						Thread {
							sleep(1000)
							resetPreview()
						}.start()
					}
					.show()
			}
		} else {
			// In single-scan mode, a registered worker takes the code and scanning continues.
			// Without a worker, the code is returned as the `SCAN_RESULT` extra and the activity
			// finishes.
			worker?.apply {
				this.onScanned(code)
				Thread {
					sleep(1000)
					resetPreview()
				}.start()
			} ?: run {
				if (!isMultiScan) {
					val resultIntent = Intent()
					resultIntent.putExtra(SCAN_RESULT, code)
					setResult(RESULT_OK, resultIntent)
					finish()
				}
			}
		}
	}

	/**
	 * Yes returns the spinner to the first packet and No keeps the selection. Both answers restart
	 * the preview after one second.
	 */
	private fun lastPacketScanned() {
		MaterialAlertDialogBuilder(this@BarcodeReaderActivity)
			.setTitle(R.string.info)
			.setMessage(R.string.already_reached_end_scan)
			.setPositiveButton(
				R.string.yes
			) { dialog, _ ->
				spinner!!.setSelection(0)
				Thread {
					sleep(1000)
					resetPreview()
				}.start()
				dialog.dismiss()
			}
			.setNegativeButton(
				R.string.no
			) { dialog, _ ->
				Thread {
					sleep(1000)
					resetPreview()
				}.start()
				dialog.dismiss()
			}
			.show()
	}

	/**
	 * Gives the label of the packet after the selected one, wrapping to index 0 after the last. It
	 * returns an empty string when there is no spinner, the item is not a `Packet`, or the label
	 * is null. For example, with 4 items and 3 selected, it gives the label at 0.
	 */
	private fun getPacketLabel(): String {
		spinner?.also {
			val arr = spinner!!.adapter
			val pos =
				if (it.selectedItemPosition + 1 < arr.count) it.selectedItemPosition + 1 else 0
			(arr.getItem(pos) as? Packet)?.apply {
				return label.orEmpty()
			}
		}
		return ""
	}

	/**
	 * Called from background threads after their one-second sleep, so the camera work is posted to
	 * the UI thread. Anything that arrives after the activity has left the resumed state is
	 * dropped, so the camera is not reopened while paused.
	 */
	private fun resetPreview() {
		runOnUiThread {
			if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@runOnUiThread
			scannerView.stopCamera()
			scannerView.startCamera(cameraId)
			scannerView.stopCameraPreview()
			scannerView.resumeCameraPreview(this)
		}
	}

	/**
	 * `list` is the same `ArrayList` handed to `ArrayAdapter`, so changes made in `scan` are what
	 * the adapter displays after `notifyDataSetChanged`.
	 */
	class PacketScanSpinnerAdapter(context: Context, val list: ArrayList<Packet>) :
		ArrayAdapter<Packet>(context, R.layout.support_simple_spinner_dropdown_item, list) {

		fun addItems(list: List<Packet>) {
			clear()
			addAll(list)
		}

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view = convertView ?: LayoutInflater.from(context)
				.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false)
			if (view is TextView) {
				// Shows "label (scanId: id)", with "no_name" for a missing label and the
				// not-scanned string for a missing id.
				view.text = (list[position].label ?: "no_name") + " (" + context.getString(R.string.scanId) + ": " + (list[position].packetScanId
					?: context.getString(R.string.not_scanned)) + ")"
			}
			return view
		}

		override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view = convertView ?: LayoutInflater.from(context)
				.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false)
			if (view is TextView) {
				// In the dropdown, scanned packets use the primary color. Unscanned ones use the
				// theme's primary text color, with black as the fallback.
				view.setTextColor(
					if (list[position].packetScanId != null)
						ContextCompat.getColor(
							context,
							R.color.primaryColor
						)
					else
						MaterialColors.getColor(
							context,
							R.attr.primaryTextColor,
							Color.BLACK
						)
				)
				view.text = (list[position].label ?: "no_name") + " (" + context.getString(R.string.scanId) + ": " + (list[position].packetScanId
					?: context.getString(R.string.not_scanned)) + ")"
			}
			return view
		}
	}

	companion object {

		private const val TAG = "BarcodeReaderActivity"
		private const val PERMISSION_REQUESTS = 1
		const val SCAN_RESULT = "SCAN_RESULT"
		const val TASK_ID = "SCAN_RESULT"
		const val TASK_TYPE = "TASK_TYPE"
		const val REQUEST_PACKET_SCAN_FOR_LOADING = 1
		const val REQUEST_PACKET_SCAN_FOR_UNLOADING = 2
		const val REQUEST_PACKET_MULTI_SCAN = -10
		const val IS_MULTI_SCAN = "is_multi_scan"
		const val JOB_ID = "job_id"
		/**
		 * A static hook: when set, single-scan codes go to it and the activity keeps scanning
		 * instead of finishing.
		 */
		@JvmField
		var worker: ScannerWorker? = null
	}
}
