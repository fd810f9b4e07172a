/*
 * Robolectric tests of article 13's detail screen, plus helpers that the other article tests
 * share. A detail lists, in order, an advert row, a WebView holding the article HTML, a
 * recommendation header, the recommendation rows, a comments header and the comments; scrolling to
 * the end appends more comments. The tests check that layout and that a recommendation passes the
 * shown ids on as "eids", so the next detail recommends other articles. They also check that the
 * header hides when every id is excluded.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelderio.topauto.common.WebViewActivity;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article, opened from channel 1's row of article 13; helpers for the other article tests. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /** Taps the row of article 13 in channel 1 and opens the detail it starts, with eids added when given. */
    static NewsDetailActivity open(MainActivity main, String eids) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.news_list);
        // Waits for more than one row because row 1, not row 0, is article 13's entry.
        AppTestHelper.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Intent intent = AppTestHelper.nextIntent(main, NewsDetailActivity.class);
        if (eids != null) {
            // Added before the activity is built, so the detail can read it when it is created.
            intent.putExtra("eids", eids);
        }
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    static RecyclerView rows(Activity detail) {
        return (RecyclerView) detail.findViewById(R.id.news_detail_list);
    }

    static int count(RecyclerView rows) {
        // Gives 0 while no adapter is set, so waits can poll before the first load.
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view (null until laid out). */
    static View row(RecyclerView rows, int position) {
        // Scrolling first lets the holder be created; it stays null until the list lays out, which
        // waitFor's looper idling brings about.
        rows.scrollToPosition(position);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The shown texts of the row, each followed by "|". */
    static String text(RecyclerView rows, int position) {
        return text(row(rows, position));
    }

    private static String text(View view) {
        // Hidden or missing views add nothing, so a GONE row reads as empty.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String text = "";
        // Goes depth-first in child order: a row holding the texts "老李", " 5" and "第十二条评论" reads
        // "老李| 5|第十二条评论|".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    @Test
    public void readsAdvertArticleRecommendationsAndComments() throws Exception {
        NewsDetailActivity detail = open(AppTestHelper.startApp(), null);
        RecyclerView rows = rows(detail);
        // 17 rows are the advert, the body, the header, three recommendations, the comments header
        // and ten comments; a non-empty row 5 shows that the last recommendation is laid out.
        AppTestHelper.waitFor(() -> count(rows) == 17 && text(rows, 5).length() > 0);
        row(rows, 0).performClick();
        assertEquals("http://carportal.example/pages/ad7.html",
                AppTestHelper.nextIntent(detail, WebViewActivity.class).getStringExtra("url"));
        String html = shadowOf((WebView) row(rows, 1)).getLastLoadData().data;
        for (String part : new String[]{"<B>五一自驾路线推荐</B>", "热点 车评人老张 05-13 09:00", "评论10",
                "导读：五条经典自驾路线", "<p>五条经典自驾路线。</p>",
                "<img src=\"http://news-site.example/photos/original/2024/a13.jpg\" width=\"500\">"}) {
            assertTrue(part, html.contains(part));
        }
        assertEquals("推荐阅读|", text(rows, 2));
        assertTrue(text(rows, 3).startsWith("高速出行安全提示|"));
        assertTrue(text(rows, 4).startsWith("新能源SUV销量榜|"));
        assertTrue(text(rows, 5).startsWith("车展人气车型盘点|"));
        AppTestHelper.waitFor(() -> text(rows, 6).equals("热门评论|"));
        AppTestHelper.waitFor(() -> text(rows, 7).startsWith("老李| 5|第十二条评论|"));

        // the recommendation passes on the ids shown, so the next article recommends none of them
        row(rows, 3).performClick();
        NewsDetailActivity next = AppTestHelper.startNext(detail, NewsDetailActivity.class);
        // Article 13's id, followed by the ids of its three recommendations.
        assertEquals("13,12,11,10", next.getIntent().getStringExtra("eids"));
        RecyclerView nextRows = rows(next);
        AppTestHelper.waitFor(() -> count(nextRows) == 9 && text(nextRows, 5).length() > 0);
        assertTrue(text(nextRows, 3).startsWith("油价调整窗口开启|"));
        assertTrue(text(nextRows, 4).startsWith("紧凑型轿车换代前瞻|"));
        assertTrue(text(nextRows, 5).startsWith("充电桩建设提速|"));

        // load more appends comments 2 and 1
        rows.scrollBy(0, 100000);
        AppTestHelper.waitFor(() -> count(rows) == 19);
        AppTestHelper.waitFor(() -> text(rows, 17).startsWith("阿强| 1|第二条评论|")
                && text(rows, 18).startsWith("老李| 0|第一条评论|"));
    }

    @Test
    public void showsTheFirstCommentWhenNothingIsLeftToRecommend() throws Exception {
        // Every id from 1 to 22 is excluded, which leaves nothing to recommend.
        String all = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22";
        RecyclerView rows = rows(open(AppTestHelper.startApp(), all));
        // 14 rows are the advert, the body, the hidden header, the comments header and ten
        // comments, which run from row 4 to row 13.
        AppTestHelper.waitFor(() -> count(rows) == 14 && text(rows, 3).length() > 0);
        assertEquals(View.GONE, row(rows, 2).getVisibility());
        assertEquals("热门评论|", text(rows, 3));
        AppTestHelper.waitFor(() -> text(rows, 4).startsWith("老李| 5|第十二条评论|"));
        AppTestHelper.waitFor(() -> text(rows, 13).startsWith("老李| 0|第三条评论|"));
    }
}
