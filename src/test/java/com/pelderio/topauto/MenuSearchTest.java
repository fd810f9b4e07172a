/*
 * Robolectric tests of the news menu, a standalone MenuView and the search screen, each driven by
 * clicks on real views. openMenu clicks the menu button and idles the main looper so the ListView
 * has rows before a test reads or clicks them. The first and third tests start the whole app and
 * talk to the news server, and the search test stops that server part way. The @After hook hands
 * any requests still pending to AppTestHelper after every test.
 */
package com.pelderio.topauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderio.topauto.common.MenuView;
import com.pelderio.topauto.common.SearchInfoActivity;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.news.News;
import com.pelderio.topauto.news.NewsDetailActivity;
import com.pelderio.topauto.news.NewsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

import static com.pelderio.topauto.AppTestHelper.hudText;
import static com.pelderio.topauto.AppTestHelper.nextIntent;
import static com.pelderio.topauto.AppTestHelper.waitFor;
import static com.pelderio.topauto.ChannelsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuSearchTest {

    /** Opens the channel menu and returns its list, laid out. */
    static ListView openMenu(MainActivity main) {
        main.findViewById(R.id.news_menu_button).performClick();
        // Idling runs the work the click posted, layout included; before that the list may have no
        // child views, and getChildAt would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.menu_listview);
    }

    @After
    public void finishRequests() throws Exception {
        AppTestHelper.finishRequests();
    }

    @Test
    public void menuListsTheChannelsMovesToOneAndOpensCollectionsThroughSignIn() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        ListView menu = openMenu(main);
        List<String> items = new ArrayList<>();
        // getChildCount counts only rows that were laid out, so the seven-item check also needs
        // all seven rows to fit on screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            items.add(((TextView) menu.getChildAt(i).findViewById(R.id.menu_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("头条", "新车", "评测", "导购", "大咖", "订阅", "收藏"), items);
        // Item 2 is 评测; the click must move the pager to page 2 and close the menu.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.news_container)).getCurrentItem());
        assertEquals(View.GONE, menu.getVisibility());

        menu = openMenu(main);
        // Item 6, 收藏, asks for an account first; once signed in, the next screen must be the
        // article list opened in collection mode.
        menu.performItemClick(menu.getChildAt(6), 6, 6);
        AppTestHelper.signIn(main);
        assertTrue(nextIntent(main, NewsListActivity.class).getBooleanExtra(NewsListActivity.collectionParam, false));
    }

    @Test
    public void twoMenusOnOneScreenKeepTheirItemsAndARightMenuShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuView menu = new MenuView(activity, MenuView.MenuDirection.MENU_RIGHT);
        activity.setContentView(menu);
        menu.setMenuItemsWithTitles(new String[]{"转发", "收藏"});
        // A second menu built on the same activity and never attached must not change the first,
        // which still reports position 1 of its own items.
        new MenuView(activity, MenuView.MenuDirection.MENU_BOTTOM).setMenuItemsWithTitles(new String[]{"订阅"});
        int[] chosen = {-1};
        // Only which is stored; -1 means the callback never ran.
        menu.setMenuClickCallback((which, index) -> chosen[0] = which);
        menu.toggleMenu();
        assertTrue(menu.isMenuVisible());
        ((ListView) menu.findViewById(R.id.menu_listview_right)).performItemClick(null, 1, 1);
        // Clicking row 1 both reports index 1 and closes the menu.
        assertEquals(1, chosen[0]);
        assertFalse(menu.isMenuVisible());
    }

    @Test
    public void searchListsTheShownChannelsResultsAndOpensOne() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        ((TabLayout) main.findViewById(R.id.news_tabs)).getTabAt(1).select();
        // Tab 1 is selected and the search intent must carry category 2; getIntExtra's default of
        // 0 makes a missing extra fail the check.
        main.findViewById(R.id.news_search_button).performClick();
        Intent intent = nextIntent(main, SearchInfoActivity.class);
        assertEquals(2, intent.getIntExtra("category", 0));
        // The captured intent starts the search screen, so that screen sees the same category.
        SearchInfoActivity search = Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
        EditText text = (EditText) search.findViewById(R.id.search_text);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_list);
        text.setText("SUV");
        search.findViewById(R.id.search_button).performClick();
        // Polls until exactly one result, the article whose title mentions SUV, is on screen.
        waitFor(() -> rows(results).equals(Arrays.asList("新车上市：小型SUV登场|新车速递  05-17 09:00")));
        results.getChildAt(0).performClick();
        News news = nextIntent(search, NewsDetailActivity.class).getParcelableExtra("news");
        assertEquals("17", news.id);

        search.findViewById(R.id.clear_search_info).performClick();
        assertEquals("", text.getText().toString());
        // With the field now empty and the server stopped, another search must show no HUD message
        // and leave the earlier row in place.
        NewsServer.stop();
        search.findViewById(R.id.search_button).performClick();
        // The real sleep gives work started by the click time to end; idle() then runs whatever it
        // posted to the main thread before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hudText());
        assertEquals(1, rows(results).size());
        search.findViewById(R.id.search_info_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}
