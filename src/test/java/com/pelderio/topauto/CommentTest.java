/*
 * Robolectric tests of the comment section under article 13, driven through NewsDetailActivity and
 * the InfoInputActivity it starts for writing text. Each test opens the article through
 * ArticleTest helpers and waits for the comment rows. openAsMember() first writes a signed-in
 * account to the default preferences. Screens that the detail starts are built by hand from the
 * started intent, and their results are handed back with receiveResult; Robolectric does not
 * deliver them by itself. The last test sends the reply intent through a Parcel and compares
 * public fields with fields().
 */
package com.pelderio.topauto;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderio.topauto.common.InfoInputActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import static com.pelderio.topauto.ArticleTest.count;
import static com.pelderio.topauto.ArticleTest.row;
import static com.pelderio.topauto.ArticleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Commenting, replying, approving and deleting on article 13's comments (rows 7 on: comments 12 down to 3), and what travels to the input. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** Article 13 opened by member 1 (小王), who signed in at an earlier start. */
    private static NewsDetailActivity openAsMember() throws Exception {
        // The account is written before startApp, so the app starts already signed in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("AccountType", 1).putString("memberID", "1").putString("name", "小王").commit();
        NewsDetailActivity detail = ArticleTest.open(AppTestHelper.startApp(), null);
        RecyclerView rows = ArticleTest.rows(detail);
        // 17 rows: seven rows before the comments, then comments 12 down to 3 at rows 7 to 16; row
        // 7 is 老李's comment with 5 approvals.
        AppTestHelper.waitFor(() -> count(rows) == 17 && text(rows, 7).startsWith("老李| 5|第十二条评论|"));
        return detail;
    }

    @Test
    public void commentSignsInFirstShowsFirstAndTapQuotesForReply() throws Exception {
        // Opened without an account, so commenting has to sign in first.
        NewsDetailActivity detail = ArticleTest.open(AppTestHelper.startApp(), null);
        RecyclerView rows = ArticleTest.rows(detail);
        AppTestHelper.waitFor(() -> count(rows) == 17);
        detail.findViewById(R.id.draft_comment_button).performClick();
        AppTestHelper.signIn(detail);
        // After sign-in the detail starts InfoInputActivity, and the test builds that screen from
        // the same intent.
        Intent intent = AppTestHelper.nextIntent(detail, InfoInputActivity.class);
        InfoInputActivity input = Robolectric.buildActivity(InfoInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.input_edit)).setText("好文章");
        input.findViewById(R.id.input_submit).performClick();
        // Submitting sets the result and finishes the input screen.
        AppTestHelper.waitFor(() -> input.isFinishing());
        // Hands the input's result back to the detail, as Android would after the input closes;
        // this is what adds the comment.
        shadowOf(detail).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The new comment comes first, at row 7, with zero approvals. The count rises to 18 and
        // 老李's comment moves down to row 8.
        AppTestHelper.waitFor(() -> count(rows) == 18 && text(rows, 7).startsWith("小王| 0|好文章|"));
        AppTestHelper.waitFor(() -> text(rows, 8).startsWith("老李| 5|第十二条评论|"));
        row(rows, 8).performClick();
        InfoInputActivity reply = AppTestHelper.startNext(detail, InfoInputActivity.class);
        // Tapping a comment starts a reply whose text quotes the author and content after a
        // leading space and //@.
        assertEquals(" //@老李:第十二条评论", ((EditText) reply.findViewById(R.id.input_edit)).getText().toString());
    }

    @Test
    public void approveThenDeleteOnlyOwnCommentAfterConfirming() throws Exception {
        RecyclerView rows = ArticleTest.rows(openAsMember());
        TextView approve = (TextView) row(rows, 7).findViewById(R.id.approve_comment_button);
        approve.performClick();
        // The button first shows "+1", then the new total " 6" (5 + 1).
        AppTestHelper.waitFor(() -> approve.getText().toString().equals("+1"));
        AppTestHelper.waitFor(() -> approve.getText().toString().equals(" 6"));
        // 老李's comment is not the member's own, so its delete view stays invisible.
        assertEquals(View.INVISIBLE, row(rows, 7).findViewById(R.id.comment_del).getVisibility());

        // Row 14 holds comment 5: row 7 is comment 12, and each row down is one less. Its author,
        // 小王, is the signed-in member.
        AppTestHelper.waitFor(() -> text(rows, 14).startsWith("小王| 0|第五条评论|"));
        View delete = row(rows, 14).findViewById(R.id.comment_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除评论？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // Still 17 rows, because nothing is deleted before the dialog is confirmed.
        assertEquals(17, count(rows));
        dialog.findViewById(R.id.dialog_sure).performClick();
        AppTestHelper.waitFor(() -> "评论已被删除".equals(AppTestHelper.hudText()));
        // After deletion the count drops to 16 and comment 4 moves up into row 14.
        AppTestHelper.waitFor(() -> count(rows) == 16 && text(rows, 14).startsWith("阿强| 2|第四条评论|"));
    }

    @Test
    public void articleAndCommentArriveWholeThroughAParcel() throws Exception {
        NewsDetailActivity detail = openAsMember();
        // Tapping the first comment starts InfoInputActivity with the article and the comment as
        // extras.
        row(ArticleTest.rows(detail), 7).performClick();
        Intent sent = AppTestHelper.nextIntent(detail, InfoInputActivity.class);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back from position 0 makes every extra go
        // through its Parcelable code.
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(parcel);
        // Set before any extra is read, so the unparcelled Bundle can find the News class.
        got.setExtrasClassLoader(News.class.getClassLoader());
        News news = sent.getParcelableExtra("article");
        News gotNews = got.getParcelableExtra("article");
        // A different instance shows that the article in got was rebuilt from the parcel, not
        // shared with sent.
        assertNotSame(news, gotNews);
        // infoType and fullTime stay behind, as News says, and so do approved and link; comments below
        String[] left = {"infoType", "fullTime", "approved", "link", "commentsArray"};
        assertEquals(fields(news, left), fields(gotNews, left));
        // The article carries its ten comments (12 down to 3). Each is compared field by field,
        // because the list's own text would rest on its elements' toString.
        assertEquals(10, gotNews.commentsArray.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(fields(news.commentsArray.get(i)), fields(gotNews.commentsArray.get(i)));
        }
        // The comment extra must survive whole, with no field skipped.
        assertEquals(fields(sent.getParcelableExtra("comment")), fields(got.getParcelableExtra("comment")));
    }

    /** The instance fields' values, but the skipped ones. */
    private static String fields(Object info, String... skipped) throws Exception {
        String text = "";
        // getFields() returns public fields only, inherited ones included, so non-public state is
        // not compared.
        for (Field field : info.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Arrays.asList(skipped).contains(field.getName())) {
                // Values are compared by their string form, so a field holding an object compares
                // by that object's toString.
                text += field.getName() + "=" + field.get(info) + "\n";
            }
        }
        return text;
    }
}
