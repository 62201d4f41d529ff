/*
 * Stand-in for com.walnutlabs.android.ProgressHUD (a small "please wait" progress dialog library that
 * no registry serves). Written from the app's calls: show(ctx, message, indeterminate, cancelable,
 * cancelListener), isShowing, dismiss/cancel (from Dialog), dismissWithSuccess / dismissWithFailure
 * (show a closing message, then dismiss after the given milliseconds).
 */
package com.walnutlabs.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressHUD extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public ProgressHUD(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xCC000000);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Shows the message under the spinner; an empty message hides the text line. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setMessage(message);
        dialog.progressBar.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public void dismissWithSuccess(CharSequence message, long delayMillis) {
        dismissWithMessage(message, delayMillis);
    }

    public void dismissWithFailure(CharSequence message, long delayMillis) {
        dismissWithMessage(message, delayMillis);
    }

    /** The spinner gives way to the message, which stays up for delayMillis before the dialog closes. */
    private void dismissWithMessage(CharSequence message, long delayMillis) {
        progressBar.setVisibility(View.GONE);
        setMessage(message);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isShowing()) {
                dismiss();
            }
        }, delayMillis);
    }
}
