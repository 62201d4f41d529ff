/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer, a native PDF renderer that no
 * registry here serves). A plain viewer: fromUri(uri)...load() opens the file with Android's own
 * PdfRenderer and shows the default page as a picture; the listeners get the page count, the page
 * shown, or the error that kept it from being shown.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

public class PDFView extends FrameLayout {

    private final ImageView pageView;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        pageView.setAdjustViewBounds(true);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** The fromUri(...) chain: collects the settings, load() opens the document. */
    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private int spacing;
        private boolean annotationRendering;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private DefaultScrollHandle scrollHandle;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Space between pages in dp; the stand-in shows one page at a time. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /**
         * Runs on the calling thread and calls the listeners before returning, and renders just
         * one page to a bitmap; the library loads in the background and shows every page in a
         * scrolling view.
         */
        public void load() {
            try (ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                int count = renderer.getPageCount();
                int page = Math.max(0, Math.min(defaultPage, count - 1));
                if (count > 0) {
                    try (PdfRenderer.Page p = renderer.openPage(page)) {
                        Bitmap bitmap = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        p.render(bitmap, null, null, annotationRendering
                                ? PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY : PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                        pageView.setImageBitmap(bitmap);
                    }
                }
                if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(count);
                if (onPageChangeListener != null && count > 0) onPageChangeListener.onPageChanged(page, count);
            } catch (Exception | LinkageError e) {
                // Load failures also reach the page-error listener, with the requested page; the
                // library reports a failed load to its separate error listener.
                if (onPageErrorListener != null) onPageErrorListener.onPageError(defaultPage, e);
            }
        }
    }
}
