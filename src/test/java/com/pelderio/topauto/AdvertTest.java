/*
 * Robolectric tests that run the app against the stub news server. They check that adverts in
 * channel 1's list, in its carousel and in an article's detail each open the screen for their show
 * type: video, image or web page. A carousel tap goes through the pager's own touch handling, so a
 * drag is also checked and must open nothing. The helpers wait for the list's first page, fetch
 * the single view an advert screen builds, and synthesize a tap or a drag.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelderio.topauto.advert.AutoScrollViewPager;
import com.pelderio.topauto.common.ImageShowActivity;
import com.pelderio.topauto.common.WebViewActivity;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.video.VideoPlaerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static com.pelderio.topauto.AppTestHelper.startNext;
import static com.pelderio.topauto.AppTestHelper.waitFor;
import static com.pelderio.topauto.MemberListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

    /** Channel 1's list, once its first page shows. */
    private static RecyclerView channelOne(MainActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.news_list);
        // The seed data's first page of channel 1 has 14 rows; waiting for that count keeps later
        // row lookups from racing the load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 14);
        return list;
    }

    /** The one view that the advert screen built in code. */
    static <T extends View> T shown(Activity screen) {
        // Works because each advert screen passes one view built in code to setContentView; the
        // unchecked cast fails at the caller if T is the wrong type.
        return (T) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A finger down at downX and up at upX on the carousel's given page. */
    static void touch(AutoScrollViewPager pager, int page, float downX, float upX) {
        // Jumps without animation so the touch lands on the wanted page; the up event comes 50 ms
        // after the down, both at y 10.
        pager.setCurrentItem(page, false);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    @Test
    public void advertsInTheListCarouselAndDetailOpenTheirScreen() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        RecyclerView list = channelOne(main);

        // Row 9 is a video advert, so its tap starts the player on the advert's video.
        row(list, 9).performClick();
        VideoView videoView = shown(startNext(main, VideoPlaerActivity.class));
        assertEquals("http://carportal.example/videos/ad3.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        AutoScrollViewPager pager = (AutoScrollViewPager) row(list, 0).findViewById(R.id.scroll_pager);
        // A 1 px move stays inside the touch slop, so on page 3 it counts as a tap and opens that
        // page's image.
        touch(pager, 3, 10, 11);
        ImageShowActivity image = startNext(main, ImageShowActivity.class);
        assertEquals("http://carportal.example/uploads/ad5.jpg", image.getIntent().getStringExtra("url"));
        assertEquals(R.anim.fade_in_animation, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        ImageView imageView = shown(image);
        waitFor(() -> imageView.getDrawable() != null);

        row(list, 1).performClick();
        NewsDetailActivity detail = startNext(main, NewsDetailActivity.class);
        RecyclerView detailList = (RecyclerView) detail.findViewById(R.id.news_detail_list);
        waitFor(() -> detailList.getAdapter() != null);
        row(detailList, 0).performClick();
        WebView webView = shown(startNext(detail, WebViewActivity.class));
        assertEquals("http://carportal.example/pages/ad7.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aCarouselDragOpensNothingAndItsArticleOpensTheDetail() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        AutoScrollViewPager pager = (AutoScrollViewPager) row(channelOne(main), 0).findViewById(R.id.scroll_pager);
        // A 180 px drag goes past the slop, so no screen starts; the 1 px tap that follows on page
        // 0 opens article 13.
        touch(pager, 0, 200, 20);
        assertNull(shadowOf(main).getNextStartedActivity());
        touch(pager, 0, 10, 11);
        News news = AppTestHelper.nextIntent(main, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("13", news.id);
    }
}
