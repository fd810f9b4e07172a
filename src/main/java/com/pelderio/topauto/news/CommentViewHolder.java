/*
 * Shows one comment row (commenter icon, name, time, text, an approve counter and a delete
 * control) and sends approve and delete requests to the server. Binding stores the comment in a
 * field that the request methods read later. Delete asks for confirmation in a dialog, posts the
 * comment ID, and on a positive reply tells the adapter's listener to remove the row. Approve
 * posts the user and comment IDs and updates the counter text from the reply. Results and network
 * failures are shown in a progress HUD.
 */
package com.pelderio.topauto.news;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.ImageTools;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.SplashActivity;

import cz.msebera.android.httpclient.Header;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private View mView;
    private Context mContext;
    /**
     * Both endpoints take form-encoded POST parameters: delete sends "commentid", and approve
     * sends "uid" and "commentid".
     */
    private static String DelCommentURLString = "http://news-portal.example/api/delcomment";
    private static String ApproveCommentURLString = "http://news-portal.example/api/approvecomment";
    /**
     * One HUD per holder, created with the item view's context, reports the outcome of both
     * requests.
     */
    private KProgressHUD hud;
    private Comment mComment;
    private TextView nameText, timeText, contentText, approveButton, delButton;
    private ImageView iconView;
    private NewsDetailAdapter.OnCommentHolderInteractionListener cListener;
    private Dialog dialog;

    public CommentViewHolder(View itemView, NewsDetailAdapter.OnCommentHolderInteractionListener cListener) {
        super(itemView);
        this.cListener = cListener;
        mView = itemView;
        mContext = itemView.getContext();
        hud = KProgressHUD.create(mContext);
        iconView = (ImageView) itemView.findViewById(R.id.commenter_icon);
        nameText = (TextView) itemView.findViewById(R.id.commenter_name);
        timeText = (TextView) itemView.findViewById(R.id.comment_time);
        contentText = (TextView) itemView.findViewById(R.id.comment_content);
        approveButton = (TextView) itemView.findViewById(R.id.approve_comment_button);
        delButton = (TextView) itemView.findViewById(R.id.comment_del);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Each call rebinds every listener and all text. A recycled holder needs this so that its
     * clicks act on the current comment.
     */
    public void setCommentViewHolder(final Comment comment) {
        mComment = comment;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cListener != null) {
                    cListener.onSelectCommentHolder(comment);
                }
            }
        });
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so the confirm handler can reach it. The handler
                // is created before the field is assigned but runs only after it is set.
                dialog = UtilTools.showSimpleCommomDialog(mContext, "安全提示", "确认要删除评论？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismiss runs first, so the dialog closes at once while the POST runs
                        // asynchronously.
                        dialog.dismiss();
                        delComment();
                    }
                });
            }
        });
        System.out.println("news detail comments: " + comment.content);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveComment();
            }
        });
        float param = UtilTools.getSystemFont(mContext);
        nameText.setTextSize(18 * param);
        timeText.setTextSize(13 * param);
        contentText.setTextSize(18 * param);
        // The count is shown with a leading space. For example, 3 approvals shows as " 3", the
        // same form the delayed update in getApprovedResult writes.
        approveButton.setText(" " + comment.approved);
        nameText.setText(comment.commenterName);
        timeText.setText(comment.time);
        contentText.setText(comment.content);
        ImageTools.loadRoundIcon(mContext, iconView, comment.icon, 80);
        // The delete control is visible only when an account is signed in and its ID equals the
        // commenter's. INVISIBLE rather than GONE keeps the control's space in the layout.
        delButton.setVisibility(SplashActivity.myAccount.accountType != Account.AccountType.No_Account && SplashActivity.myAccount.id.equals(comment.commenterID)?View.VISIBLE:View.INVISIBLE);
    }

    private void delComment() {
        RequestParams params = new RequestParams();
        // mComment is the comment bound most recently by setCommentViewHolder.
        params.add("commentid", mComment.id);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(DelCommentURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getDelCommentResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("del comment error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                // Failed requests, including non-2xx statuses, show the generic network-failure
                // message. The body is only logged.
                hud.showWithFailed(mContext.getString(R.string.network_connect_failed));
            }
        });
    }


    /**
     * The reply is expected to look like {"delete":n}. Only n > 0 removes the row through the
     * listener and shows the success message.
     */
    private void getDelCommentResult(byte[] responseBody) {
        /*{"delete":1}*/
        String responseString = new String(responseBody).trim();
        JSONObject object = JSON.parseObject(responseString);
        // getIntValue yields 0 for a missing key. A reply without "delete" therefore counts as not
        // deleted, and nothing is shown.
        if (object.getIntValue("delete") > 0) {
            cListener.onDeletedComment(mComment);
            hud.showWithSuccess("评论已被删除");
        }
    }

    private void approveComment() {
        RequestParams params = new RequestParams();
        // The signed-in account's uid identifies who approves.
        params.add("uid", SplashActivity.myAccount.uid);
        params.add("commentid", mComment.id);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(ApproveCommentURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getApprovedResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("approve comment error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                hud.showWithFailed(mContext.getString(R.string.network_connect_failed));
            }
        });
    }

    private void getApprovedResult(byte[] responseBody) {
        String responseString = new String(responseBody).trim();
        JSONObject object = JSON.parseObject(responseString);
        // A null or empty object leaves the counter text unchanged.
        if (object != null && object.size() > 0) {
            // The reply carries "count", the new total, and "approved", a message that is shown
            // first.
            final int count = object.getIntValue("count");
            approveButton.setText(object.getString("approved"));
            // show the server's message briefly, then the new count
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    approveButton.setText(" " + count);
                }
            }, 1000);
        }
    }
}
