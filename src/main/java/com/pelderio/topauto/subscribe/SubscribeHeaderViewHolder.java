/*
 * Header row for one subscription that shows its description and icon and offers a button to
 * cancel it. A click opens a confirmation dialog. Confirming posts the subscription id and the
 * current account id, and a reply with a positive "delete" count is passed to the news list
 * adapter's listener. setSubscribInfo must run before the button is used, because the cancel
 * request reads the subscription it stores.
 */
package com.pelderio.topauto.subscribe;

import android.app.Dialog;
import android.content.Context;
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
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.ImageTools;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.news.NewsListAdapter;

import cz.msebera.android.httpclient.Header;

public class SubscribeHeaderViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView discripText;
    private Button mCancel;
    private ImageView iconView;
    private Subscribe mSubscribe;
    /**
     * Kept as a field so the confirm handler, created inside the first click handler, can dismiss
     * the dialog it belongs to.
     */
    private Dialog dialog;
    private static String CancelSubscribeURLString = "http://carfeed.example/api/delsubscribe";
    private NewsListAdapter.OnNewsListAdapterInteractionListener mListener;
    private KProgressHUD hud;

    public SubscribeHeaderViewHolder(View view, NewsListAdapter.OnNewsListAdapterInteractionListener listener) {
        super(view);
        context = view.getContext();

        discripText = (TextView)view.findViewById(R.id.sub_discription);
        // The base size is scaled by the system font factor; a factor of 1.2 gives 18 × 1.2 =
        // 21.6.
        float textSizeParam = UtilTools.getSystemFont(context);
        discripText.setTextSize(18*textSizeParam);

        mCancel = (Button)view.findViewById(R.id.sub_cancel_button);

        iconView = (ImageView)view.findViewById(R.id.sub_list_icon);

        mListener = listener;
        hud = KProgressHUD.create(context);
    }

    public void setSubscribInfo(final Subscribe subscribe) {
        this.mSubscribe = subscribe;
        discripText.setText(subscribe.discription);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirming click closes the dialog before sending the request, so the dialog
                // cannot be confirmed twice while the request is in flight.
                dialog = UtilTools.showCommonDialog(context, "安全提示", "确认要取消订阅？", 0, R.string.look_again,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                cancelSubscribe();
                            }
                        }, null);
            }
        });
        // An empty thumbURL skips loading, and the image view keeps what it already shows.
        if (subscribe.thumbURL.length() > 0) {
            ImageTools.loadRoundIcon(context, iconView, subscribe.thumbURL, 80);
        }
    }

    private void cancelSubscribe() {
        RequestParams requestParams = new RequestParams();
        // The server receives the subscription and account ids as form fields; mSubscribe must
        // already be set by setSubscribInfo.
        requestParams.add("subid", mSubscribe.id);
        requestParams.add("userid", SplashActivity.myAccount.id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(CancelSubscribeURLString, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getDelResult(responseBody);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("del comment error:" + (responseBody == null ? "" : new String(responseBody).trim()));
                hud.showWithFailed(context.getString(R.string.network_connect_failed));
            }
        });
    }
    /**
     * getIntValue yields 0 when "delete" is missing, so only a positive count reaches the
     * listener. Any other reply just closes the HUD.
     */
    private void getDelResult(byte[] responseBody) {
        hud.dismiss();

        String responseString = new String(responseBody).trim();
        JSONObject json = JSON.parseObject(responseString);
        if (json.getIntValue("delete") > 0) {
            mListener.onSubscribeCancelButtonClicked(mSubscribe);
        }
    }
}
