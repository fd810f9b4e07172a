/*
 * A search screen that posts the entered text and a category to a remote article search. The JSON
 * array it gets back becomes `News` entries in `newsArray`, which a `RecyclerView` shows. The
 * search button and the keyboard action both start a search, but only when the box is not empty.
 * Cancel hides the keyboard and finishes the activity with `RESULT_OK` and a fade.
 */
package com.pelderio.topauto.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderio.topauto.R;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsListAdapter;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SearchInfoActivity extends FragmentActivity {

	private TextView noLabel;
	private KProgressHUD hud;

	private static String SearchInfoURLString = "http://carnews.example/api/searcharticles";
	private RecyclerView recyclerView;

	private ArrayList<Info> newsArray = new ArrayList<Info>();
	private NewsListAdapter adapter;
	private String _key;
	private EditText inputSearch;

	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_info);

		hud = new KProgressHUD(this);
		// When the starting intent carries no "category" extra, 3 is sent with every search.
		category = getIntent().getIntExtra("category", 3);
		System.out.println("should search with category: " + category);

		initRecycleView();
		initView();

	}

	private void initRecycleView() {
		recyclerView = (RecyclerView) findViewById(R.id.search_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

	}

	private void initView() {

		inputSearch = (EditText) findViewById(R.id.search_text);
		noLabel = (TextView) findViewById(R.id.search_no_text);
		if (_key != null && _key.length() > 0) {
		}

		ImageView searchButton = (ImageView) findViewById(R.id.search_button);
		TextView cancelButton = (TextView) findViewById(R.id.search_info_cancel);
		final ImageView clearButton = (ImageView) findViewById(R.id.clear_search_info);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAndPopUpView();

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputSearch.setText("");
				UtilTools.showKeyboardFor(inputSearch, SearchInfoActivity.this);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputSearch.getText().toString().length() > 0)
					searchInfo();

			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the box holds text, and hidden (but still
				// laid out) when it is empty.
				if (inputSearch.getText().toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (inputSearch.getText().toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action, even when the box is empty and no
				// search is made.
				if (inputSearch.getText().toString().length() > 0)
					searchInfo();
				return true;
			}
		});

	}

	/**
	 * Each call builds a new client and fires one POST; a response arrives through the handler
	 * callbacks, and a failure shows the HUD with a network error label.
	 */
	private void searchInfo() {
		RequestParams params = new RequestParams();
		params.add("key", inputSearch.getText().toString());
		params.add("category", "" + category);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post(SearchInfoURLString, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						getArticlesResult(responseBody);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hud.setLabel(getString(R.string.network_connect_failed))
								.showWithFailed();
					}
				});

	}

	private void getArticlesResult(byte[] responseBody) {
		// The list is cleared before parsing, so each response replaces the earlier results rather
		// than adding to them.
		newsArray.clear();
		String responseString = new String(responseBody).trim();
		System.out.println("-----------news list response-----------"
				+ responseString);

		JSONArray jsonArray = JSON.parseArray(responseString);
		// A null or empty array leaves the list empty, but `setAdapter` still runs, so the screen
		// then shows no results.
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				News news = new News(object);
				newsArray.add(news);
			}
		}
		setAdapter();

	}

	/**
	 * The adapter is built once with `newsArray`; later searches refill that same list and call
	 * `notifyDataSetChanged`, so `newsArray` must not be replaced by a new list object.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new NewsListAdapter(newsArray, null, this);
			recyclerView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}

	private void hideAndPopUpView() {
		Handler handler = new Handler();
		// Hiding the keyboard is posted to the handler, while `popUpView` runs straight away in
		// this call.
		handler.post(new Runnable() {
			public void run() {
				hideKeyboard(inputSearch);
			}
		});

		popUpView();
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is only asked to hide when the input method reports it is accepting text.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void popUpView() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		// Called after `finish()` so the fade applies to this activity's exit transition.
		overridePendingTransition(R.animator.fade_out_animation,
				R.animator.fade_out_animation);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the `onPause` call so the analytics agent sees the period this screen is in
		// the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
