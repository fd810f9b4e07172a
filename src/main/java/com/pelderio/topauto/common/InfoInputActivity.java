/*
 * Screen for writing and posting a comment on a news article. It receives the article under
 * "article" and, when replying, a Comment under "comment" whose author and text prefill the
 * editor. Submitting posts the user id, article id and text to the comment endpoint; a non-empty
 * JSON reply becomes a Comment returned to the caller with RESULT_OK before the screen closes. The
 * static progress HUD is created in onCreate and used by the network callbacks to report success
 * or failure.
 */
package com.pelderio.topauto.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderio.topauto.R;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.news.Comment;
import com.pelderio.topauto.news.News;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class InfoInputActivity extends AppCompatActivity {

    private News news;
    private Comment comment;
    private EditText editText;

    /**
     * Static, so it is shared by all instances and replaced each time onCreate runs.
     */
    private static KProgressHUD hud;
    private static String ReleaseCommentURLString = "http://carportal.example/api/comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_input);
        hud = KProgressHUD.create(this);
        Intent intent = getIntent();
        news = intent.getParcelableExtra("article");
        comment = intent.getParcelableExtra("comment");
        editText = (EditText) findViewById(R.id.input_edit);
        editText.requestFocus();
        if (comment != null) {
            // A reply starts with a " //@name:content" quote of the comment being answered.
            editText.setText(" //@" + comment.commenterName + ":" + comment.content, TextView.BufferType.EDITABLE);
        }

        Button submitButton = (Button) findViewById(R.id.input_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseComment();
            }
        });
    }

    private void releaseComment() {
        RequestParams requestParams = new RequestParams();
        // Requires SplashActivity.myAccount to be set, since its id is read here.
        requestParams.put("userid", SplashActivity.myAccount.id);
        requestParams.put("articleid", news.id);
        requestParams.put("comment", editText.getText().toString());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(ReleaseCommentURLString, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                getSubmitResult(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // body may be null on failure, in which case it is printed as empty.
                System.out.println("comment error: " + (body == null ? "" : new String(body).trim()) + " error:" + error);
                hud.showWithFailed(getResources().getString(R.string.network_connect_failed));
            }
        });
    }

    private void getSubmitResult(byte[] body) {
        String bodyString = new String(body).trim();
        JSONObject object = JSON.parseObject(bodyString);
        // A null or empty JSON reply leaves the screen open with no message.
        if (object != null && object.size() > 0) {
            hud.showWithSuccess("评论已发布");
            JSONObject obj = object.getJSONObject("comment");
            Comment comment = new Comment(obj);
            // The commenter name is filled in from the signed-in account's name.
            comment.commenterName = SplashActivity.myAccount.name;

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            // The caller receives the new Comment under "comment" in the result intent.
            intent.putExtra("comment", comment);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can measure time spent on this
        // screen.
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the HUD if it is still showing so it does not outlive the activity's window.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }
}
