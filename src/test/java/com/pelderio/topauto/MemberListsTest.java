/*
 * Robolectric tests for the member's subscribed authors, listed in the 订阅 channel, and for
 * collected articles. Each author's articles and the collections are shown by NewsListActivity.
 * Tests sign member 1 in with startSignedIn(), drive the screens, and read rows through row() and
 * rows(), which scroll each adapter position into view so rows off the screen are read too. Author
 * screens are opened for a result, and closeAuthor() hands that result back, which is what updates
 * the channel. NewsServer.stop() and AppTestHelper.startServer() make loads fail and then succeed.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.NaviBar;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsListActivity;
import com.pelderio.topauto.news.NewsListAdapter;
import com.pelderio.topauto.subscribe.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import newsserver.NewsServer;

import static com.pelderio.topauto.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The member's subscriptions and collections, both shown by NewsListActivity. */
@RunWith(RobolectricTestRunner.class)
public class MemberListsTest {

    /** Saves member 1 as the signed-in account, as SignInActivity does, and starts the app. */
    static MainActivity startSignedIn() {
        new Account(JSON.parseObject("{\"id\":\"1\",\"phone\":\"13800138000\",\"name\":\"小王\"}"),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        return AppTestHelper.startApp();
    }

    /** The row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        // RecyclerView binds only the positions it lays out, so the test scrolls to the position
        // and waits for its holder before reading it.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view `id` in each row of the list (null where the row has none). */
    static List<String> rows(RecyclerView list, int id) throws Exception {
        List<String> texts = new ArrayList<>();
        // Runs over the adapter's item count, not the laid-out children, so every row is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = (TextView) row(list, i).findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The 订阅 channel's list, once it shows that many authors. */
    static RecyclerView subscriptions(MainActivity main, int count) throws Exception {
        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(5).select();
        // The channel's list may not exist yet right after the tab is selected, hence the null
        // check.
        waitFor(() -> main.findViewById(R.id.sub_list) != null
                && ((RecyclerView) main.findViewById(R.id.sub_list)).getChildCount() == count);
        return (RecyclerView) main.findViewById(R.id.sub_list);
    }

    /** Taps the author's row and starts the screen that the 订阅 channel asked for. */
    private static Activity openAuthor(MainActivity main, RecyclerView subs, int index) {
        // The tap starts a screen for a result; the test builds the author screen directly from
        // that intent.
        subs.getChildAt(index).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
    }

    /** Hands the author screen's result back to the 订阅 channel, as Android does once it closed. */
    private static void closeAuthor(MainActivity main, Activity author) {
        // The author's intent is the one the channel started, so receiveResult can match it to its
        // request.
        shadowOf(main).receiveResult(author.getIntent(), shadowOf(author).getResultCode(), shadowOf(author).getResultIntent());
    }

    /** The collections screen, started as the channel menu's 收藏 starts it. */
    private static NewsListActivity collections() {
        return Robolectric.buildActivity(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsListActivity.class).putExtra(NewsListActivity.collectionParam, true)).setup().get();
    }

    /**
     * True only when at least one row is shown and each shown row has a delete button with the
     * given visibility. An empty list gives false, so waitFor keeps waiting.
     */
    private static boolean deleteButtonsShow(RecyclerView list, int visibility) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View delete = list.getChildAt(i).findViewById(R.id.del_news_button);
            if (delete == null || delete.getVisibility() != visibility) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }

    /** Lets the requests in flight answer, and leaves edit mode (the adapter's static) as closing the screen does. */
    @After
    public void finish() throws Exception {
        AppTestHelper.finishRequests();
        NewsListAdapter.mEdit = false;
    }

    @Test
    public void subscribedAuthorsOpenTheirArticlesAndCancelRemovesOne() throws Exception {
        MainActivity main = startSignedIn();
        ViewPager channels = (ViewPager) main.findViewById(R.id.news_container);
        // Shows page 3 of the channel pager.
        channels.setCurrentItem(3);
        // instantiateItem hands back the page's fragment; its view exists only once the pager has
        // created it.
        waitFor(() -> ((Fragment) channels.getAdapter().instantiateItem(channels, 3)).getView() != null);
        RecyclerView guides = (RecyclerView) ((Fragment) channels.getAdapter().instantiateItem(channels, 3))
                .getView().findViewById(R.id.news_list);
        waitFor(() -> guides.getChildCount() == 2);
        guides.getChildAt(0).performClick();
        Activity article = AppTestHelper.startNext(main, NewsDetailActivity.class);
        // Liking opens a bottom list, and item 2 of that list subscribes to the article's author.
        article.findViewById(R.id.like_news_button).performClick();
        ((ListView) article.findViewById(R.id.listview_bottom)).performItemClick(null, 2, 2);
        waitFor(() -> "订阅成功!".equals(AppTestHelper.hudText()));

        // The new subscription raises the channel from two authors to three.
        RecyclerView subs = subscriptions(main, 3);
        assertEquals(Arrays.asList("大咖说", "新车速递", "车评人老张"), rows(subs, R.id.sub_title));
        assertEquals(Arrays.asList("行业大咖聊汽车", "第一时间报道新车", "十年车评，只说实话"), rows(subs, R.id.sub_content));

        Activity author = openAuthor(main, subs, 2);
        RecyclerView list = (RecyclerView) author.findViewById(R.id.news_list);
        // More than one child means the author header and at least one article are shown.
        waitFor(() -> list.getChildCount() > 1);
        ImageView icon = (ImageView) author.findViewById(R.id.sub_list_icon);
        // The header icon is loaded by the image loader and shown rounded.
        waitFor(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals("十年车评，只说实话", ((TextView) author.findViewById(R.id.sub_discription)).getText().toString());
        // With the server stopped, scrolling to the end asks for the next page, and that request
        // fails.
        NewsServer.stop();
        list.scrollBy(0, 100000);
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        AppTestHelper.startServer();
        // The list is already at its end, so it is scrolled back a little and forward again to ask
        // for the page once more.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // 17 items: the author header plus sixteen articles.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        List<String> titles = rows(list, R.id.title_text);
        assertEquals(null, titles.get(0));
        assertEquals("十万元家用车导购", titles.get(1));
        assertEquals("四月车市销量回顾", titles.get(16));
        // Sixteen distinct titles in sixteen article rows show that the failed attempt repeated no
        // page.
        assertEquals(16, new HashSet<>(titles.subList(1, 17)).size());

        // The cancel button sits in the header row at position 0.
        row(list, 0).findViewById(R.id.sub_cancel_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> author.isFinishing());
        closeAuthor(main, author);
        // The channel drops the cancelled author only after it receives the author screen's
        // result.
        waitFor(() -> subs.getChildCount() == 2);
        assertEquals(Arrays.asList("大咖说", "新车速递"), rows(subs, R.id.sub_title));
    }

    @Test
    public void lookingAgainAFailedCancelOrGoingBackKeepTheAuthor() throws Exception {
        MainActivity main = startSignedIn();
        RecyclerView subs = subscriptions(main, 2);
        Activity author = openAuthor(main, subs, 0);
        waitFor(() -> author.findViewById(R.id.sub_cancel_button) != null);
        View cancel = author.findViewById(R.id.sub_cancel_button);
        cancel.performClick();
        // Declining the dialog dismisses it and keeps the subscription.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NewsServer.stop();
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        // A failed cancel leaves the author screen open.
        assertFalse(author.isFinishing());
        // Going back and handing the result back must not remove the author either.
        author.onBackPressed();
        closeAuthor(main, author);
        assertEquals(Arrays.asList("新车速递", "车评人老张"), rows(subs, R.id.sub_title));
    }

    @Test
    public void subscriptionsPageOnLoadMore() throws Exception {
        JSONObject data = AppTestHelper.seedData();
        // Adds nine authors, 104 to 112, each put first in member 1's subscriptions. They read 112
        // down to 104 ahead of the two seeded ones, eleven in all.
        for (int i = 104; i < 113; i++) {
            data.getJSONArray("authors").add(new JSONObject().fluentPut("id", "" + i).fluentPut("name", "作者" + i));
            data.getJSONObject("subscriptions").getJSONArray("1").add(0, "" + i);
        }
        AppTestHelper.seedData(data);
        MainActivity main = startSignedIn();
        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(5).select();
        waitFor(() -> main.findViewById(R.id.sub_list) != null
                && ((RecyclerView) main.findViewById(R.id.sub_list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.sub_list)).getAdapter().getItemCount() == 10);
        RecyclerView subs = (RecyclerView) main.findViewById(R.id.sub_list);
        NewsServer.stop();
        subs.scrollBy(0, 100000);
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        // The data is seeded again before the server restarts.
        AppTestHelper.seedData(data);
        AppTestHelper.startServer();
        subs.scrollBy(0, -300);
        subs.scrollBy(0, 100000);
        // Only the eleventh author was left, so one load brings the count from 10 to 11.
        waitFor(() -> subs.getAdapter().getItemCount() == 11);
        List<String> names = rows(subs, R.id.sub_title);
        // 作者112 was prepended last, so it comes first. 车评人老张, the last original subscription, ends
        // the list, and all eleven names are distinct.
        assertEquals("作者112", names.get(0));
        assertEquals("车评人老张", names.get(10));
        assertEquals(11, new HashSet<>(names).size());
    }

    @Test
    public void underAnAuthorHeaderInfoBigArticlesStayPlainRows() throws Exception {
        // A bare Activity hosts the adapter on its own, away from any channel.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Info> articles = new ArrayList<>();
        for (int i = 4; i > 0; i--) {
            // Category 5 is the category whose rows are big rows in ChannelsTest.
            articles.add(new News(JSON.parseObject("{\"category_id\":5,\"title\":\"大咖" + i + "\",\"created_at\":\"2024-05-01 08:00\"}")));
        }
        Subscribe author = new Subscribe(JSON.parseObject("{\"id\":\"103\",\"name\":\"大咖说\",\"description\":\"行业大咖聊汽车\"}"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The list must be attached to the window so it lays out rows for row() to find.
        activity.setContentView(list);
        list.setAdapter(new NewsListAdapter(articles, author, activity));
        // Position 0 is the author header, which has no title_text; the four articles follow in
        // list order.
        assertEquals(Arrays.asList(null, "大咖4", "大咖3", "大咖2", "大咖1"), rows(list, R.id.title_text));
    }


    @Test
    public void collectionsListEditDeleteAndOpen() throws Exception {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.news_menu_button).performClick();
        // Idling lets the opened menu lay out before item 6, 收藏, is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.menu_listview)).performItemClick(null, 6, 6);
        NewsListActivity collections = AppTestHelper.startNext(main, NewsListActivity.class);
        assertEquals("收藏", ((NaviBar) collections.findViewById(R.id.news_list_navi_bar)).titleView.getText().toString());
        RecyclerView list = (RecyclerView) collections.findViewById(R.id.news_list);
        // The member has three collected articles.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("油价调整窗口开启", "自动驾驶新规解读", "城市SUV怎么选"), rows(list, R.id.title_text));

        Button edit = (Button) collections.findViewById(R.id.news_list_edit_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // Edit mode shows a delete button on every row.
        waitFor(() -> deleteButtonsShow(list, View.VISIBLE));
        // Deleting the middle row leaves two.
        list.getChildAt(1).findViewById(R.id.del_news_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("油价调整窗口开启", "城市SUV怎么选"), rows(list, R.id.title_text));

        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        // Leaving edit mode hides the delete buttons with GONE.
        waitFor(() -> deleteButtonsShow(list, View.GONE));
        // Row 1 now holds the third collected article, whose id is "2".
        list.getChildAt(1).performClick();
        News news = AppTestHelper.nextIntent(collections, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("2", news.id);
    }

    @Test
    public void inEditModeEveryCollectedRowHasItsDeleteButton() throws Exception {
        // Each pass prepends a different collected id, first "4" then "14", reseeds the data and
        // starts the app afresh.
        for (String newest : new String[]{"4", "14"}) {
            JSONObject data = AppTestHelper.seedData();
            data.getJSONObject("collections").getJSONArray("1").add(0, newest);
            AppTestHelper.seedData(data);
            startSignedIn();
            NewsListActivity collections = collections();
            RecyclerView list = (RecyclerView) collections.findViewById(R.id.news_list);
            // Four rows: the new one at 0 and the three seeded ones after it.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
            Button edit = (Button) collections.findViewById(R.id.news_list_edit_button);
            edit.performClick();
            waitFor(() -> deleteButtonsShow(list, View.VISIBLE));
            // row() scrolls the last row into view before its delete button is tapped.
            row(list, 3).findViewById(R.id.del_news_button).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 3);
            // Rows 1 and 2 are the first two seeded collections, so the deleted row was the last
            // one and the new row at 0 stayed.
            assertEquals(Arrays.asList("油价调整窗口开启", "自动驾驶新规解读"), rows(list, R.id.title_text).subList(1, 3));
            // Leaves edit mode, since NewsListAdapter.mEdit is static and would otherwise carry
            // into the next pass.
            edit.performClick();
        }
    }

    @Test
    public void withoutTheServerCollectionsKeepTheirRows() throws Exception {
        startSignedIn();
        NewsListActivity collections = collections();
        RecyclerView list = (RecyclerView) collections.findViewById(R.id.news_list);
        waitFor(() -> list.getChildCount() == 3);
        // From here every request fails.
        NewsServer.stop();
        Button edit = (Button) collections.findViewById(R.id.news_list_edit_button);
        edit.performClick();
        waitFor(() -> deleteButtonsShow(list, View.VISIBLE));
        list.getChildAt(0).findViewById(R.id.del_news_button).performClick();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        // Waits for the message to clear, so the next check sees a new failure and not this one.
        waitFor(() -> AppTestHelper.hudText() == null);
        ((MaterialRefreshLayout) collections.findViewById(R.id.news_refresh)).autoRefresh();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        // Neither the failed delete nor the failed refresh removed any row.
        assertEquals(Arrays.asList("油价调整窗口开启", "自动驾驶新规解读", "城市SUV怎么选"), rows(list, R.id.title_text));
        NewsListActivity unloaded = collections();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        // A screen that never loaded a row must take the edit tap without throwing.
        unloaded.findViewById(R.id.news_list_edit_button).performClick();
    }
}
