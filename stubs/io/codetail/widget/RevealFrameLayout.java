/*
 * Stand-in for io.codetail.widget.RevealFrameLayout (CircularReveal backport library, not served by
 * any registry). The app uses it as the container of its scanner overlays; Android's own circular
 * reveal needs no clipping parent, so a plain FrameLayout does the work.
 */
package io.codetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RevealFrameLayout extends FrameLayout {

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
