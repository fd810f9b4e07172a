package com.pelderio.topauto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.main.SplashActivity;
import com.pelderio.topauto.my.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub news server and the app, and waits for what the screen shows. */
public class AppTestHelper {

    /** (Re)starts the news server with its seed data, so each test begins from the same state. */
    public static void startServer() {
        NewsServer.stop();
        NewsServer.start();
        // data given by seedData(JSONObject) serves this start only
        System.clearProperty("newsserver.data");
    }

    /** The server's default seed data. */
    public static JSONObject seedData() throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(NewsServer.DEFAULT_DATA).toPath()), "UTF-8"));
    }

    /** The next startServer() or startApp() seeds the server with this data instead. */
    public static void seedData(JSONObject data) throws IOException {
        File file = File.createTempFile("news", ".json");
        Files.write(file.toPath(), data.toJSONString().getBytes("UTF-8"));
        System.setProperty("newsserver.data", file.getPath());
    }

    /** Starts the server and the app at its launcher, and follows it to MainActivity. */
    public static MainActivity startApp() {
        startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return startNext(splash, MainActivity.class);
    }

    /** The intent that the activity started last, which must be for the given screen. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    /** Signs in on the SignInActivity that the activity just started, and hands it the result. */
    public static void signIn(Activity from, String phone, String password) throws Exception {
        Intent intent = nextIntent(from, SignInActivity.class);
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.sign_in_phone)).setText(phone);
        ((EditText) signIn.findViewById(R.id.sign_in_password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        waitFor(() -> signIn.isFinishing());
        shadowOf(from).receiveResult(intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    public static void signIn(Activity from) throws Exception {
        signIn(from, "13800138000", "abc123");
    }

    /** The label of the HUD (KProgressHUD) shown last, or null when none shows. */
    public static String hudText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup hud = (ViewGroup) content.getChildAt(0);
        return hud.getChildCount() > 1 ? ((TextView) hud.getChildAt(1)).getText().toString() : null;
    }

    /** Restarts a stopped server and lets the requests still in flight answer in this test, so that none reaches the next. */
    public static void finishRequests() throws Exception {
        NewsServer.start();
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest"))));
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
