/*
 * Robolectric tests of the first channel's list in MainActivity: loading a second page,
 * refreshing, failing while the news server is stopped, and showing a saved first page on a later
 * start. shown waits for more than three rows and lays them out. loadMore scrolls to the end
 * twice, the second time after page two has arrived. restart builds SplashActivity again in the
 * same test, so the preferences and files saved by the first start remain.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.cjj.MaterialRefreshLayout;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.main.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import newsserver.NewsServer;

import static com.pelderio.topauto.AppTestHelper.hudText;
import static com.pelderio.topauto.AppTestHelper.waitFor;
import static com.pelderio.topauto.ChannelsTest.list;
import static com.pelderio.topauto.ChannelsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshCacheTest {

    /**
     * Title of the last laid-out row, meaning the text before the first |, or an empty string when
     * no row is laid out; e.g. "五一自驾路线推荐|车评人老张  05-13 09:00" gives 五一自驾路线推荐.
     */
    private static String last(RecyclerView list) {
        List<String> rows = rows(list);
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1).split("\\|")[0];
    }

    private static RecyclerView shown(MainActivity main) throws Exception {
        waitFor(() -> rows(list(main, 0)).size() > 3);
        shadowOf(Looper.getMainLooper()).idle();
        return list(main, 0);
    }

    /** Starts the app once more, on the same app data. */
    private static MainActivity restart() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return AppTestHelper.startNext(splash, MainActivity.class);
    }

    /** Scrolls to the end, waits for page 2 and scrolls to its end: load-more is off by then. */
    private static void loadMore(RecyclerView list) throws Exception {
        // Scrolling up first leaves room to move down, because the layout starts load-more only on
        // a downward scroll (dy > 0) that ends where the list can scroll no further.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // Page one holds 14 items here, as the refresh checks show, so 17 means page two's rows
        // were appended.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        list.scrollBy(0, 100000);
        waitFor(() -> last(list).equals("四月车市销量回顾"));
    }

    @After
    public void finishRequests() throws Exception {
        AppTestHelper.finishRequests();
    }

    @Test
    public void loadMoreAppendsRefreshReplacesAndFailureEndsTheSpinnerAndIsAskedAgain() throws Exception {
        RecyclerView list = shown(AppTestHelper.startApp());
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) list.getParent();
        // Child 1 is the ProgressBar that the layout adds after its list when it is inflated.
        View spinner = refresh.getChildAt(1);
        loadMore(list);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // Load-more is off after page two, so another scroll to the end must not start it and the
        // spinner stays hidden.
        assertEquals(View.GONE, spinner.getVisibility());

        // A refresh replaces both pages with page one, so the last title is page one's again and
        // the count drops back to 14.
        refresh.autoRefresh();
        waitFor(() -> last(list).equals("混动车型迎来降价"));
        assertEquals(14, list.getAdapter().getItemCount());

        NewsServer.stop();
        refresh.autoRefresh();
        // A failed refresh must show the HUD error, end the spinner and keep the rows it already
        // had.
        waitFor(() -> "网络连接失败".equals(hudText()));
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("混动车型迎来降价", last(list));
        // Waiting for the message to clear means the next match is a new failure: the load-more
        // that the refresh switched back on.
        waitFor(() -> hudText() == null);
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> "网络连接失败".equals(hudText()));
        AppTestHelper.startServer();
        loadMore(list);
    }

    /** Pulls the list down as a person does to refresh it. */
    private static void pull(View refresh) {
        // Down at y 10, up at y 1000: a 990 px drag, well past the layout's default threshold of
        // 70 × density px (70 at density 1), while the list is at its top.
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    @Test
    public void channelsLeftWhileTheyLoadOrFailDoNotCrash() throws Exception {
        MainActivity main = MemberListsTest.startSignedIn();
        ViewPager channels = (ViewPager) main.findViewById(R.id.news_container);
        pull((View) shown(main).getParent());
        // Channel 5 is 订阅, whose list refreshes through sub_refresh.
        channels.setCurrentItem(5, false);
        MemberListsTest.subscriptions(main, 2);
        // From here each load fails while its page is off screen; the test passes if nothing
        // throws.
        NewsServer.stop();
        pull(main.findViewById(R.id.sub_refresh));
        channels.setCurrentItem(0, false);
        pull((View) shown(main).getParent());
        channels.setCurrentItem(5, false);
        waitFor(() -> "网络连接失败".equals(hudText()));
        // The sleep and idle let late failures reach the main thread before the test ends, so a
        // crash would show up here.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOneIsShownFromTheSavedFileOnTheNextStart() throws Exception {
        shown(AppTestHelper.startApp());
        NewsServer.stop();
        // The server is already stopped, so rows on the new start can only come from what the
        // first start saved.
        MainActivity again = restart();
        waitFor(() -> rows(list(again, 0)).size() > 3);
        assertEquals("五一自驾路线推荐|车评人老张  05-13 09:00", rows(list(again, 0)).get(1));
    }

    @Test
    public void loadMoreAfterTheCacheOrARefreshAsksForPageTwo() throws Exception {
        shown(AppTestHelper.startApp());
        // The second start shows page one from the saved file; load-more must still reach page
        // two, and so must the refresh that follows.
        RecyclerView list = shown(restart());
        loadMore(list);
        ((MaterialRefreshLayout) list.getParent()).autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        loadMore(list);
    }

    @Test
    public void anotherAccountDoesNotSeeTheSavedPage() throws Exception {
        shown(AppTestHelper.startApp());
        // AccountType 1 with memberID 1 makes the next start a signed-in member; the saved page
        // was written with no account, so with the server down the list stays empty and the
        // failure shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("AccountType", 1).putString("memberID", "1").commit();
        NewsServer.stop();
        MainActivity member = restart();
        waitFor(() -> "网络连接失败".equals(hudText()));
        assertTrue(rows(list(member, 0)).isEmpty());
    }
}
