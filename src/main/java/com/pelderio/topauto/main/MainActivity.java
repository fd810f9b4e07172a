/*
 * The home screen replaces its container with a NewsFragment whose channel tabs come from the
 * news_titles and news_categorys arrays. It lays a top MenuView over everything and listens for
 * connectivity changes from onCreate until onDestroy. The menu lists the channels plus one extra
 * collections item: choosing a channel moves the fragment's pager, while the extra item opens the
 * collection list, going through SignInActivity first when there is no account. Screen size and
 * the search category are written into static fields on each creation, so they outlive this
 * instance.
 */
package com.pelderio.topauto.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pelderio.topauto.R;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.ConnectionMonitor;
import com.pelderio.topauto.common.MenuCallback;
import com.pelderio.topauto.common.MenuView;
import com.pelderio.topauto.common.SearchInfoActivity;
import com.pelderio.topauto.my.SignInActivity;
import com.pelderio.topauto.news.NewsFragment;
import com.pelderio.topauto.news.NewsListActivity;
import com.pelderio.topauto.subscribe.SubscribFragment;
import com.pelderio.topauto.subscribe.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements NewsFragment.OnNewsFragmentInteractionListener,
        SubscribFragment.OnSubListFragmentInteractionListener {

    public static int[] screenSize = new int[2];
    public static int[] categorys = new int[1];
    public static int catePosition = 0;

    /**
     * Request code that marks the sign-in started from the collections item, so onActivityResult
     * shows collections only for that sign-in.
     */
    private final int Collect_Sign_Result = 10;
    private String[] titleArray;
    private NewsFragment newsFragment;
    private MenuView menuView;
    private ConnectionMonitor connectionMonitor = new ConnectionMonitor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenSize[0] = metrics.widthPixels;
        screenSize[1] = metrics.heightPixels;

        titleArray = getResources().getStringArray(R.array.news_titles);
        int[] cateArray = getResources().getIntArray(R.array.news_categorys);
        // categorys has one slot and catePosition is 0, so at creation the search uses the first
        // channel's category.
        categorys[catePosition] = cateArray[0];
        newsFragment = NewsFragment.newInstance(titleArray, TabLayout.MODE_SCROLLABLE, true, cateArray);
        // commitNow runs the replace at once instead of queueing it, so newsFragment is added
        // before the menu is set up.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, newsFragment).commitNow();

        menuView = new MenuView(this, MenuView.MenuDirection.MENU_TOP);
        // over the content, which the fragment's view joins only when the activity starts
        addContentView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stays registered until onDestroy unregisters it.
        registerReceiver(connectionMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionMonitor);
    }

    @Override
    public void onNewsFragmentSearchButtonClicked(View view) {
        Intent intent = new Intent(this, SearchInfoActivity.class);
        intent.putExtra("category", categorys[catePosition]);
        startActivity(intent);
    }

    @Override
    public void onNewsFragmentMenuButtonClicked(View view) {
        // A fresh list on each press, so the extra item is appended only once: with n titles it
        // sits at index n.
        ArrayList<String> titles = new ArrayList<>(Arrays.asList(titleArray));
        titles.add("收藏");
        menuView.setMenuItemsWithTitles(titles);
        menuView.setMenuClickCallback(new MenuCallback() {
            @Override
            public void MenuItemClick(int which, int index) {
                // Any index at or past the channel count means the collections item; negative
                // indexes do nothing.
                if (index >= titleArray.length) {
                    if (SplashActivity.myAccount.accountType == Account.AccountType.No_Account) {
                        // Returns through onActivityResult, which opens the collections only if
                        // sign-in ends with RESULT_OK.
                        startActivityForResult(new Intent(MainActivity.this, SignInActivity.class), Collect_Sign_Result);
                    } else {
                        showCollections();
                    }
                } else if (index >= 0) {
                    newsFragment.mViewPager.setCurrentItem(index);
                }
            }
        });
        menuView.toggleMenu();
    }

    private void showCollections() {
        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra(NewsListActivity.collectionParam, true);
        startActivity(intent);
    }

    @Override
    public void onSubListFragmentInteraction(Subscribe subscribe) {
        Intent intent = new Intent(this, NewsListActivity.class);
        intent.putExtra(NewsListActivity.subscribeParam, subscribe);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Collect_Sign_Result && resultCode == RESULT_OK) {
            showCollections();
        }
    }
}
