/*
 * Robolectric tests of ConnectionMonitor and MenuView. ConnectionMonitor records the network type
 * in its static netType when a connectivity broadcast arrives. MenuView reports taps through a
 * callback and hides itself afterwards. The first test sends broadcasts and idles the main looper
 * so they are delivered. The second opens the menu as a signed-in member, taps outside it and on
 * items, then checks that the navigation bar's cancel finishes the collections screen opened from
 * the menu.
 */
package com.pelderio.topauto;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.pelderio.topauto.common.ConnectionMonitor;
import com.pelderio.topauto.common.MenuView;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.NewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.pelderio.topauto.MenuSearchTest.openMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityNaviTest {

    @Test
    public void connectionMonitorRecordsTheNetworkType() {
        AppTestHelper.startApp();
        // netType is static and outlives earlier tests, so it is cleared to make each assertion
        // depend on this broadcast.
        ConnectionMonitor.netType = null;
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        ConnectionMonitor.NetType[] expected = {ConnectionMonitor.NetType.WIFI, ConnectionMonitor.NetType.OTHER_3G};
        for (int i = 0; i < 2; i++) {
            // The NetworkInfo travels in EXTRA_NETWORK_INFO. Its subtype 0 is
            // TelephonyManager.NETWORK_TYPE_UNKNOWN, and for TYPE_MOBILE it is expected to give
            // OTHER_3G.
            Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            // The broadcast is delivered on the main looper, so the looper is idled before netType
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], ConnectionMonitor.netType);
        }
    }

    @Test
    public void menuViewReportsChoicesAndNaviBarBackClosesItsScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("AccountType", 1).putString("memberID", "1").commit();
        MainActivity main = AppTestHelper.startApp();
        ListView list = openMenu(main);
        // The menu list sits two levels below the MenuView.
        MenuView menu = (MenuView) ((View) list.getParent()).getParent();
        int[] got = new int[2];
        menu.setMenuClickCallback((which, index) -> { got[0] = which; got[1] = index; });
        assertTrue(menu.isMenuVisible());
        main.findViewById(R.id.menu_outside_view).performClick();
        // A tap outside reports -1 for both values and closes the menu.
        assertArrayEquals(new int[]{-1, -1}, got);
        assertFalse(menu.isMenuVisible());
        assertEquals(View.GONE, list.getVisibility());
        menu.toggleMenu();
        // Idling lets the reopened list lay out its children, which getChildAt(3) needs.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(3), 3, 3);
        // An item tap reports the same index twice and also closes the menu.
        assertArrayEquals(new int[]{3, 3}, got);
        assertFalse(menu.isMenuVisible());

        list = openMenu(main);
        // Item 6 opens the member's collections in NewsListActivity.
        list.performItemClick(list.getChildAt(6), 6, 6);
        NewsListActivity collections = AppTestHelper.startNext(main, NewsListActivity.class);
        collections.findViewById(R.id.cancel_navi_bar).performClick();
        assertTrue(collections.isFinishing());
    }
}
