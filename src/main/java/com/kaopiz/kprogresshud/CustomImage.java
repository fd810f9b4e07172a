/*
 * An ImageView whose constructors keep the context and optionally set a drawable at once: a
 * success or error status icon chosen by a flag, or any given drawable resource id.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.widget.ImageView;

public class CustomImage extends ImageView {
    Context mContext;
    int imageSrc;

    public CustomImage(Context context) {
        super(context);
        mContext = context;
    }
    public CustomImage(Context context, boolean isSuccess) {
        super(context);
        mContext = context;
        // True shows the success drawable; false shows the error drawable.
        if (isSuccess) {
            this.setImageResource(R.drawable.ic_svstatus_success);
        }else {
            this.setImageResource(R.drawable.ic_svstatus_error);
        }
    }
    public CustomImage(Context context, int img) {
        super(context);
        mContext = context;
        this.setImageResource(img);
    }
}
