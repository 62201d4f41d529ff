/*
 * Keeps a content view's bottom padding equal to the part of the screen hidden below the visible
 * window frame, so content can sit above the soft keyboard. A global-layout listener on the
 * window's decor view measures this on every layout pass. enable and disable add or remove that
 * listener, and a static helper hides the keyboard.
 */
package com.beldator.sa.execution.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

class KeyboardUtils(act: Activity, private val contentView: View) {
    private val onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private val decorView: View = act.window.decorView

    companion object {
        @JvmStatic
        fun hideKeyboard(act: Activity?) {
            // Does nothing when there is no activity or no focused view, because the focused
            // view's window token is needed.
            if (act != null && act.currentFocus != null) {
                val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(act.currentFocus!!.windowToken, 0)
            }
        }
    }

    init {
        onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

            val r = Rect()
            //r will be populated with the coordinates of your view that are still visible.
            decorView.getWindowVisibleDisplayFrame(r)

            // For example, a 1920-pixel screen with a visible frame ending at 1200 gives a
            // 720-pixel bottom padding. When the keyboard closes the difference returns to 0.
            val heightDiff = decorView.context.resources.displayMetrics.heightPixels - r.bottom
            if (heightDiff != 0) {
                // Padding is only changed when it differs, which avoids needless layout passes.
                // Left, top and right padding are always set to 0.
                if (contentView.paddingBottom != heightDiff) {
                    contentView.setPadding(0, 0, 0, heightDiff)
                }
            } else if (contentView.paddingBottom != 0) {
                contentView.setPadding(0, 0, 0, 0)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The listener is registered as soon as the object is built; disable removes it.
            decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun enable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }

    fun disable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }
    }
}
