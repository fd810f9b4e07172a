/*
 * A title bar that inflates `navi_bar`, shows a title and offers a back button that finishes the
 * hosting activity. The view's `Context` must therefore be an `Activity`, because the click
 * handler casts it. When created from XML, the title comes from the `naviTitle` attribute. In the
 * layout editor nothing is inflated.
 */
package com.pelderio.topauto.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderio.topauto.R;

public class NaviBar extends RelativeLayout {


    public ImageButton backButton;
    public TextView titleView;

    private Context mContext;

    public NaviBar(Context context) {
        super(context);

        mContext = context;
        load();
    }

    public NaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;


        // In the layout editor the attribute is not read, because `setTitle` would look up a view
        // that was never inflated.
        if (isInEditMode() == false) {
        	load();
		
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.naviBar);
			String navi_title = a.getString(R.styleable.naviBar_naviTitle);
		
			setTitle(navi_title);
		
			a.recycle();
		}
        

    }
    
    /**
     * `titleView` is looked up again on each call; a null or empty title keeps the text already
     * shown.
     */
    public void setTitle(String title) {
    	titleView = (TextView) findViewById(R.id.navi_bar_title);
    	if (title != null && title.length() > 0) {
    		titleView.setText(title);
    	}
    }

    private void load() {
        if (isInEditMode() == false) {
            inflateLayout();
            initUi();
        }
    }

    private void inflateLayout() {
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.navi_bar, this, true);
        } catch(Exception e) {

        }
    }

    private void initUi() {
        backButton = (ImageButton) findViewById(R.id.cancel_navi_bar);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
            }
        });
    }

}
