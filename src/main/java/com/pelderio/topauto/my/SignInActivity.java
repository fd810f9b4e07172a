/*
 * Signs a member in by phone and password: signIn checks both fields locally and posts them with
 * AsyncHttpClient. getSignInResult then turns a reply that holds a member object into the new
 * static account, sets RESULT_OK and finishes. Each failure, local or remote, shows a label on the
 * KProgressHUD and leaves the screen open for another try.
 */
package com.pelderio.topauto.my;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.SplashActivity;

import cz.msebera.android.httpclient.Header;

public class SignInActivity extends AppCompatActivity {

    private static String SignInURLString = "http://carportal.example/api/signin";
    private EditText phoneText;
    private EditText passwordText;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        hud = KProgressHUD.create(this);
        phoneText = (EditText) findViewById(R.id.sign_in_phone);
        passwordText = (EditText) findViewById(R.id.sign_in_password);
        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String phone = phoneText.getText().toString();
        String password = passwordText.getText().toString();
        // The local checks run before any request, so a badly formed phone or password never
        // reaches the server.
        if (!UtilTools.isMobileNum(phone)) {
            hud.showWithFailed("手机号码格式不正确");
            return;
        }
        if (!UtilTools.judgePassWordLegal(password)) {
            hud.showWithFailed("密码须为6-18位字母和数字");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        try {
            // If UtilTools.base64encode throws, the trace is printed and nothing is sent or shown.
            params.add("password", UtilTools.base64encode(password));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(SignInURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getSignInResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failed request, whether by status or by transport, shows the network-failure
                // string.
                hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    private void getSignInResult(byte[] responseBody) {
        String responseString = new String(responseBody).trim();
        System.out.println("-----------sign in response-----------" + responseString);
        // A null parse result and a reply without a member object both count as wrong credentials.
        JSONObject object = JSON.parseObject(responseString);
        JSONObject member = object == null ? null : object.getJSONObject("member");
        if (member == null) {
            hud.showWithFailed("手机号或密码错误");
            return;
        }
        // The Account built from the member replaces the old one, so the device id set at launch
        // is carried over by hand.
        String uid = SplashActivity.myAccount.uid;
        SplashActivity.myAccount = new Account(member, PreferenceManager.getDefaultSharedPreferences(this));
        SplashActivity.myAccount.uid = uid;
        // MainActivity and the test helper act on RESULT_OK; leaving with Back gives
        // RESULT_CANCELED, the activity's default.
        setResult(RESULT_OK);
        finish();
    }
}
