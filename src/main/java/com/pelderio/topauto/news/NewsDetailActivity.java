/*
 * Shows one article as a single scrolling list: an advert, the article body, recommended articles
 * and a paged comment list, with a bottom menu for share, collect and subscribe, an approve button
 * and a comment button. onCreate reads the article from the intent and requests its detail. That
 * handler fills the article, builds the adapter, then requests recommendations, and each load-more
 * pull fetches the next comment page. Actions that need an account open sign-in with a request
 * code and are run again from onActivityResult when it returns OK. NewsDetailAdapter holds the
 * same News object, its comment list and the recommendation list, so each change here is followed
 * by setAdapter to redraw.
 */
package com.pelderio.topauto.news;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.Advert;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.InfoInputActivity;
import com.pelderio.topauto.common.MenuCallback;
import com.pelderio.topauto.common.MenuView;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.my.SignInActivity;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsDetailActivity extends AppCompatActivity implements NewsDetailAdapter.OnCommentHolderInteractionListener {
    /**
     * Base endpoints for GET requests; the article id, and for recommendations and comments
     * further path segments, are appended directly.
     */
    private static String LoadNewsDetailURLString = "http://newsportal.example/api/info/";
    private static String LoadRecommandURLString = "http://newsportal.example/api/recommands/";
    private static String LoadCommentURLString = "http://newsportal.example/api/comments/";

    /**
     * Endpoints for POST actions; parameters go in the form body instead of the path.
     */
    private static String SubscribeURLString = "http://newsportal.example/api/subscribe";
    private static String CollectionURLString = "http://newsportal.example/api/collect";
    private static String ApproveArticleURLString = "http://newsportal.example/api/approvearticle";
    private News news;
    /**
     * Comma-separated article ids sent to the recommendation endpoint. It starts as the intent's
     * "eids" extra, or the article's own id when that is missing or empty, and grows with every
     * recommendation received: "12" becomes "12,30,31" after recommendations 30 and 31 arrive.
     */
    private String excludeIDs;
    private ArrayList<News> recommandArray = new ArrayList<>();
    private RecyclerView recyclerView;
    private NewsDetailAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private KProgressHUD hud;
    private MenuView menuView;
    /**
     * Request codes that tell onActivityResult which deferred action to resume; the four values
     * must stay distinct.
     */
    private final int Comment_Sign_Result = 60;
    private final int Comment_Rsult = 70;
    private final int Collect_Rsult = 80;
    private final int Subscribe_Rsult = 90;
    private Button approveButton;
    private Advert mAdvert;
    /**
     * Last comment page requested; 0 until the first load-more, which pre-increments it and so
     * asks for page 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hud = new KProgressHUD(this);
        Intent intent = getIntent();
        // The "news" extra must be present: its id is read right below and in every request
        // without a null check.
        news = intent.getParcelableExtra("news");
        excludeIDs = intent.getStringExtra("eids");
        if(excludeIDs == null || excludeIDs.length() == 0){
            excludeIDs = news.id;
        }
        initRecyclerView();
        initView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.news_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.news_detail_refresh);
        // Load-more at the bottom fetches further comment pages; a header height of 0 leaves no
        // pull-down header space.
        refreshLayout.setLoadMore(true);
        refreshLayout.setHeaderHeight(0);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadNewsDetail();
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Pre-increment so the page number passed in is the next one;
                // loadCommentsListSincePage stores it back into mCurrentPage.
                loadCommentsListSincePage(++mCurrentPage);
            }
        });
        // The HTTP callback runs on the main thread after onCreate returns, so approveButton,
        // bound in initView below, is set before getArticlesResult uses it.
        loadNewsDetail();
    }

    private void initView() {
        FrameLayout mainView = (FrameLayout) findViewById(R.id.detail_container);
        menuView = new MenuView(this, MenuView.MenuDirection.MENU_BOTTOM);
        mainView.addView(menuView);
        // Menu item order fixes the childIndex values handled in the callback: 0 share, 1 collect,
        // 2 subscribe.
        String[] titles = new String[]{ "转发", "收藏", "订阅"};
        menuView.setMenuItemsWithTitles(titles);
        menuView.setMenuClickCallback(new MenuCallback() {
            @Override
            public void MenuItemClick(int parentIndex, int childIndex) {
                Intent intent;

                switch (childIndex){
                    case 0:
                        UtilTools.showShare(NewsDetailActivity.this, news.title, news.thumbUrl, news.content, news.link);
                        break;
                    case 1:
                        // A signed-out user is sent to sign-in with Collect_Rsult;
                        // onActivityResult calls collectArticle only if sign-in returns RESULT_OK.
                        if(SplashActivity.myAccount.accountType == Account.AccountType.No_Account){
                            intent = new Intent(NewsDetailActivity.this, SignInActivity.class);
                            startActivityForResult(intent, Collect_Rsult);
                        }else {
                            collectArticle();
                        }
                        break;
                    case 2:
                        // Same deferral as collecting, using Subscribe_Rsult so onActivityResult
                        // resumes with subscribe.
                        if(SplashActivity.myAccount.accountType == Account.AccountType.No_Account){
                            intent = new Intent(NewsDetailActivity.this, SignInActivity.class);
                            startActivityForResult(intent, Subscribe_Rsult);
                        }else {
                            subscribe();
                        }
                        break;
                }
            }
        });

        //赞
        approveButton = (Button) findViewById(R.id.approve_news_button);
        // Approving is not gated by sign-in; approveArticle sends the account uid rather than id.
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveArticle();
            }
        });

        ImageButton likeButton = (ImageButton) findViewById(R.id.like_news_button);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuView.showMenu();
            }
        });

        TextView commentButton = (TextView) findViewById(R.id.draft_comment_button);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means a comment on the article itself rather than a reply to an existing
                // comment.
                shouldCommentNewsOnComment(null);
            }
        });
    }

    private void loadNewsDetail(){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(LoadNewsDetailURLString + news.id, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getArticlesResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hud.setLabel(getString(R.string.network_connect_failed)).showWithFailed();
            }
        });
    }

    /**
     * Fills the intent's News in place with author, content, description, approve count and the
     * first batch of comments, and keeps only the first advert. An empty or missing top-level
     * object turns load-more off.
     */
    private void getArticlesResult(byte[] responseBody){
        String responseString = new String(responseBody).trim();
        System.out.println("-----------news detail response-----------" + responseString);
        JSONObject object = JSON.parseObject(responseString);
        if(object != null && object.size() > 0){
            JSONObject articleObject = object.getJSONObject("article");
            if(articleObject != null && articleObject.size() > 0) {
                news.authorID = articleObject.getString("created_by");
                news.content = articleObject.getString("content");
                news.intro = articleObject.getString("description");
                // getInteger returns a boxed value, so a missing "zan" key would fail when stored
                // if approved is a primitive.
                news.approved = articleObject.getInteger("zan");
                approveButton.setText(" " + news.approved);
                JSONArray commentsArray = articleObject.getJSONArray("comment");
                if (commentsArray != null && commentsArray.size() > 0){
                    for (int i = 0; i < commentsArray.size(); i++){
                        JSONObject commentObject = commentsArray.getJSONObject(i);
                        Comment comment = new Comment(commentObject);
                        news.commentsArray.add(comment);
                    }
                    // A full batch means more pages may exist: with a limit of 10, receiving 10
                    // keeps load-more on, while receiving 7 turns it off.
                    refreshLayout.setLoadMore(commentsArray.size() >= Comment.LoadCommentLimit);
                }
            }

            JSONArray advertArray = object.getJSONArray("advert");
            if (advertArray != null && advertArray.size() > 0){
                mAdvert = new Advert(advertArray.getJSONObject(0));
            }
        }else {
            refreshLayout.setLoadMore(false);
        }
        // The adapter must exist before loadRecommands starts, because getRecommandResult writes
        // adapter.excludeIDs.
        setAdapter();
        loadRecommands();
    }

    private void loadRecommands(){
        System.out.println("request recommands uri:" + LoadRecommandURLString + news.id + "/" + excludeIDs);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(LoadRecommandURLString + news.id + "/" + excludeIDs, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getRecommandResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hud.setLabel(getString(R.string.network_connect_failed)).showWithFailed();
            }
        });
    }

    private void getRecommandResult(byte[] responseBody){
        String responseString = new String(responseBody).trim();
        System.out.println("-----------news recommand response-----------" + responseString);
        // Each recommended article is appended to the shared recommandArray and its id to
        // excludeIDs, then the adapter is refreshed.
        JSONObject object = JSON.parseObject(responseString);
        if (object != null && object.size() > 0 ){
            JSONArray recommandArray = object.getJSONArray("recommand");
            if (recommandArray != null && recommandArray.size() > 0){
                for (int i = 0; i < recommandArray.size(); i++){
                    JSONObject newsObject = recommandArray.getJSONObject(i);
                    // This local news shadows the field; the field is the article being shown.
                    News news = new News(newsObject);
                    excludeIDs = excludeIDs + "," + news.id;
                    this.recommandArray.add(news);
                }
            }

        }
        // The adapter received its own copy of the string in its constructor, so the grown list
        // must be pushed to it here.
        adapter.excludeIDs = excludeIDs;
        setAdapter();
    }

    private void loadCommentsListSincePage(int page){
        // Kept in sync so direct callers also update the page counter.
        mCurrentPage = page;
        // "0" is sent when there are no comments yet.
        String updateSinceID = "0";
        if (news.commentsArray.size() > 0) {
            // Index 0 holds the newest comment, because a freshly posted comment is inserted at
            // the front; the server receives it as the anchor for paging.
            updateSinceID = news.commentsArray.get(0).id;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Path layout: article id / anchor comment id / page / page size.
        httpClient.get(LoadCommentURLString + news.id + "/" + updateSinceID + "/" + page + "/" + Comment.LoadCommentLimit, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getPageCommentResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hud.setLabel(getString(R.string.network_connect_failed)).showWithFailed();
            }
        });
    }

    private void getPageCommentResult(byte[] responseBody){
        String responseString = new String(responseBody).trim();
        System.out.println("-----------news comments response-----------" + responseString);
        // The comments endpoint returns a bare JSON array, unlike the detail endpoint, which
        // returns an object.
        JSONArray commentArray= JSON.parseArray(responseString);
        // Stops the load-more spinner first, whatever the response holds.
        refreshLayout.finishRefreshLoadMore();
        if (commentArray != null && commentArray.size() > 0) {
            for (int i = 0; i < commentArray.size(); i++){
                JSONObject newsObject = commentArray.getJSONObject(i);
                Comment comment = new Comment(newsObject);
                news.commentsArray.add(comment);
            }

            refreshLayout.setLoadMore(commentArray.size() >= Comment.LoadCommentLimit);
        }else {
            refreshLayout.setLoadMore(false);
        }
        if (news.commentsArray.size() == 0) {
            // With still no comments at all, the counter resets so the next load-more asks for
            // page 1 again.
            mCurrentPage = 0;
        }
        setAdapter();
    }

    /**
     * Posts an approval for the article and shows the server's reply on approveButton.
     */
    private void approveArticle() {
        RequestParams params = new RequestParams();
        params.add("uid", SplashActivity.myAccount.uid);
        params.add("articleid", news.id);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(ApproveArticleURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getApprovedResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("subscribe error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    private void getApprovedResult(byte[] responseBody) {
        String responseString = new String(responseBody).trim();
        JSONObject object = JSON.parseObject(responseString);
        if(object != null && object.size() > 0) {
            // The button first shows the server's "approved" text, for example "+1", and after one
            // second shows the new total, for example " 43". count is final so the delayed
            // Runnable can read it.
            final int count = object.getIntValue("count");
            String approveString = object.getString("approved");
            approveButton.setText(approveString);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    approveButton.setText(" " + count);
                }
            }, 1000);

            // The analytics event is sent only when the server reports a new approval. It uses the
            // account id for signed-in users and the uid otherwise.
            if(approveString.equals("+1")){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userID", (SplashActivity.myAccount.accountType != Account.AccountType.No_Account)
                        ? SplashActivity.myAccount.id : SplashActivity.myAccount.uid);
                map.put("title", news.title);
                MobclickAgent.onEvent(this,"Approve_Article",map);
            }
        }
    }

    private void subscribe(){
        RequestParams params = new RequestParams();
        params.add("userid", SplashActivity.myAccount.id);
        params.add("authorid", news.authorID);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(SubscribeURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getSubscribeResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("subscribe error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    private void getSubscribeResult(byte[] responseBody) {
        String responseString = new String(responseBody).trim();
        JSONObject object = JSON.parseObject(responseString);
        // getIntValue gives 0 when the key is missing, so that case falls into the dismiss branch.
        // -1 shows the already-subscribed message and 1 shows success.
        int subscribIndex = object.getIntValue("subscribe");
        if (subscribIndex == -1){
            hud.showWithFailed("您已经订阅");
        }else if (subscribIndex == 1){
            hud.showWithSuccess("订阅成功!");
        }else{
            hud.dismiss();
        }
    }

    private void collectArticle(){
        RequestParams params = new RequestParams();
        params.add("userid", SplashActivity.myAccount.id);
        params.add("articleid", news.id);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(CollectionURLString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getCollectionResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                System.out.println("collection error:" + (responseBody != null ? new String(responseBody).trim() : ""));
                hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    /**
     * Same scheme as getSubscribeResult for the "collection" key: -1 already collected, 1 success,
     * anything else dismisses the HUD.
     */
    private void getCollectionResult(byte[] responseBody) {
        String responseString = new String(responseBody).trim();
        JSONObject object = JSON.parseObject(responseString);

        int collectIndex = object.getIntValue("collection");
        if (collectIndex == -1){
            hud.showWithFailed("您已收藏");
        }else if (collectIndex == 1){
            hud.showWithSuccess("收藏成功");
        }else{
            hud.dismiss();
        }
    }

    /**
     * Creates the adapter once, on the first result, and later only notifies it. The adapter reads
     * the shared lists live, so no data is passed again.
     */
    private void setAdapter() {
        if(adapter == null) {
            adapter = new NewsDetailAdapter(this, news, mAdvert, recommandArray, excludeIDs,this);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The comment being replied to, kept across a sign-in round trip so onActivityResult can
     * resume the same reply. It is null for a top-level comment.
     */
    private Comment cComment;
    private void shouldCommentNewsOnComment(Comment comment){
        cComment = comment;
        if(SplashActivity.myAccount.accountType == Account.AccountType.No_Account){
            Intent intent = new Intent(this, SignInActivity.class);
            startActivityForResult(intent, Comment_Sign_Result);
        }else{
            Intent intent = new Intent(this, InfoInputActivity.class);
            intent.putExtra("article", news);
            if(comment != null) {
                intent.putExtra("comment", comment);
            }
            startActivityForResult(intent, Comment_Rsult);
        }
    }

    @Override
    public void onSelectCommentHolder(Comment comment){
        shouldCommentNewsOnComment(comment);
    }

    @Override
    public void onDeletedComment(Comment comment) {
        news.commentsArray.remove(comment);
        setAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled sign-in, drops the pending action.
        if(resultCode == RESULT_OK){
            Comment comment = null;
            switch (requestCode){
                case Comment_Sign_Result:
                    // After sign-in succeeds, the original comment request is repeated, now taking
                    // the signed-in branch to the input screen.
                    shouldCommentNewsOnComment(cComment);
                    break;
                case Comment_Rsult:
                    // The input screen returns the posted comment as the "comment" extra; without
                    // it nothing is added.
                    comment = data.getParcelableExtra("comment");
                    if(comment != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("userID", "userid:"+SplashActivity.myAccount.id);
                        map.put("articleTitle", news.title);
                        map.put("comment", comment.content);
                        MobclickAgent.onEvent(this,"Comment_Article",map);
                        // Inserting at index 0 shows the new comment first and makes it the paging
                        // anchor for later load-more requests.
                        news.commentsArray.add(0, comment);
                        setAdapter();
                    }
                    break;
                case Collect_Rsult:
                    collectArticle();
                    break;
                case Subscribe_Rsult:
                    subscribe();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The article title is the analytics page name; onPause ends the page with the same name
        // so the two calls pair up.
        MobclickAgent.onPageStart((news != null) ? news.title : "");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd((news != null) ? news.title : "");
        MobclickAgent.onPause(this);
    }
}
