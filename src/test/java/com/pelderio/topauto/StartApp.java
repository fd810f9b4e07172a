/*
 * Starts the app and waits until the news list has an adapter and at least two rows. It then
 * reports the tabs and each row as text and saves a PNG of the whole window. It asserts nothing;
 * NATIVE graphics mode makes draw() paint real pixels into the bitmap.
 */
package com.pelderio.topauto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelderio.topauto.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the news server and the app, waits for the first
 * channel's articles, prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = AppTestHelper.startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.news_list);
        AppTestHelper.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.news_tabs);
        StringBuilder screen = new StringBuilder("Channels:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(' ').append(tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.title_text);
            TextView source = (TextView) row.findViewById(R.id.info_text);
            TextView scroll = (TextView) row.findViewById(R.id.scroll_text);
            // Rows with a title are articles and rows with only scroll text are the carousel; any
            // other row is left out.
            if (title != null) {
                screen.append("\n  ").append(title.getText()).append(" | ").append(source != null ? source.getText() : "");
            } else if (scroll != null) {
                screen.append("\n  [carousel] ").append(scroll.getText());
            }
        }
        System.out.println(screen);

        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out window size; createBitmap throws if either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }
}
