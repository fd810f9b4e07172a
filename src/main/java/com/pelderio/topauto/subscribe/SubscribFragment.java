/*
 * Shows the signed-in account's subscriptions in a pull-to-refresh list that is fetched page by
 * page and collected into one list, which the adapter reads directly. Pulling down resets the page
 * counter to 1, and the list is cleared only when that reply arrives. Pulling up increments the
 * counter and appends the reply's items. Tapping a row opens the news list for that subscription;
 * when that screen returns OK with a subscription, the matching entry is dropped and the rows are
 * refreshed. The hosting activity must implement the nested listener interface, or attaching
 * throws.
 */
package com.pelderio.topauto.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelderio.topauto.R;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.news.NewsListActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p />
 * Activities containing this fragment MUST implement the {@link OnSubListFragmentInteractionListener}
 * interface.
 */
public class SubscribFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Request code that ties a result from the news list screen back to the tapped subscription in
     * onActivityResult.
     */
    private static final int View_Subscribe_Result = 50;

    private int mColumnCount = 1;
    private OnSubListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private SubscribeAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    /**
     * The adapter is handed this same list object, so changing it and then notifying the adapter
     * is enough to update the rows; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private ArrayList<Subscribe> mSubArray = new ArrayList<>();
    private static String LoadSubscribeListURLString = "http://carfeed.example/api/subscribes/";
    /**
     * 1-based page of the latest request. It is read again when the reply arrives to choose
     * between replacing and appending, and it is stepped back when a load-more fails.
     */
    private int mCurrentPage = 1;
    private KProgressHUD hud;

    @SuppressWarnings("unused")
    public static SubscribFragment newInstance(int columnCount) {
        SubscribFragment fragment = new SubscribFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_list, container, false);

        // Used here only to report a failed network request.
        hud = KProgressHUD.create(view.getContext());

        initListView(view);
        return view;
    }
    private void initListView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.sub_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        refreshLayout = (MaterialRefreshLayout)view.findViewById(R.id.sub_refresh);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadSubscribeListSincePage(mCurrentPage);
            }
            @Override
            public void onfinish() {
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage++;
                loadSubscribeListSincePage(mCurrentPage);
            }
        });
        // autoRefresh fires onRefresh, so page 1 starts loading as soon as the view is built.
        refreshLayout.autoRefresh();
    }

    private void loadSubscribeListSincePage(int page) {
        String newestSubscribeID = "0";
        // Page 1 sends "0" as the anchor. Later pages send the id of the list's first entry, so
        // every page request is tied to the same newest item.
        if (page != 1 && mSubArray.size() > 0) {
            newestSubscribeID = mSubArray.get(0).id;
        }
        // Example: account id 7, anchor "0", page 1 and a limit of 10 append "7/0/1/10" to the
        // base path.
        String url = LoadSubscribeListURLString + SplashActivity.myAccount.id + "/" + newestSubscribeID+"/" + page + "/" + Subscribe.LoadSubscribeLimit;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                getSubscribeResult(responseBody);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Closes whichever indicator is spinning. On a failed load-more it also steps the
                // counter back, so the next pull-up asks for the same page again.
                if (mCurrentPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefreshLoadMore();
                    mCurrentPage--;
                }
                // getString needs an attached fragment, so the message is skipped if the fragment
                // has left its activity before the reply arrives.
                if (isAdded()) hud.showWithFailed(getString(R.string.network_connect_failed));
            }
        });
    }
    private void getSubscribeResult(byte[] responseBody) {
        // The decision uses mCurrentPage rather than the requested page. Clearing only after a
        // successful first page means a failed refresh keeps the old rows on screen.
        if (mCurrentPage == 1) {
            refreshLayout.finishRefresh();
            mSubArray.clear();
        } else {
            refreshLayout.finishRefreshLoadMore();
        }

        String responseString = new String(responseBody).trim();
        System.out.println("-----------subscribe list response-----------" + responseString);
        JSONArray jsonArray = JSON.parseArray(responseString);

        // A null or empty array turns load-more off and adds nothing.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Subscribe subscribe = new Subscribe(jsonObject);
                mSubArray.add(subscribe);
            }
            // A full page keeps load-more on. With the limit of 10, a reply of 10 items allows
            // another pull-up, while 7 items means the end was reached.
            refreshLayout.setLoadMore(jsonArray.size() >= Subscribe.LoadSubscribeLimit);
        } else {
            refreshLayout.setLoadMore(false);
        }
        setAdapter();
    }
    /**
     * The first call creates the adapter over mSubArray, with a click handler that opens the news
     * list for a result. Later calls only notify the adapter that the shared list changed.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new SubscribeAdapter(mSubArray, new OnSubListFragmentInteractionListener() {
                @Override
                public void onSubListFragmentInteraction(Subscribe subscribe) {
                    Intent intent = new Intent(getActivity(), NewsListActivity.class);
                    intent.putExtra("subscribe", subscribe);
                    startActivityForResult(intent, View_Subscribe_Result);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once instead of
        // later.
        if (context instanceof OnSubListFragmentInteractionListener) {
            mListener = (OnSubListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying this request code changes the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case View_Subscribe_Result:
                    // Removes at most the first entry whose id matches. The break stops the loop
                    // right after the removal, so iteration does not continue over a list that was
                    // changed during the loop.
                    Subscribe subscribe = data.getParcelableExtra("subscribe");
                    for (Subscribe mSub : mSubArray) {
                        System.out.println("get subscribe after view: " + subscribe);
                        if (mSub.id.equals(subscribe.id)) {
                            mSubArray.remove(mSub);
                            break;
                        }
                    }
                    setAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnSubListFragmentInteractionListener {
        void onSubListFragmentInteraction(Subscribe subscribe);
    }
}
