/*
 * Shows one news category in a pull-to-refresh list backed by NewsListAdapter. It fills the list
 * first from a cached JSON object and falls back to the network. The category and an advert flag
 * come from the arguments bundle in onCreate. onCreateView builds the list once, and initListView
 * loads the cache, starting an automatic refresh when the cache yields no articles. A refresh
 * resets to page 1 and load-more increments mCurrentPage. Each response appends articles, adverts
 * and carousel items into the newsArray and cycleArray that the adapter shares, while page-1
 * responses replace both lists and are written back to the cache.
 */
package com.pelderio.topauto.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.Advert;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.Info;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class NewsListFragment extends Fragment {

    private static final String ARG_WITHAD = "with-advert";
    private static final String ARG_CATEGORY = "category";
    private boolean mWithAD;
    private Info.InfoCategory mCategory;
    private KProgressHUD hud;

    private RecyclerView recyclerView;
    /**
     * Base of the article-list endpoint; loadNewsListSincePage appends category, anchor id, page
     * and limit as path segments.
     */
    private static String LoadNewsListURLString = "http://news-api.example/api/articlelist/";
    private NewsListAdapter adapter;
    /**
     * These same list objects are handed to the adapter and are cleared and refilled in place,
     * never reassigned, so notifyDataSetChanged is enough to show new data.
     */
    private ArrayList<Info> newsArray = new ArrayList<>();
    private ArrayList<Info> cycleArray = new ArrayList<>();
    private MaterialRefreshLayout refreshLayout;
    /**
     * Page number starting at 1. It is incremented before a load-more request and stepped back if
     * that request fails.
     */
    private int mCurrentPage = 1;
    private LinearLayout bigContainer;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsListFragment() {
    }

    @SuppressWarnings("unused")
    public static NewsListFragment newInstance(int category, boolean withAD) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_WITHAD, withAD);
        args.putInt(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWithAD = getArguments().getBoolean(ARG_WITHAD);
            mCategory = Info.InfoCategory.valueOf(getArguments().getInt(ARG_CATEGORY));
            System.out.println("news list fragment category:" + mCategory);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_list_list, container, false);
        bigContainer = (LinearLayout)view.findViewById(R.id.big_container);
        // The big container is shown only for the Info_Big category.
        bigContainer.setVisibility(mCategory == Info.InfoCategory.Info_Big ? View.VISIBLE : View.GONE);
        hud = new KProgressHUD(getContext());
        // refreshLayout is non-null once initListView has run, so list setup and the first load
        // happen only on the first onCreateView of this instance.
        if(refreshLayout == null) {
            initListView(view);
        }
        return view;
    }

    /**
     * The cache is keyed by the category value. Parsed items are appended to the current lists,
     * and autoRefresh sends an empty result through onRefresh to fetch page 1.
     */
    public void loadArticlesFromFile(){
        JSONObject jsonObject = UtilTools.loadCachedInfoObject(getContext(), mCategory.value());
        if(jsonObject != null && jsonObject.size() > 0){
            setArticleListWithObject(jsonObject);
        }
        System.out.println("load news array fram file: " + newsArray);
        if(newsArray.size() > 0) {
            setAdapter();
        }else{
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Appends and does not clear; the page-1 path clears the lists before calling this.
     */
    private void setArticleListWithObject(JSONObject jsonObject){
        JSONArray jsonArray = jsonObject.getJSONArray("articles");
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                Info item = new News(jsonArray.getJSONObject(i));
                newsArray.add(item);
            }
        }
        JSONArray advertArray = jsonObject.getJSONArray("listAdverts");
        if(advertArray != null && advertArray.size() > 0){
            for (int i = 0; i < advertArray.size(); i++){
                Advert item = new Advert(advertArray.getJSONObject(i));
                // Advert order is 1-based. Example: order 3 with 10 articles inserts at index 2;
                // order 0, or order 20 with 10 articles, appends at the end. Earlier inserts shift
                // the positions seen by later adverts.
                if (item.order - 1 >= 0 && item.order - 1 <= newsArray.size()) {
                    newsArray.add(item.order - 1, item);
                } else {
                    newsArray.add(item);
                }
            }
        }
        // Carousel entries are the top articles first, followed by the top adverts.
        JSONArray cycleJsonArray = jsonObject.getJSONArray("topArticles");
        if (cycleJsonArray != null && cycleJsonArray.size() > 0) {
            for (int i = 0; i < cycleJsonArray.size(); i++) {
                Info item = new News(cycleJsonArray.getJSONObject(i));
                cycleArray.add(item);
            }
        }
        JSONArray topAdvertArray = jsonObject.getJSONArray("topAdvert");
        if(topAdvertArray != null && topAdvertArray.size() > 0){
            for (int i = 0; i < topAdvertArray.size(); i++){
                Info item = new Advert(topAdvertArray.getJSONObject(i));
                cycleArray.add(item);
            }
        }
        // Load-more stays on only when this response held a full page of at least LoadArticleLimit
        // articles. Adverts are not counted, and a short page is treated as the last one.
        refreshLayout.setLoadMore(jsonArray != null && jsonArray.size() >= News.LoadArticleLimit);
    }

    private void loadNewsListSincePage(int page){
        String firstID = "0";
        // Later pages send the id of the current first item as an anchor; page 1 or an empty list
        // sends "0". Example: category 2 on page 1 requests base + "2/0/1/" + LoadArticleLimit.
        if(page == 1 || newsArray.size() <= 0){
            firstID = "0";
        }else{
            firstID = newsArray.get(0).id;
        }
        String fullAddressString = LoadNewsListURLString + mCategory.value() + "/"
                + firstID + "/" + page + "/" + News.LoadArticleLimit;
        System.out.println("------------load news list url:------------" + fullAddressString);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(fullAddressString, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getArticlesResult(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed first page only ends the refresh spinner. A failed load-more also steps
                // mCurrentPage back, so the next load-more asks for the same page again.
                if(mCurrentPage == 1) {
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishRefreshLoadMore();
                    mCurrentPage--;
                }
                // getString needs the fragment to be attached, so the failure message is skipped
                // once it is detached.
                if (isAdded()) hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }

    private void getArticlesResult(byte[] responseBody){
        // Page 1 clears both lists before parsing, so a refresh replaces the content instead of
        // appending to it.
        if(mCurrentPage == 1) {
            refreshLayout.finishRefresh();
            newsArray.clear();
            cycleArray.clear();
        }else {
            refreshLayout.finishRefreshLoadMore();
        }
        String responseString = new String(responseBody).trim();
        System.out.println("-----------news list response-----------" + responseString);
        // A null or empty object turns load-more off but still falls through to setAdapter, so a
        // cleared page 1 shows as an empty list.
        JSONObject jsonObject = JSON.parseObject(responseString);
        if (jsonObject != null && jsonObject.size() > 0) {
            setArticleListWithObject(jsonObject);
            if(mCurrentPage == 1 && isAdded()) {
                // Only the first page is cached, and only while attached, because getContext is
                // needed.
                UtilTools.saveJSONObjectWith(getContext(), jsonObject, mCategory.value());
            }
        }else{
            refreshLayout.setLoadMore(false);
        }
        setAdapter();
    }

    /**
     * The adapter is created once, over the shared lists; later results only notify it.
     */
    private void setAdapter(){
        if (adapter == null) {
            adapter = new NewsListAdapter(getActivity(), newsArray, cycleArray);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void initListView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.news_refresh);
        // Load-more starts off and is turned on by setArticleListWithObject once a full page
        // arrives.
        refreshLayout.setLoadMore(false);
        refreshLayout.finishRefreshLoadMore();

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadNewsListSincePage(mCurrentPage);
            }

            @Override
            public void onfinish() {
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The pre-increment sends the next page number and keeps it in mCurrentPage for
                // the response handlers.
                loadNewsListSincePage(++mCurrentPage);
            }
        });

        if(mCurrentPage == 1) {
            loadArticlesFromFile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts carousel scrolling on resume, and only if the adapter has created a carousel
        // holder.
        if(adapter != null && adapter.scrollHolder != null)
        adapter.scrollHolder.mViewPager.startAutoScroll();
    }
}
