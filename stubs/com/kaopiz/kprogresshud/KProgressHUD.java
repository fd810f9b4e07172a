// Stand-in for the KProgressHUD library (not served by any registry): a small dialog with
// the success or failure mark and a label that dismisses itself after a moment.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a dialog holding a success or failure mark above the label, and dismisses it by itself
 * 1500 ms later; each new show first dismisses any dialog already up and cancels its pending
 * dismissal.
 */
public class KProgressHUD {
    private static final int ShowDuration = 1500;
    private Context mContext;
    private Dialog mDialog;
    private String mLabel;
    private Handler mHandler = new Handler();
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    public void showWithSuccess(String label) {
        setLabel(label).show(true);
    }

    public void showWithFailed(String label) {
        setLabel(label).show(false);
    }

    public void showWithFailed() {
        show(false);
    }

    private void show(boolean isSuccess) {
        dismiss();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(Color.argb(220, 40, 40, 40));
        layout.addView(new CustomImage(mContext, isSuccess));
        TextView labelView = new TextView(mContext);
        labelView.setTextColor(Color.WHITE);
        labelView.setText(mLabel);
        layout.addView(labelView);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        mDialog.show();
        mHandler.postDelayed(mDismissRunnable, ShowDuration);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        mHandler.removeCallbacks(mDismissRunnable);
        if (isShowing()) {
            mDialog.dismiss();
        }
    }
}
