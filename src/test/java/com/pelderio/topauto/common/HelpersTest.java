/*
 * Robolectric tests of small helpers: UtilTools' common and input dialogs and its date string,
 * ImageTools' scaling and ApkPackageManager's list of app stores. install registers a package and
 * its label in Robolectric's shadow package manager. The store list therefore sees only what each
 * test installs.
 */
package com.pelderio.topauto.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.pelderio.topauto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * nonLocalizedLabel gives the package a label without string resources, and the stores' titles
     * come back as these labels.
     */
    private static void install(Activity activity, String name, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void dialogsTodayScalingAndAppStores() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] sure = {0};
        // Arguments are title, message, sure text id, cancel text id, sure listener and cancel
        // listener. A text id of 0 gives the default label, as 取消 shows in the last test.
        Dialog dialog = UtilTools.showCommonDialog(activity, "安全提示", "确认要取消订阅？", 0, R.string.look_again,
                v -> sure[0]++, null);
        assertEquals("安全提示", text(dialog, R.id.dialog_title));
        assertEquals("确认要取消订阅？", text(dialog, R.id.dialog_message));
        assertEquals("再看看", text(dialog, R.id.dialog_cancel));
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(1, sure[0]);
        // With a null cancel listener, the cancel button closes the dialog.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        Dialog input = UtilTools.showInfoInputDialog(activity, null, "回复", "你好", "说点什么", v -> sure[0]++);
        assertEquals("回复", text(input, R.id.dialog_title));
        // The input dialog's field is read through the static UtilTools.dialogInputText.
        assertEquals("你好", UtilTools.dialogInputText.getText().toString());
        assertEquals("说点什么", UtilTools.dialogInputText.getHint().toString());
        input.findViewById(R.id.dialog_sure).performClick();
        assertEquals(2, sure[0]);
        input.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(input.isShowing());

        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the +1, and no part is zero-padded; e.g. month 3, day
        // 5 ends in -3-5.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE),
                UtilTools.getTodayString());

        // The shorter side becomes 60 and the other keeps the ratio: 480 → 60 is 1/8, so 640 → 80.
        Bitmap scaled = ImageTools.getMinImageSize(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 60);
        assertEquals(80, scaled.getWidth());
        assertEquals(60, scaled.getHeight());

        install(activity, "com.xiaomi.market", "小米市场");
        // Only the known store package is listed, with its label as title.
        ArrayList<ApkPackageManager.Pack> stores = ApkPackageManager.getAvailableStroeList(activity);
        assertEquals(1, stores.size());
        assertEquals("com.xiaomi.market", stores.get(0).name);
        assertEquals("小米市场", stores.get(0).title);
    }

    @Test
    public void scalingKeepsSmallImagesAndScalesTallOnes() {
        Bitmap small = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A 50×40 image, smaller than 60 on both sides, comes back as the same object.
        assertSame(small, ImageTools.getMinImageSize(small, 60));
        // Here the shorter side is the width: 300 → 60 is 1/5, so 600 → 120.
        Bitmap tall = ImageTools.getMinImageSize(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 60);
        assertEquals(60, tall.getWidth());
        assertEquals(120, tall.getHeight());
    }

    @Test
    public void dialogWithItsOwnCancelAndStoresInTheirOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] cancelled = {false};
        // The sure button uses look_again, cancel's 0 gives 取消, and a null message shows empty
        // text.
        Dialog dialog = UtilTools.showCommonDialog(activity, "提示", null, R.string.look_again, 0, null, v -> cancelled[0] = true);
        assertEquals("再看看", text(dialog, R.id.dialog_sure));
        assertEquals("取消", text(dialog, R.id.dialog_cancel));
        assertEquals("", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(cancelled[0]);
        // The given cancel listener runs and the dialog stays open.
        assertTrue(dialog.isShowing());

        assertEquals(0, ApkPackageManager.getAvailableStroeList(activity).size());
        // A non-store package is ignored, and the helper sets the order, not installation: 应用宝
        // comes before 酷安.
        install(activity, "com.example.game", "游戏");
        install(activity, "com.coolapk.market", "酷安");
        install(activity, "com.tencent.android.qqdownloader", "应用宝");
        ArrayList<ApkPackageManager.Pack> stores = ApkPackageManager.getAvailableStroeList(activity);
        assertEquals(2, stores.size());
        assertEquals("应用宝", stores.get(0).title);
        assertEquals("酷安", stores.get(1).title);
    }
}
