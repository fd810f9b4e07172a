/*
 * Robolectric tests for the news channels of MainActivity. Each test starts the app, waits until a
 * channel's RecyclerView has laid out the expected number of rows, and compares each row's text as
 * built by rows(). list() finds the child NewsListFragment for a tab, and rows() turns its
 * laid-out children into strings. A channel that is not shown yet therefore reads as an empty list
 * instead of throwing. Preferences and edited seed data are written before startApp so the app
 * starts with them.
 */
package com.pelderio.topauto;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.BigStarViewHolder;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsFragment;
import com.pelderio.topauto.news.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelderio.topauto.AppTestHelper.nextIntent;
import static com.pelderio.topauto.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier gives a screen 2000 dp tall, so all fourteen rows of the first channel can
 * be laid out at once and read as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChannelsTest {

    /** The shown list of the channel at the given tab (its category is tab + 1). */
    static RecyclerView list(MainActivity main, int tab) {
        // Takes the activity's first fragment to be the NewsFragment that holds the channel pages;
        // any other fragment there would throw ClassCastException.
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts, since pages the pager has not created yet,
            // or has destroyed, have none.
            if (f instanceof NewsListFragment && f.getArguments().getInt("category") == tab + 1 && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.news_list);
            }
        }
        // Null when the tab's page is not up yet; rows() then returns an empty list, so the
        // waitFor conditions simply stay false.
        return null;
    }

    /** Each shown row as "title|second line", "[big]" before a row with a big image, the carousel as "carousel". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only children that are currently laid out are read, not every adapter item.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.title_text);
            TextView info = (TextView) row.findViewById(R.id.info_text);
            // Big-image rows carry their second line in big_content instead of info_text.
            info = info != null ? info : (TextView) row.findViewById(R.id.big_content);
            // A row without title_text is taken to be the carousel; the else branch of the ternary
            // takes in the whole concatenation, so a big row reads as "[big]title|line".
            rows.add(title == null ? "carousel" : (row.findViewById(R.id.big_image) != null ? "[big]" : "")
                    + title.getText() + "|" + info.getText());
        }
        return rows;
    }

    @Test
    public void channelsShowRowsCarouselBigPhotoAdvertsAndBigStars() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        // Fourteen rows: the carousel at 0, then articles and adverts, with adverts at 5, 7 and 9
        // showing only their time after the bar.
        waitFor(() -> rows(list(main, 0)).size() == 14);
        List<String> rows = rows(list(main, 0));
        assertEquals("carousel", rows.get(0));
        assertEquals("五一自驾路线推荐|车评人老张  05-13 09:00", rows.get(1));
        assertEquals("[big]新能源SUV销量榜|车评人老张  05-11 09:00", rows.get(3));
        assertEquals(Arrays.asList("保养季特惠|05-01 08:00", "新车海报|05-02 08:00", "试驾视频|05-03 08:00"),
                Arrays.asList(rows.get(5), rows.get(7), rows.get(9)));
        assertEquals("混动车型迎来降价|车评人老张  05-04 09:00", rows.get(13));

        View carousel = list(main, 0).getChildAt(0);
        ViewPager pager = (ViewPager) carousel.findViewById(R.id.scroll_pager);
        TextView title = (TextView) carousel.findViewById(R.id.scroll_text);
        List<String> titles = new ArrayList<>();
        // Walks pages 4 down to 0 without smooth scrolling and inserts each title at the front, so
        // the list ends in page order and the pager is left on page 0.
        for (int i = 4; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            titles.add(0, title.getText().toString());
        }
        assertEquals(Arrays.asList("五一自驾路线推荐", "高速出行安全提示", "车展门票", "夏日用车海报", "新车发布会"), titles);
        // Advancing the main looper clock by 4.1 seconds moves the carousel exactly one page, from
        // 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, pager.getCurrentItem());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the current page, which
        // starts NewsDetailActivity with that page's article, id "12".
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        News news = nextIntent(main, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("12", news.id);

        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(4).select();
        // Tab 4 shows category 5, whose three rows are all big rows bound by BigStarViewHolder.
        waitFor(() -> rows(list(main, 4)).size() == 3);
        assertEquals(Arrays.asList("[big]大咖谈设计师眼中的好车|好设计经得起时间", "[big]大咖谈赛道上的十年|赛车手的十年",
                "[big]大咖谈电动化的下一步|电动化进入下半场"),
                rows(list(main, 4)));
        BigStarViewHolder star = (BigStarViewHolder) list(main, 4).getChildViewHolder(list(main, 4).getChildAt(0));
        ImageView image = (ImageView) star.itemView.findViewById(R.id.big_image);
        // Waits until the image loader has replaced the male_holder placeholder with the loaded
        // picture.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.male_holder);
        // Rebinding with an article that has no image fields puts the placeholder back, so a
        // reused holder does not keep the previous picture.
        star.setBigStarHolderInfo(new News(JSON.parseObject("{\"category_id\":5,\"created_at\":\"2024-05-01 08:00\"}")), null);
        assertEquals(R.drawable.male_holder, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void advertsOutsideTheListGoToItsEnd() throws Exception {
        // seedData() returns the current data; edits reach the app only through seedData(data),
        // which must run before startApp.
        JSONObject data = AppTestHelper.seedData();
        JSONArray adverts = data.getJSONArray("adverts");
        int[] orders = {1, 0, 99};
        for (int i = 0; i < 3; i++) {
            // Moves all three adverts into category 2 (tab 1) with orders 1, 0 and 99; 99 lies
            // past the end of the five-row list.
            adverts.getJSONObject(i).fluentPut("category_id", 2).put("order", orders[i]);
        }
        AppTestHelper.seedData(data);
        MainActivity main = AppTestHelper.startApp();
        // Five rows: the two category-2 articles plus the three adverts. The advert whose order
        // lies outside the list is expected in the last row, not dropped.
        waitFor(() -> rows(list(main, 1)).size() == 5);
        assertEquals(Arrays.asList("保养季特惠|05-01 08:00", "新车上市：纯电轿跑发布|新车速递  05-18 09:00",
                "新车上市：小型SUV登场|新车速递  05-17 09:00", "[big]新车海报|05-02 08:00", "试驾视频|05-03 08:00"),
                rows(list(main, 1)));
    }

    @Test
    public void rowsFollowTheFontScale() throws Exception {
        // Font setting 2 is saved before the app starts, so the first binding uses it: 27 px
        // titles and 19.5 px second lines.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("SystemFont", 2).commit();
        MainActivity main = AppTestHelper.startApp();
        waitFor(() -> rows(list(main, 0)).size() == 14);
        assertEquals(27f, ((TextView) list(main, 0).getChildAt(1).findViewById(R.id.title_text)).getTextSize(), 0.01);
        assertEquals(19.5f, ((TextView) list(main, 0).getChildAt(3).findViewById(R.id.info_text)).getTextSize(), 0.01);
        for (int font : new int[]{0, 7}) {
            // The setting is rewritten on the running app, and the refresh on the list's
            // MaterialRefreshLayout parent then rebinds the rows with it.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("SystemFont", font).commit();
            ((com.cjj.MaterialRefreshLayout) list(main, 0).getParent()).autoRefresh();
            // Setting 0 expects 14.4 px titles and setting 7 expects 18 px; size is declared
            // inside the loop so the lambda can capture it.
            float size = font == 0 ? 14.4f : 18f;
            waitFor(() -> Math.abs(((TextView) list(main, 0).getChildAt(1).findViewById(R.id.title_text)).getTextSize() - size) < 0.01);
        }
    }
}
