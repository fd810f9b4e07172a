/*
 * Robolectric tests of the actions on article 13's detail, each starting from a freshly seeded
 * server and app. openLoaded waits until the detail shows all 17 rows. menu opens the bottom menu
 * through the more button and taps an item by position, while the wait helpers poll until a label
 * or text appears. Collecting and subscribing go through SignInActivity first, via
 * AppTestHelper.signIn, whose result reaches the detail before the action's HUD label is checked.
 */
package com.pelderio.topauto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.topauto.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approving, sharing, collecting and subscribing on article 13, opened from its row in channel 1. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActionsTest {

    private static NewsDetailActivity openLoaded() throws Exception {
        NewsDetailActivity detail = ArticleTest.open(AppTestHelper.startApp(), null);
        AppTestHelper.waitFor(() -> ArticleTest.count(ArticleTest.rows(detail)) == 17);
        return detail;
    }

    /** Opens the bottom menu with the more button and taps its item: 转发, 收藏, 订阅. */
    private static void menu(NewsDetailActivity detail, int item) {
        detail.findViewById(R.id.like_news_button).performClick();
        // Checks that the more button revealed the menu before any item is tapped.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.meu_container_bottom).getVisibility());
        ListView list = (ListView) detail.findViewById(R.id.listview_bottom);
        // Fires the ListView's item listener with the index as both position and id, and passes no
        // row view.
        list.performItemClick(null, item, item);
    }

    private static void waitForHud(String label) throws Exception {
        AppTestHelper.waitFor(() -> label.equals(AppTestHelper.hudText()));
    }

    private static void waitForText(TextView view, String text) throws Exception {
        AppTestHelper.waitFor(() -> view.getText().toString().equals(text));
    }

    @Test
    public void approveShowsTheMarkThenTheCountOncePerDevice() throws Exception {
        TextView approve = (TextView) openLoaded().findViewById(R.id.approve_news_button);
        assertEquals(" 10", approve.getText().toString());
        // The first tap shows the +1 mark and then the count rises from 10 to 11. The second tap
        // from the same device shows a different mark and leaves the count at 11.
        approve.performClick();
        waitForText(approve, "+1");
        waitForText(approve, " 11");
        approve.performClick();
        waitForText(approve, "已赞");
        waitForText(approve, " 11");
    }

    @Test
    public void shareOpensTheChooserWithTitleAndText() throws Exception {
        NewsDetailActivity detail = openLoaded();
        menu(detail, 0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("五一自驾路线推荐", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("<p>五条经典自驾路线。</p>"));
    }

    @Test
    public void collectSignsInFirstThenCollectsOnce() throws Exception {
        NewsDetailActivity detail = openLoaded();
        menu(detail, 1);
        // Without an account the item starts SignInActivity; after sign-in the success label
        // shows, and a second tap shows a different label.
        AppTestHelper.signIn(detail);
        waitForHud("收藏成功");
        menu(detail, 1);
        waitForHud("您已收藏");
    }

    @Test
    public void subscribeSignsInFirstThenSubscribesOnce() throws Exception {
        NewsDetailActivity detail = openLoaded();
        menu(detail, 2);
        // Signs in with a second phone and password, and the same flow then gives the subscribe
        // labels.
        AppTestHelper.signIn(detail, "13900139000", "pass1234");
        waitForHud("订阅成功!");
        menu(detail, 2);
        waitForHud("您已经订阅");
    }
}
