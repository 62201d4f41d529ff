package com.beldator.sa.execution.warehouses

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.beldator.sa.execution.packets.PacketsFixture
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The default phone screen, 720 x 1280 px. */
const val PHONE = "w360dp-h640dp-xhdpi"

/** The steps between the warehouse and goods screens that Android itself would take. */
object WarehousesFixture {

    /**
     * Lays the window out as the screen would, so that lists get rows and spinners report their
     * first selection (as they do on a device once shown).
     */
    fun layOut(activity: Activity) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        PacketsFixture.idle()
    }

    /** Scrolls [field] into view as a finger drag would and tells whether it then shows whole in the window. */
    fun scrollsIntoView(activity: Activity, field: View): Boolean {
        PacketsFixture.idle()
        field.requestRectangleOnScreen(android.graphics.Rect(0, 0, field.width, field.height), true)
        PacketsFixture.idle()
        val at = IntArray(2).also { field.getLocationInWindow(it) }
        return field.height > 0 && at[1] >= 0 && at[1] + field.height <= activity.window.decorView.height
    }

    /** Taps [view] as a finger would. */
    fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        PacketsFixture.idle()
    }

    /** Taps a drop-down field, sees its list open and taps its row at [position]. */
    fun pick(box: AutoCompleteTextView, position: Int) {
        tap(box)
        assertTrue("a tap opens no list", box.isPopupShowing)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.getItemIdAtPosition(position))
        PacketsFixture.idle()
    }

    /** The texts of the snackbars the screen shows. */
    fun messages(activity: Activity): List<String> {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && (v.parent as? View)?.javaClass?.simpleName == "SnackbarContentLayout") found += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }
}
