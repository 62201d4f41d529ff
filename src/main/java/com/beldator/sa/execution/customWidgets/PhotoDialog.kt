/*
 * Shows a dialog with a horizontal strip of photo thumbnails from the list passed in through the
 * arguments. Selecting a thumbnail shows that photo in the large image view and makes it the
 * current photo. The edit button opens FingerPaintActivity for the current photo, and an OK result
 * redraws the thumbnails and the large image. Deleting a photo removes it from the list, tells the
 * adapter, and deletes it from the app's photo data source. The dialog must be opened through
 * showDialog, so the arguments are set before onCreate reads them and before onViewCreated builds
 * the adapter.
 */
package com.beldator.sa.execution.customWidgets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.camera.FingerPaintActivity
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator

class PhotoDialog : DialogFragment(), PhotosAdapter.PhotoAdapterCallBack {
	private lateinit var photos: ArrayList<Photo>
	private lateinit var adapter: PhotosAdapter
	private var currentPhoto: Photo? = null
	private lateinit var app: SurveyApp

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
		arguments?.let {
			// The dialog keeps this list and hands it to the adapter; deletePhoto edits it and
			// then notifies the adapter.
			photos = it.getParcelableArrayList(PHOTOS)!!
		}
		app = requireActivity().applicationContext as SurveyApp
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
	                          savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.album_dialog_fragment, null)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val rvThumbNails: RecyclerView = requireView().findViewById(R.id.rvThumbNails)
		rvThumbNails.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
		adapter = PhotosAdapter(requireActivity(), photos, this, true, true)
		rvThumbNails.adapter = adapter
		val ibEditPhoto: AppCompatImageButton = requireView().findViewById(R.id.ibEditPhoto)
		ibEditPhoto.setOnClickListener {
			// currentPhoto starts as null, so the button does nothing until a thumbnail has been
			// selected.
			currentPhoto?.let {
				val intent = Intent(context, FingerPaintActivity::class.java)
				intent.putExtra("file", it.photo_abs_name)
				intent.putExtra("thm", it.photo_thumbnail)
				// The activity is started from the fragment, so its result comes back to this
				// fragment's onActivityResult with the same request code.
				startActivityForResult(intent, REQUEST_PHOTO_EDIT)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// A cancelled result, or any other request code, leaves the view as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PHOTO_EDIT) {
				refresh()
			}
		}
	}

	/**
	 * The position is ignored; the selection reaches this dialog through setSelectedImageView.
	 */
	override fun setSelectedPosition(position: Int) {

	}

	override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
		currentPhoto = photo
		ImageCreator.setImageInImageView(requireActivity(),
			requireView().findViewById(R.id.imvArticlePhoto), photo, false)
	}

	/**
	 * With no photo selected, nothing is redrawn; otherwise both the thumbnails and the large
	 * image are loaded again from the current photo.
	 */
	private fun refresh() {
		if (currentPhoto != null) {
			adapter.notifyDataSetChanged()
			ImageCreator.setImageInImageView(requireActivity(),
				requireView().findViewById(R.id.imvArticlePhoto), currentPhoto!!, false)
		}
	}

	override fun deletePhoto(photo: Photo) {
		// The same index is used to remove the item from the list and to notify the adapter, so
		// the strip stays aligned with the list.
		val position = photos.indexOf(photo)
		photos.removeAt(position)
		adapter.notifyItemRemoved(position)
		app.mPhotoDataSource.deletePhoto(photo)
	}

	companion object {
		private const val PHOTOS: String = "PHOTOS"
		private const val REQUEST_PHOTO_EDIT = 10

		/**
		 * Putting the list in the arguments, rather than a field, lets onCreate read it again when
		 * the fragment is recreated.
		 */
		fun showDialog(supportFragmentManager: FragmentManager,
		               photos: ArrayList<Photo>) {
			val dialog = PhotoDialog()
			val bundle = Bundle()
			bundle.putParcelableArrayList(PHOTOS, photos)
			dialog.arguments = bundle
			dialog.show(supportFragmentManager, null)
		}
	}
}
