/*
 * A button that takes up to four compound drawables from its own XML attributes and tints them
 * with the theme's primaryTextColor. Both constructors that take attributes pass them to
 * initAttrs, which reads the CompatButton styleable, places the drawables around the text and then
 * tints them. The context-only constructor skips that step and leaves a plain AppCompatButton. On
 * API 21 and later the drawables are placed relative to layout direction; below that they go on
 * absolute sides.
 */
package com.beldator.sa.execution.customWidgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R

class CompatButton : AppCompatButton {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    /**
     * A button built in code has no attributes, so it gets no drawables and no tint.
     */
    constructor(context: Context) : super(context)

    internal fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CompatButton)
            @SuppressLint("UseCompatLoadingForDrawables") val leftDrawable: Drawable?
            @SuppressLint("UseCompatLoadingForDrawables") val topDrawable: Drawable?
            @SuppressLint("UseCompatLoadingForDrawables") val rightDrawable: Drawable?
            @SuppressLint("UseCompatLoadingForDrawables") val bottomDrawable: Drawable?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Styleable indexes 0 to 3 are read as bottom, right, left and top; these indexes
                // must match the styleable's attribute order, or drawables land on the wrong side.
                leftDrawable = typedArray.getDrawable(2)
                topDrawable = typedArray.getDrawable(3)
                rightDrawable = typedArray.getDrawable(1)
                bottomDrawable = typedArray.getDrawable(0)
                // Relative placement puts the left drawable at the start and the right one at the
                // end, so the two swap sides in a right-to-left layout.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    leftDrawable,
                    topDrawable,
                    rightDrawable,
                    bottomDrawable
                )
            } else {
                // -1 is the default when the attribute is absent, and the checks below turn it
                // into a null drawable for that side.
                val leftDrawableId = typedArray.getResourceId(
                    2,
                    -1
                )
                val topDrawableId = typedArray.getResourceId(
                    3,
                    -1
                )
                val rightDrawableId = typedArray.getResourceId(
                    1,
                    -1
                )
                val bottomDrawableId = typedArray.getResourceId(
                    0,
                    -1
                )
                if (leftDrawableId != -1) {
                    // AppCompatResources can load vector drawables even on platforms without
                    // native vector support.
                    leftDrawable = AppCompatResources.getDrawable(context, leftDrawableId)
                } else {
                    leftDrawable = null
                }
                if (topDrawableId != -1) {
                    topDrawable = AppCompatResources.getDrawable(context, topDrawableId)
                } else {
                    topDrawable = null
                }
                if (rightDrawableId != -1) {
                    rightDrawable = AppCompatResources.getDrawable(context, rightDrawableId)
                } else {
                    rightDrawable = null
                }
                if (bottomDrawableId != -1) {
                    bottomDrawable = AppCompatResources.getDrawable(context, bottomDrawableId)
                } else {
                    bottomDrawable = null
                }
                setCompoundDrawablesWithIntrinsicBounds(
                    leftDrawable,
                    topDrawable,
                    rightDrawable,
                    bottomDrawable
                )
            }


            // Falls back to black when the theme does not define primaryTextColor.
            val color = MaterialColors.getColor(
                this.context,
                R.attr.primaryTextColor, Color.BLACK
            )
            val colorState = ColorStateList.valueOf(color)
            // Tinting after placement still works because the button holds these same drawable
            // objects; empty sides are skipped.
            if (leftDrawable != null) {
                DrawableCompat.setTintList(leftDrawable, colorState)
            }
            if (topDrawable != null) {
                DrawableCompat.setTintList(topDrawable, colorState)
            }
            if (rightDrawable != null) {
                DrawableCompat.setTintList(rightDrawable, colorState)
            }
            if (bottomDrawable != null) {
                DrawableCompat.setTintList(bottomDrawable, colorState)
            }


            // Recycled only after every read, since the typed array must not be used once it is
            // recycled.
            typedArray.recycle()
        }

    }
}
