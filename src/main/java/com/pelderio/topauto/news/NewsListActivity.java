/*
 * Shows a paged, pull-to-refresh list of articles for either one subscription, passed as a
 * parcelable extra, or the signed-in account's collection, chosen by a boolean extra. A refresh
 * reloads page 1, and load-more fetches the next page. Each request builds a URL from the source
 * id, the id of the first loaded article, the page number and News.LoadArticleLimit. A JSON array
 * in the response becomes News items in newsArray, the list the NewsListAdapter displays. In
 * collection mode an edit button toggles the adapter's mEdit flag.
 */
package com.pelderio.topauto.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelderio.topauto.R;
import com.pelderio.topauto.common.NaviBar;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.subscribe.Subscribe;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class NewsListActivity extends AppCompatActivity{

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String subscribeParam = "subscribe";
    public static final String collectionParam = "collection";

    private static String LoadSubscribeNewsListURLString = "http://news-site.example/api/subscribearticles/";
    private static String LoadCollectNewsListURLString = "http://news-site.example/api/collectarticles/";

    /**
     * The adapter is built on this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Info> newsArray = new ArrayList<>();
    private Subscribe mSubscibe;
    private boolean mForCollection;
    public NewsListAdapter adapter;
    private RecyclerView recyclerView;
    private MaterialRefreshLayout refreshLayout;
    private Button editButton;
    private KProgressHUD hud;
    /**
     * Last page requested. Load-more increments it before the request, a failed load-more
     * decrements it, and refresh resets it to 1.
     */
    private int mCurrentPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        hud = KProgressHUD.create(this);
        Intent intent = getIntent();
        // A non-null subscription takes priority over the collection flag when the URL is built.
        mSubscibe = intent.getParcelableExtra(subscribeParam);
        mForCollection = intent.getBooleanExtra(collectionParam,false);
        NaviBar naviBar = (NaviBar) findViewById(R.id.news_list_navi_bar);
        if(mForCollection){
            naviBar.titleView.setText("收藏");
            editButton=(Button)findViewById(R.id.news_list_edit_button);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label shows the action of the next tap: with mEdit false the label
                    // becomes the "done" text and the flag flips to true.
                    editButton.setText(adapter.mEdit?"编辑":"完成");
                    adapter.mEdit=adapter.mEdit==true?false:true;
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
        initListView();
    }

    private void initListView(){
        recyclerView = (RecyclerView) findViewById(R.id.news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.news_refresh);
        // Enables the load-more gesture from the start; getArticlesResult later switches it off
        // when a short or empty page arrives.
        refreshLayout.setLoadMore(true);
        refreshLayout.finishRefreshLoadMore();
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the counter first makes getArticlesResult treat the response as page 1
                // and clear the old list.
                mCurrentPage = 1;
                loadNewsListSincePage(1);
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Pre-increment sends the next page number; a failure rolls it back in onFailure
                // so the same page is retried.
                loadNewsListSincePage(++mCurrentPage);

            }
        });
//        加载界面后，自动下拉刷新
        refreshLayout.autoRefresh();
    }

    private void loadNewsListSincePage(int page){
        // If neither a subscription nor collection mode is set, the URL stays empty.
        String url = "";
        if(mSubscibe!=null){
            // Page 1 or an empty list sends "0" as the anchor id; later pages send the id of the
            // first article, presumably so paging stays stable. For subscription 12, first article
            // 345 and page 3, the path is 12/345/3/ followed by the limit.
            url = LoadSubscribeNewsListURLString+mSubscibe.id+"/"+(page!=1&&newsArray.size()>0?newsArray.get(0).id:"0")+"/"+page+"/"+News.LoadArticleLimit;
        }else if(mForCollection){
            // Collection requests use the account id from SplashActivity.myAccount, so an account
            // must be loaded.
            url = LoadCollectNewsListURLString+SplashActivity.myAccount.id+"/"+(page!=1&&newsArray.size()>0?newsArray.get(0).id:"0")+"/"+page+"/"+News.LoadArticleLimit;
        }
        System.out.println("------------load news list url:------------"+url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url,null,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getArticlesResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The spinner to stop depends on the request type. For example, at page 2 a
                // load-more moves to 3, fails, and returns to 2.
                if(mCurrentPage == 1){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishRefreshLoadMore();
                    mCurrentPage--;
                }
                hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    private void getArticlesResult(byte[] responseBody){
        // Page 1 replaces the list; any later page appends to it.
        if(mCurrentPage == 1){
            refreshLayout.finishRefresh();
            newsArray.clear();
        }else{
            refreshLayout.finishRefreshLoadMore();
        }
        // The bytes are decoded with the platform default charset before being parsed as JSON.
        String responseString = new String(responseBody).trim();
        System.out.println("-----------news list response-----------"+responseString);
        JSONArray jsonArray = JSON.parseArray(responseString);
        // A null or empty array adds nothing and turns load-more off.
        if(jsonArray!=null && jsonArray.size()>0){
            for(int i=0;i<jsonArray.size();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                News news = new News(object);
                newsArray.add(news);
            }
            // A full page suggests more may follow. With a limit of 20, twenty items keep
            // load-more on and twelve turn it off.
            refreshLayout.setLoadMore(jsonArray.size()>=News.LoadArticleLimit?true:false);
        }else{
            refreshLayout.setLoadMore(false);
        }
        setAdapter();
    }

    private void setAdapter() {
        // The adapter is created on the first result; later results only notify it, since it
        // shares newsArray.
        if(adapter==null){
            adapter = new NewsListAdapter(newsArray,mSubscibe,NewsListActivity.this);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected  void onDestroy(){
        super.onDestroy();
        adapter.mEdit=false;
    }
}
