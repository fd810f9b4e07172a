/*
 * Binds one Info item to a list row that shows a title, a second text line and a thumbnail, and
 * sets up the row's click. Both public setters run the private binding step first. They differ
 * only in what a click does: one opens NewsDetailActivity with the item cast to News, and the
 * other hands the item to the adapter's listener.
 */
package com.pelderio.topauto.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.Info;

public class BigStarViewHolder extends RecyclerView.ViewHolder {

    private View mView;
    private Context mContext;
    private TextView mTitleView, mContentView;
    private ImageView imageView;

    private NewsListAdapter.OnNewsListAdapterInteractionListener mListener;
    private Info mInfo;

    public BigStarViewHolder(View view){
        super(view);
        mView = view;
        mContext = view.getContext();
        mTitleView = (TextView) view.findViewById(R.id.title_text);
        mContentView = (TextView) view.findViewById(R.id.big_content);
        imageView = (ImageView) view.findViewById(R.id.big_image);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mContentView.getText() + "'";
    }

    /**
     * Text sizes scale with the system font factor. For example, a factor of 1.15 gives 20.7 for
     * the title and 14.95 for the body.
     */
    private void setInfoWith(final Info info) {
        float param = UtilTools.getSystemFont(mView.getContext());
        mTitleView.setTextSize(18 * param);
        mContentView.setTextSize(13 * param);

        mTitleView.setText(info.title);
        // News items show their intro under the title. Every other info type shows its time
        // instead.
        if (info.infoType == Info.InfoType.News_Info) {
            mContentView.setText(info.intro);
        } else {
            mContentView.setText(info.time);
        }
        // An image is requested only for a non-empty thumbnail URL. Otherwise the placeholder is
        // shown.
        if (info.thumbUrl != null && info.thumbUrl.length() > 0) {
            ImageLoader imageLoader = UtilTools.initImageLoader(mView.getContext());
            imageLoader.displayImage(info.thumbUrl, imageView,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            // On failure the placeholder replaces whatever the loader left in the
                            // view.
                            imageView.setImageResource(R.drawable.male_holder);
                        }
                    });
        } else {
            // Holders are recycled, so any pending load is cancelled first. Otherwise a request
            // started for an earlier item could finish later and overwrite the placeholder.
            UtilTools.initImageLoader(mView.getContext()).cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.male_holder);
        }
    }

    public void setBigStarHolderInfo(final Info info) {
        setInfoWith(info);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                // Precondition: the bound item must be a News, because it is cast before it is put
                // into the intent.
                intent.putExtra("news", (News) info);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * A null listener makes clicks do nothing. The item passed to the listener is the one bound by
     * this call.
     */
    public void setBigStarHolderInfo(final Info info, NewsListAdapter.OnNewsListAdapterInteractionListener listener) {
        mListener = listener;
        mInfo = info;
        setInfoWith(info);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNewsListFragmentInteraction(info);
                }
            }
        });
    }
}
