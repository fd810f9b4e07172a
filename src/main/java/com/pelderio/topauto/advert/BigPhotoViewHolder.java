/*
 * Binds an Info item to a list row that shows a title, a subtitle line and one large photo, and
 * decides what a tap on the row does. Both public setters run the shared setInfoWith binding and
 * then install a click listener: one opens the news detail screen directly, the other hands the
 * item to a listener supplied by the list adapter. The views are looked up once in the constructor
 * and reused each time the holder is rebound.
 */
package com.pelderio.topauto.advert;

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
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsListAdapter;

public class BigPhotoViewHolder extends RecyclerView.ViewHolder {

    private View mView;
    private TextView mTitleView;
    private TextView mContentView;
    private ImageView imageView;

    private NewsListAdapter.OnNewsListAdapterInteractionListener mListener;
    private Info mInfo;

    private Context mContext;

    public BigPhotoViewHolder(View view)
    {
        super(view);
        mView = view;
        mContext = mView.getContext();
        mTitleView = (TextView) view.findViewById(R.id.title_text);
        mContentView = (TextView) view.findViewById(R.id.info_text);
        imageView = (ImageView) view.findViewById(R.id.big_image);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mContentView.getText() + "'";
    }

    private void setInfoWith(final Info info) {
        // Font sizes are multiplied by the system font scale, so a scale of 1.15 gives a 20.7 sp
        // title and a 14.95 sp subtitle.
        float fontScale = UtilTools.getSystemFont(mView.getContext());
        mTitleView.setTextSize(18.0f * fontScale);
        mContentView.setTextSize(13.0f * fontScale);

        mTitleView.setText(info.title);
        // News items show source and time separated by two spaces; adverts and other kinds show
        // only the time.
        if (info.infoType == Info.InfoType.News_Info) {
            mContentView.setText(info.source + "  " + info.time);
        }else {
            mContentView.setText(info.time);
        }

        // The full-size photoUrl is loaded only when a thumbnail URL is present, and any load
        // failure replaces the image with the app logo.
        if (info.thumbUrl != null && info.thumbUrl.length() > 0) {
            ImageLoader imageLoader = UtilTools.initImageLoader(mView.getContext());
            imageLoader.displayImage(info.photoUrl, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    imageView.setImageResource(R.drawable.app_logo);
                }
            });
        }
    }


    /**
     * A tap opens NewsDetailActivity with the item under "news"; info must be a News because it is
     * cast when the row is tapped, and the "eids" extra is added only for a non-empty excludeIDs
     * string.
     */
    public void setBigPhotoHolderInfo(final Info info, final String excludeIDs) {
        setInfoWith(info);

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("news", (News) info);
                if (excludeIDs != null && excludeIDs.length() > 0)
                    intent.putExtra("eids", excludeIDs);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Stores the listener and item, then forwards taps to the listener; with a null listener a tap
     * does nothing.
     */
    public void setBigPhotoHolderInfo(final Info info, NewsListAdapter.OnNewsListAdapterInteractionListener listener) {
        this.mListener = listener;
        this.mInfo = info;
        setInfoWith(info);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onNewsListFragmentInteraction(info);
                }
            }
        });
    }
}
