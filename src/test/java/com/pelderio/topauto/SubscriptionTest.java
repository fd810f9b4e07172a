package com.pelderio.topauto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsListActivity;
import com.pelderio.topauto.news.NewsListAdapter;
import com.pelderio.topauto.subscribe.Subscribe;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** Saves member 1 as the signed-in account, as SignInActivity does, and starts the app. */
    static MainActivity startSignedIn() {
        new Account(JSON.parseObject("{\"id\":\"1\",\"phone\":\"13800138000\",\"name\":\"小王\"}"),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        return AppTestHelper.startApp();
    }

    /** The text of the view `id` in each row of the list, scrolling through it as a person would. */
    static List<String> rows(RecyclerView list, int id) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            list.scrollToPosition(i);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            TextView text = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    @Test
    public void subscribedAuthorsOpenTheirArticlesAndCancelRemovesOne() throws Exception {
        MainActivity main = startSignedIn();
        ViewPager channels = (ViewPager) main.findViewById(R.id.news_container);
        channels.setCurrentItem(3);
        waitFor(() -> ((Fragment) channels.getAdapter().instantiateItem(channels, 3)).getView() != null);
        RecyclerView guides = (RecyclerView) ((Fragment) channels.getAdapter().instantiateItem(channels, 3))
                .getView().findViewById(R.id.news_list);
        waitFor(() -> guides.getChildCount() == 2);
        guides.getChildAt(0).performClick();
        Activity article = AppTestHelper.startNext(main, NewsDetailActivity.class);
        article.findViewById(R.id.like_news_button).performClick();
        ((ListView) article.findViewById(R.id.listview_bottom)).performItemClick(null, 2, 2);
        waitFor(() -> "订阅成功!".equals(AppTestHelper.hudText()));

        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(5).select();
        waitFor(() -> main.findViewById(R.id.sub_list) != null
                && ((RecyclerView) main.findViewById(R.id.sub_list)).getChildCount() == 3);
        RecyclerView subs = (RecyclerView) main.findViewById(R.id.sub_list);
        assertEquals(Arrays.asList("大咖说", "新车速递", "车评人老张"), rows(subs, R.id.sub_title));
        assertEquals(Arrays.asList("行业大咖聊汽车", "第一时间报道新车", "十年车评，只说实话"), rows(subs, R.id.sub_content));

        subs.getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity author = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) author.findViewById(R.id.news_list);
        waitFor(() -> list.getChildCount() > 1);
        ImageView icon = (ImageView) author.findViewById(R.id.sub_list_icon);
        waitFor(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertEquals("十年车评，只说实话", ((TextView) author.findViewById(R.id.sub_discription)).getText().toString());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        List<String> titles = rows(list, R.id.title_text);
        assertEquals(null, titles.get(0));
        assertEquals("十万元家用车导购", titles.get(1));
        assertEquals("四月车市销量回顾", titles.get(16));
        assertEquals(16, new HashSet<>(titles.subList(1, 17)).size());
        list.scrollToPosition(0);
        waitFor(() -> author.findViewById(R.id.sub_cancel_button) != null);

        author.findViewById(R.id.sub_cancel_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> author.isFinishing());
        shadowOf(main).receiveResult(intent, shadowOf(author).getResultCode(), shadowOf(author).getResultIntent());
        waitFor(() -> subs.getChildCount() == 2);
        assertEquals(Arrays.asList("大咖说", "新车速递"), rows(subs, R.id.sub_title));
    }

    @Test
    public void lookingAgainAFailedCancelOrGoingBackKeepTheAuthor() throws Exception {
        MainActivity main = startSignedIn();
        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(5).select();
        waitFor(() -> main.findViewById(R.id.sub_list) != null
                && ((RecyclerView) main.findViewById(R.id.sub_list)).getChildCount() == 2);
        RecyclerView subs = (RecyclerView) main.findViewById(R.id.sub_list);
        subs.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity author = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        waitFor(() -> author.findViewById(R.id.sub_cancel_button) != null);
        View cancel = author.findViewById(R.id.sub_cancel_button);
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NewsServer.stop();
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        assertFalse(author.isFinishing());
        author.onBackPressed();
        shadowOf(main).receiveResult(intent, shadowOf(author).getResultCode(), shadowOf(author).getResultIntent());
        assertEquals(Arrays.asList("新车速递", "车评人老张"), rows(subs, R.id.sub_title));
    }

    @Test
    public void underAnAuthorHeaderInfoBigArticlesStayPlainRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Info> articles = new ArrayList<>();
        for (int i = 4; i > 0; i--) {
            articles.add(new News(JSON.parseObject("{\"id\":\"" + i + "\",\"category_id\":5,\"title\":\"大咖" + i
                    + "\",\"created_at\":\"2024-05-01 08:00:00\"}")));
        }
        Subscribe author = new Subscribe(JSON.parseObject("{\"id\":\"103\",\"name\":\"大咖说\",\"description\":\"行业大咖聊汽车\"}"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new NewsListAdapter(articles, author, activity));
        assertEquals(Arrays.asList(null, "大咖4", "大咖3", "大咖2", "大咖1"), rows(list, R.id.title_text));
    }
}
