package com.garmelix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garmelix.backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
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
}
