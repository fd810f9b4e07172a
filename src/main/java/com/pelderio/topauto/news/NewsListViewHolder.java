/*
 * Binds one news or advert row: a title, a source and time line, a thumbnail and, in edit mode, a
 * delete button. One bind method opens the news detail directly with an optional eids extra. The
 * other routes clicks through the adapter's listener and keeps the Info and listener so the delete
 * button can post a removal request. When the server reports a removal, it is passed back through
 * onDidDeletedCollectedInfo so the adapter drops the row.
 */
package com.pelderio.topauto.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.main.SplashActivity;

import cz.msebera.android.httpclient.Header;

public class NewsListViewHolder extends RecyclerView.ViewHolder {
    private View mView;
    private TextView mTitleView;
    private TextView mContentView;
    private ImageView thumbImage;
    private Button delButton;
    private Context mContext;
    /**
     * Endpoint that receives the collection-removal POST.
     */
    private static String DelCollectionURLString = "http://news-api.example/api/delcollect" ;
    private Info mInfo;
    private NewsListAdapter.OnNewsListAdapterInteractionListener mListener;

    /**
     * Created once per holder. It shows the network-failure message and is dismissed when a delete
     * result arrives.
     */
    KProgressHUD hud;

    public NewsListViewHolder(View view) {
        super(view);
        mView = view;
        mContext = view.getContext();
        mTitleView = (TextView) view.findViewById(R.id.title_text);
        mContentView = (TextView) view.findViewById(R.id.info_text);
        thumbImage = (ImageView)view.findViewById(R.id.news_thumb);
        delButton = (Button)view.findViewById(R.id.del_news_button);

        hud = KProgressHUD.create(mContext);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mContentView.getText() + "'";
    }

    private void setInfoWith(Info info) {
        // Text sizes scale with the system font factor. Example: a factor of 1.2 gives a title of
        // 21.6 and a content line of 15.6.
        float font = UtilTools.getSystemFont(mView.getContext());
        mTitleView.setTextSize(font * 18);
        mContentView.setTextSize(font * 13);

        mTitleView.setText(info.title);
        if(info.infoType == Info.InfoType.News_Info) {
            // News rows show the source and time separated by two spaces; other info types show
            // only the time.
            mContentView.setText(info.source + "  " + info.time);
        }else{
            mContentView.setText(info.time);
        }
        if(info.thumbUrl != null && info.thumbUrl.length() > 0){
            UtilTools.initImageLoader(mView.getContext()).displayImage(info.thumbUrl, thumbImage, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // On a failed load the thumbnail falls back to the app logo.
                    thumbImage.setImageResource(R.drawable.app_logo);
                }
            });
        }else{
            // Holders are recycled, so a pending load for an earlier row is cancelled; otherwise
            // its image could land on this row.
            UtilTools.initImageLoader(mView.getContext()).cancelDisplayTask(thumbImage);
            thumbImage.setImageResource(R.drawable.app_logo);
        }
    }

    /**
     * Casts the item to News, so this variant is for News items only. The eids extra is added only
     * when it is non-empty.
     */
    public void setNewsListHolderInfo(Info info, String eids) {
        setInfoWith(info);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("news", (News)info);
                if(eids != null && eids.length() > 0)
                    intent.putExtra("eids", eids);
                mContext.startActivity(intent);
            }
        });
    }

    public void setNewsListHolderInfo(final Info info, final NewsListAdapter.OnNewsListAdapterInteractionListener listener, boolean edit){
        mListener = listener;
        // Overwritten on each bind, so the delete button always acts on the item currently shown.
        mInfo = info;
        setInfoWith(info);
        delButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCollectionInfo();
            }
        });
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onNewsListFragmentInteraction(info);
                }
            }
        });
    }

    private void removeCollectionInfo(){
        RequestParams params = new RequestParams();
        // Sends the bound item's id as the collection id, along with the id of the current
        // account.
        params.add("collectionid", mInfo.id);
        params.add("userid", SplashActivity.myAccount.id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(DelCollectionURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getDelResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the body only when one was returned.
                System.out.println("del comment error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                hud.showWithFailed(mContext.getString(R.string.network_connect_failed));
            }
        });
    }

    private void getDelResult(byte[] responseBody){
        hud.dismiss();
        String responseString = new String(responseBody).trim();
        JSONObject jsonObject = JSON.parseObject(responseString);
        // A "delete" value above zero counts as removed; zero or a missing value leaves the row in
        // place.
        if(jsonObject.getIntValue("delete") > 0){
            mListener.onDidDeletedCollectedInfo(mInfo);
        }
    }

}
