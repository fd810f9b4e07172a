/*
 * One row of the subscription list. It shows the name and description, loads the thumbnail through
 * the shared image loader, and scales its three text sizes by the system font factor. Tapping the
 * row passes the bound subscription to the fragment's listener.
 */
package com.pelderio.topauto.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderio.topauto.R;
import com.pelderio.topauto.common.UtilTools;

public class SubscribeViewHolder extends RecyclerView.ViewHolder {

    private View mView;
    private Context mContext;

    private ImageView thumbImage;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mTimeView;

    private SubscribFragment.OnSubListFragmentInteractionListener mListener;

    public SubscribeViewHolder(View view, SubscribFragment.OnSubListFragmentInteractionListener listener) {
        super(view);
        mView = view;
        mContext = view.getContext();

        mTitleView = (TextView)view.findViewById(R.id.sub_title);
        mContentView = (TextView)view.findViewById(R.id.sub_content);
        thumbImage = (ImageView)view.findViewById(R.id.sub_icon);
        mTimeView = (TextView)view.findViewById(R.id.sub_time);

        mListener = listener;
    }

    @Override
    public String toString() {
        // Adds the row's description text to the default holder string, so a logged holder shows
        // which subscription it displays.
        return super.toString() + " '" + mContentView.getText() + "'";
    }

    public void setNewsListHolderInfo(final Subscribe subscribe) {
        mTitleView.setText(subscribe.name);
        mContentView.setText(subscribe.discription);

        // Rows whose thumbURL is empty skip loading.
        if (subscribe.thumbURL.length() > 0) {
            UtilTools.initImageLoader(mContext).displayImage(subscribe.thumbURL, thumbImage);
        }

        // The click handler is set again on every bind, so a recycled row reports the subscription
        // it shows now, not the one it showed first.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSubListFragmentInteraction(subscribe);
            }
        });

        //设置字体大小
        float textSizeParam = UtilTools.getSystemFont(mView.getContext());
        // The base sizes are 18 for the title, 15 for the description and 13 for the time. With a
        // factor of 1.2 they become 21.6, 18 and 15.6.
        mTitleView.setTextSize(18*textSizeParam);
        mContentView.setTextSize(15*textSizeParam);
        mTimeView.setTextSize(13*textSizeParam);

    }
}
