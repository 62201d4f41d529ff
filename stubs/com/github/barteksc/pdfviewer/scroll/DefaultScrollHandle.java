/*
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (android-pdf-viewer, not
 * served): the page-scroll handle the app hands to PDFView; the stand-in viewer draws none.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
