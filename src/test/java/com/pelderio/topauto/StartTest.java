/*
 * Checks what SplashActivity leaves behind. That is six channel tabs in order, a no-account user
 * whose uid a second start keeps, and an account read from preferences written before the start.
 */
package com.pelderio.topauto;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithTheChannelTabs() {
        MainActivity main = AppTestHelper.startApp();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.news_tabs);
        String[] titles = {"头条", "新车", "评测", "导购", "大咖", "订阅"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Account.AccountType.No_Account, SplashActivity.myAccount.accountType);
        String uid = SplashActivity.myAccount.uid;
        assertNotNull(uid);
        // A second splash must reuse the saved uid rather than make a new one.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(uid, SplashActivity.myAccount.uid);
    }

    @Test
    public void splashRestoresTheSavedAccount() {
        // AccountType 1 is read back as Phone_sign; id, name, phone and uid come from the other
        // keys.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("AccountType", 1)
                .putString("memberID", "1").putString("name", "小王").putString("phone", "13800138000").putString("uid", "u1").commit();
        AppTestHelper.startApp();
        Account account = SplashActivity.myAccount;
        assertEquals(Account.AccountType.Phone_sign, account.accountType);
        assertEquals("1|小王|13800138000|u1", account.id + "|" + account.name + "|" + account.phone + "|" + account.uid);
    }
}
