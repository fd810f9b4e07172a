package com.pelderio.topauto;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.pelderio.topauto.common.NaviBar;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsListActivity;
import com.pelderio.topauto.news.NewsListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import newsserver.NewsServer;

import static com.pelderio.topauto.AppTestHelper.waitFor;
import static com.pelderio.topauto.SubscriptionTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private static boolean deleteButtonsShow(RecyclerView list, int visibility) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.del_news_button).getVisibility() != visibility) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }

    @Test
    public void collectionsListEditDeleteAndOpen() throws Exception {
        MainActivity main = SubscriptionTest.startSignedIn();
        main.findViewById(R.id.news_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.menu_listview)).performItemClick(null, 6, 6);
        NewsListActivity collections = AppTestHelper.startNext(main, NewsListActivity.class);
        assertEquals("收藏", ((NaviBar) collections.findViewById(R.id.news_list_navi_bar)).titleView.getText().toString());
        RecyclerView list = (RecyclerView) collections.findViewById(R.id.news_list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("油价调整窗口开启", "自动驾驶新规解读", "城市SUV怎么选"), rows(list, R.id.title_text));

        Button edit = (Button) collections.findViewById(R.id.news_list_edit_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        waitFor(() -> deleteButtonsShow(list, View.VISIBLE));
        list.getChildAt(1).findViewById(R.id.del_news_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("油价调整窗口开启", "城市SUV怎么选"), rows(list, R.id.title_text));

        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        waitFor(() -> deleteButtonsShow(list, View.GONE));
        list.getChildAt(1).performClick();
        News news = AppTestHelper.nextIntent(collections, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("2", news.id);
    }

    @Test
    public void withoutTheServerCollectionsKeepTheirRows() throws Exception {
        SubscriptionTest.startSignedIn();
        NewsListActivity collections = Robolectric.buildActivity(NewsListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewsListActivity.class).putExtra(NewsListActivity.collectionParam, true)).setup().get();
        RecyclerView list = (RecyclerView) collections.findViewById(R.id.news_list);
        waitFor(() -> list.getChildCount() == 3);
        NewsServer.stop();
        Button edit = (Button) collections.findViewById(R.id.news_list_edit_button);
        edit.performClick();
        waitFor(() -> deleteButtonsShow(list, View.VISIBLE));
        list.getChildAt(0).findViewById(R.id.del_news_button).performClick();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        waitFor(() -> AppTestHelper.hudText() == null);
        ((MaterialRefreshLayout) collections.findViewById(R.id.news_refresh)).autoRefresh();
        waitFor(() -> "网络连接失败".equals(AppTestHelper.hudText()));
        assertEquals(Arrays.asList("油价调整窗口开启", "自动驾驶新规解读", "城市SUV怎么选"), rows(list, R.id.title_text));
    }

    /** Leaves edit mode (a static of the adapter) as closing the screen does, should a test stop in it. */
    @After
    public void leaveEditMode() {
        NewsListAdapter.mEdit = false;
    }
}
