package com.garmelix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garmelix.app.Activity.Loggin;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.view.Adapter.FragmentAdapter;
import com.garmelix.backend.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for driving the app's screens under Robolectric against the backend stand-in. */
public abstract class Screens {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend().start(Integer.getInteger("http.proxyPort"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds; background work posts to it. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while, failing if any of its turns stops the screen for a second. */
    public static void runWithoutStops(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the screen stopped", System.currentTimeMillis() - start < 1000);
        }
    }

    /** Waits for the toast and takes it, so that the same text shown again is seen anew. */
    public static void waitForToast(String text) {
        try {
            waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", the last was " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the given one started last, checking that it is of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = startedActivity(from);
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static Intent startedActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    public static Intent waitForStarted(Activity from, Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> (started[0] = startedActivity(from)) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The code the stand-in issued to a mobile, as the SMS would bring it. */
    public String code(String mobile) {
        waitFor("a code for " + mobile, () -> backend.codeFor(mobile) != null);
        return backend.codeFor(mobile);
    }

    public static Loggin login(String mobile, String password) {
        Loggin loggin = open(Loggin.class, new Intent());
        type(loggin, R.id.Loggin_user, mobile);
        type(loggin, R.id.Loggin_password, password);
        click(loggin, R.id.Btn_Loggin);
        return loggin;
    }

    /** Registers an account on the stand-in over HTTP, as the register screen does, with password "secret". */
    public void signUp(String mobile, String nickname, String accountype) throws IOException {
        fetch("http://203.0.113.10:8081/lawyer/captcha?phone=" + mobile);
        fetch("http://203.0.113.10:8081/login/registered?mobile=" + mobile + "&password=secret&nickname="
                + Uri.encode(nickname) + "&accountype=" + accountype);
    }

    /** What the stand-in answers to a GET of the URL, reached through the proxy setting. */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return Backend.readAll(in);
        }
    }

    public static String fetchText(String url) {
        try {
            return new String(fetch(url), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts goods on sale as a seller would, with their pictures (or video, for the type 视频), and gives their id. */
    public static String sell(String seller, String name, String price, String goodtype, String pictures) {
        fetchText("http://203.0.113.1:8081/mygoods/add?mobile=" + seller + "&name=" + Uri.encode(name) + "&retailPrice=" + price
                + "&goodtype=" + Uri.encode(goodtype) + "&detail=" + Uri.encode(name + "的介绍")
                + ("视频".equals(goodtype) ? "&picUrl=" : "&multipleUrl=") + Uri.encode(pictures));
        return idOf(name);
    }

    /** The id of the goods or contract of that name, as the search finds it. */
    public static String idOf(String name) {
        String found = fetchText("http://203.0.113.10:8081/mygoods/chado?name=" + Uri.encode(name));
        return found.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }

    /** A registered user whose application as a professional of the type has been approved. */
    public void professional(String mobile, String name, String type, String jobAge) throws Exception {
        signUp(mobile, name, "1");
        fetch("http://203.0.113.1:8081/user/seletype?mobile=" + mobile + "&name=" + Uri.encode(name) + "&type=" + type
                + "&jobAge=" + jobAge + "&licenseid=L" + mobile + "&avatarUrl=&officeAddress=" + Uri.encode("北京")
                + "&introduction=" + Uri.encode("简介"));
        backend.approve(mobile);
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity logIn(String mobile) {
        return open(MainActivity.class, waitForStarted(login(mobile, "secret"), MainActivity.class));
    }

    /** Selects the main screen's tab with the given title and gives its fragment's view. */
    public static View tab(MainActivity main, String title) {
        return tab(main, R.id.Main_tab, R.id.Main_viewpager, title);
    }

    /** Selects a screen's tab with the given title and gives its fragment's view. */
    public static View tab(Activity screen, int tabsId, int pagerId, String title) {
        TabLayout tabs = screen.findViewById(tabsId);
        ViewPager pager = screen.findViewById(pagerId);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
                Fragment fragment = ((FragmentAdapter) pager.getAdapter()).getItem(i);
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + title);
    }

    public static void waitForRows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count);
    }

    /** Checks the message of the dialog the screen shows and presses one of its buttons. */
    public static void answer(String message, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the pay dialog the screen shows and gives the WeChat order the stand-in made for it. */
    public Map<String, String> confirmPay(String message) {
        answer(message, DialogInterface.BUTTON_POSITIVE);
        waitFor("the WeChat order", () -> backend.orders.size() == 1);
        return backend.orders.values().iterator().next();
    }

    /** The row now shown at a position of a list that has filled since it was last laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits for Glide to draw a picture it fetched into the view: nothing, or a placeholder from the resources, fails.
     * Robolectric's legacy graphics keep no pixels through Glide's crops, so the bitmap's origin tells them apart.
     */
    public static void waitForPicture(View view) {
        waitFor("a fetched picture", () -> {
            Drawable drawable = ((ImageView) view).getDrawable();
            return drawable instanceof BitmapDrawable
                    && !shadowOf(((BitmapDrawable) drawable).getBitmap()).getDescription().contains("resource:");
        });
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the picker the screen opened last with a picture file of the given bytes. */
    public static File pick(Activity screen, byte[] picture) throws IOException {
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), picture);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }
}
