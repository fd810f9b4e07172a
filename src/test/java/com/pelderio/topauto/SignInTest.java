/*
 * Robolectric tests of sign-in as reached from an article's comment button, and of the UtilTools
 * rules it relies on. The long test tries two inputs refused before sending, one refused by the
 * server and one accepted. It then checks that a new SplashActivity reads the saved account back.
 * tryIn reads the HUD right after the click without idling the looper, so it sees only messages
 * shown during the click.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.common.InfoInputActivity;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.my.SignInActivity;
import com.pelderio.topauto.news.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in (opened by the comment button of an article), and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Types the phone and password, taps sign in, and gives the HUD's label at once. */
    private static String tryIn(SignInActivity signIn, String phone, String password) {
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        return AppTestHelper.hudText();
    }

    @Test
    public void signInRefusesThenSavesTheAccountForTheNextStart() throws Exception {
        NewsDetailActivity detail = ArticleTest.open(AppTestHelper.startApp(), null);
        String uid = SplashActivity.myAccount.uid;
        // With no account, the comment button opens sign-in; the same intent is later handed back
        // as that screen's result.
        detail.findViewById(R.id.draft_comment_button).performClick();
        Intent intent = AppTestHelper.nextIntent(detail, SignInActivity.class);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // Ten digits fail the phone check; a letters-only password fails the password rule.
        assertEquals("手机号码格式不正确", tryIn(signIn, "1380013800", "abc123"));
        assertEquals("密码须为6-18位字母和数字", tryIn(signIn, "13800138000", "abcdef"));
        for (int i = 0; i < 15; i++) {  // nothing was sent, so no refusal comes to replace the label
            Thread.sleep(20);
            // Thread.sleep and idleFor together give about 300 ms of both wall time and looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("密码须为6-18位字母和数字", AppTestHelper.hudText());
        // A well-formed but wrong password reaches the server, which refuses it; the screen stays
        // open and the account is unchanged.
        tryIn(signIn, "13800138000", "abc124");
        AppTestHelper.waitFor(() -> "手机号或密码错误".equals(AppTestHelper.hudText()));
        assertFalse(signIn.isFinishing());
        assertEquals(Account.AccountType.No_Account, SplashActivity.myAccount.accountType);

        tryIn(signIn, "13800138000", "abc123");
        AppTestHelper.waitFor(() -> signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Account type, id, name and phone, plus the uid held before sign-in, so signing in keeps
        // the earlier uid.
        String member = "Phone_sign 1 小王 13800138000 " + uid;
        assertEquals(member, describe(SplashActivity.myAccount));
        // Handing RESULT_OK back to the article screen makes it go on to comment input.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        AppTestHelper.nextIntent(detail, InfoInputActivity.class);

        // A new start reads the saved account and gives the same five fields.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(member, describe(SplashActivity.myAccount));
    }

    /**
     * The enum prints its constant name, e.g. Phone_sign.
     */
    private static String describe(Account account) {
        return account.accountType + " " + account.id + " " + account.name + " " + account.phone + " " + account.uid;
    }

    @Test
    public void phoneAndPasswordRules() {
        // Accepted: 11 digits starting 130, 179, 153, 159, 180 or 185. Refused: 10 or 12 digits,
        // 154, 181, 140, a leading 2, a letter, a +86 prefix, an empty string.
        for (String phone : new String[]{"13012345678", "17912345678", "15312345678", "15912345678", "18012345678", "18512345678"}) {
            assertTrue(phone, UtilTools.isMobileNum(phone));
        }
        for (String phone : new String[]{"1301234567", "130123456789", "15412345678", "18112345678", "14012345678",
                "23012345678", "1301234567a", "+8613012345678", ""}) {
            assertFalse(phone, UtilTools.isMobileNum(phone));
        }
        // Accepted: 6 to 18 characters mixing letters and digits, e.g. abc123 (6) and an
        // 18-character mix. Refused: 5 or 19 characters, only letters, only digits, a space, an
        // underscore or Chinese characters.
        for (String password : new String[]{"abc123", "123ABC", "a1x0j8e4n4x2u3v8n2"}) {
            assertTrue(password, UtilTools.judgePassWordLegal(password));
        }
        for (String password : new String[]{"ab123", "a1g4d8w3n0g5t4c9t0z", "abcdef", "123456", "abc 123", "abc_123", "密码abc123", ""}) {
            assertFalse(password, UtilTools.judgePassWordLegal(password));
        }
    }

    @Test
    public void passwordEncodingRoundTrips() throws Exception {
        String longText = "一段足够长的中文文字，加上数字1234567890和字母abcdefghij，让编码换行";
        for (String plain : new String[]{"abc123", "a1x0j8e4n4x2u3v8n2", longText, ""}) {
            String encoded = UtilTools.base64encode(plain);
            // Each encoding differs from its input, is the same on every call and decodes back to
            // the input.
            assertNotEquals(plain, encoded);
            assertEquals(encoded, UtilTools.base64encode(plain));
            assertEquals(plain, UtilTools.base64decode(encoded));
        }
        // the long text's code is wrapped into lines (the server reads it as MIME Base64)
        assertTrue(UtilTools.base64encode(longText).trim().contains("\n"));
    }
}
