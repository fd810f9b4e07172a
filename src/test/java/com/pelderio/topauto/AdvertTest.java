package com.pelderio.topauto;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

    /** The row at the position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The one view that the advert screen built in code. */
    static <T extends View> T shown(Activity screen) {
        return (T) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 11, 11, 0));
    }

    @Test
    public void advertsInTheListCarouselAndDetailOpenTheirScreen() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 14);

        View video = row(list, 9);
        assertEquals("试驾视频", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        video.performClick();
        VideoView videoView = shown(startNext(main, VideoPlaerActivity.class));
        assertEquals("http://carportal.example/videos/ad3.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        row(list, 0);
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.scroll_pager);
        pager.setCurrentItem(3, false);
        tap(pager);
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
        RecyclerView list = (RecyclerView) main.findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 14);
        row(list, 0);
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.scroll_pager);
        pager.setCurrentItem(0, false);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
        pager.setCurrentItem(0, false);
        tap(pager);
        News news = AppTestHelper.nextIntent(main, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("13", news.id);
    }
}
