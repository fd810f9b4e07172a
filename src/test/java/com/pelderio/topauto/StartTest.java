package com.pelderio.topauto;

import android.support.design.widget.TabLayout;

import com.pelderio.topauto.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
    }
}
