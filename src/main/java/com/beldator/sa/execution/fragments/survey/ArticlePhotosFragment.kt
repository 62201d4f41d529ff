/*
 * Shows the photos that the data source returns for the hosting CameraActivity's packets, lets the
 * user delete the selected ones, and opens a tapped photo in FingerPaintActivity. The ImageAdapter
 * reports taps through onClick and reaches the shared selection set through deleteIdSet().
 * delete() removes each selected photo from storage and from the grid's list. The delete item is
 * shown only while the grid has photos. Its visibility is refreshed after init, menu creation,
 * resume and deletion.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ImageAdapter
import com.beldator.sa.execution.camera.CameraActivity
import com.beldator.sa.execution.camera.FingerPaintActivity
import com.beldator.sa.execution.customInterface.PhotoAdapterCallBack
import com.beldator.sa.execution.db.Photo

class ArticlePhotosFragment : Fragment(),PhotoAdapterCallBack {
    private var deleteMenu: MenuItem? = null
    private lateinit var app: SurveyApp

    /**
     * Stays null when the activity has no packets. In that case no adapter is set and the delete
     * item stays hidden.
     */
    private var photos: MutableList<Photo>? = null

    private var albumAdapter: ImageAdapter? = null

    /**
     * Holds the photos chosen for deletion and is shared with the adapter. Because it is a set,
     * each photo is held only once.
     */
    private lateinit var deleteIdSet:HashSet<Photo>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        val rootView=inflater.inflate(R.layout.fragment_article_photo, container, false)
        init(rootView)
        return rootView
    }
    private fun init(rootView:View){
        deleteIdSet=HashSet<Photo>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.isNestedScrollingEnabled = true
        }
        val grid = rootView.findViewById(R.id.gridView) as GridView
        val cameraActivity=activity as CameraActivity
        app = requireActivity().applicationContext as SurveyApp

        if (cameraActivity.packets != null) {
            photos = app.mPhotoDataSource.getAllPhotos(cameraActivity.packets)?.toMutableList()
            albumAdapter=ImageAdapter(requireActivity(), photos!!, this)
            grid.adapter =albumAdapter
        }
        setDeleteMenuVisibility()
        // Item taps are handled through the adapter's onClick callback
        grid.setOnItemClickListener({ arg0, arg1, position, arg3 ->
        })
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        requireActivity().menuInflater.inflate(R.menu.camera_activity_menu, menu)
        deleteMenu = menu.findItem(R.id.menuCamActivityDelete)
        // The menu can be created after init has run, so visibility is applied here as well. Until
        // then deleteMenu is null and the refresh does nothing.
        setDeleteMenuVisibility()
        super.onCreateOptionsMenu(menu, inflater)
    }
    private fun setDeleteMenuVisibility(){
        if(deleteMenu!=null) {
            // For example, an adapter with 3 photos shows the item, while a null adapter or 0
            // photos hides it.
            deleteMenu!!.isVisible = albumAdapter != null && albumAdapter!!.count > 0
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                requireActivity().finish()
            }
            R.id.menuCamActivityBack->{
                requireActivity().finish()
            }
            R.id.menuCamActivityDelete->{
                delete()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onResume() {
        super.onResume()
        setDeleteMenuVisibility()
    }
    /**
     * Each selected photo leaves storage and the adapter's list. The set is then cleared so the
     * next delete starts empty. With an empty set, only the menu visibility is refreshed.
     */
    fun delete() {
        for (photo in deleteIdSet) {
            app.mPhotoDataSource.deletePhoto(photo)
            photos!!.remove(photo)
            albumAdapter!!.notifyDataSetChanged()
        }
        deleteIdSet.clear()
        setDeleteMenuVisibility()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebinds the grid for any request or result code, so it redraws after the paint screen
        // closes.
        if (albumAdapter != null) {
            albumAdapter!!.notifyDataSetChanged()
        }
    }
    override fun deleteIdSet(): HashSet<Photo> {
        return deleteIdSet
    }
    /**
     * pos indexes photos, the list the adapter shows. Request code 1 sends the result back to
     * onActivityResult.
     */
    override fun onClick(pos: Int) {
        val intent = Intent(activity as Context?, FingerPaintActivity::class.java)
        intent.putExtra("file", photos!![pos].photo_abs_name)
        intent.putExtra("thm", photos!![pos].photo_thumbnail)
        startActivityForResult(intent, 1)
    }
}
