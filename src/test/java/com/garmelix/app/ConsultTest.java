/*
 * Robolectric tests of the consultation screen. Each test signs up professionals and a client,
 * logs the client in, and opens ZYZXHomeActivity from the home tab's third shortcut. It then works
 * on the first row of one of the screen's tabs. A consultation is requested by ask, which answers
 * the type and payment dialogs, and paid by payFor, which flips the matching order in
 * backend.orders to paid so that a second ask goes through. The call test swaps
 * MainActivity.executorService for Ticks before placing the call, so the call's monitor runs only
 * when the test calls tick.
 */
package com.garmelix.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.Personal.ZYZXHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.rong.calllib.RongCallClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultTest extends Screens {
    /**
     * The client logs in as ME. LAWYER is the professional whose number the chat intent and the
     * call session must target.
     */
    private static final String ME = "13400000001", LAWYER = "13400000002";

    /** Logs in and opens the consultation screen from the home tab's shortcut. */
    private ActivityController<ZYZXHomeActivity> consult() throws Exception {
        signUp(ME, "我", "1");
        MainActivity main = logIn(ME);
        // image3 on the home tab must start ZYZXHomeActivity. The screen is then built from that
        // same intent, so it gets whatever extras MainActivity put in it.
        tab(main, "首页").findViewById(R.id.image3).performClick();
        Intent intent = startedActivity(main);
        assertEquals(ZYZXHomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZYZXHomeActivity.class, intent).setup();
    }

    private static View firstRow(ZYZXHomeActivity screen, String tab) {
        RecyclerView list = tab(screen, R.id.Personal_tab, R.id.Personal_viewpager, tab).findViewById(R.id.GrDP_RecyView);
        // Each test registers exactly one professional per tab, so a count of one means that tab's
        // list has loaded.
        waitFor("the professionals of " + tab, () -> list.getAdapter().getItemCount() == 1);
        return row(list, 0);
    }

    @Test
    public void eachTabListsItsProfessionalsWithTheirPrices() throws Exception {
        // Each pair is a tab title and the type code handed to professional(), which decides the
        // tab the person appears under; for example "会计" goes with code "1".
        String[][] tabs = {{"律师", "3"}, {"会计", "1"}, {"税务", "5"}, {"执业医师", "6"}, {"专利代理师", "7"}, {"心理咨询", "2"}};
        for (int i = 0; i < tabs.length; i++) {
            // Mobiles run from 13400000100 to 13400000105. The fourth argument is the years of
            // practice, i + 1.
            professional("1340000010" + i, tabs[i][0] + "王", tabs[i][1], String.valueOf(i + 1));
        }
        ZYZXHomeActivity screen = consult().get();
        for (int i = 0; i < tabs.length; i++) {
            View row = firstRow(screen, tabs[i][0]);
            assertEquals(tabs[i][0] + "王", text(row, R.id.LS_Name));
            // For i = 2 the professional was created with "3", so the row must read "3年".
            assertEquals((i + 1) + "年", text(row, R.id.LS_Years));
            // Every row shows the same three prices whatever the professional's type.
            assertEquals("图文￥20 电话￥30 视频￥50", text(row, R.id.LS_Prices));
        }
    }

    /** Asks for a consultation of the type and confirms the price; gives the stand-in's order when one is made. */
    private void ask(View row, String type, String price) {
        // Type "3" is a text consultation: the TPZX button, then a single price dialog. Any other
        // type goes through the IPhone button and the call-type dialog, where the positive button
        // picks type "1" and the negative picks the other kind. For example, ask(row, "1", "50")
        // clicks IPhone, answers positive, then confirms "确认支付50元".
        if ("3".equals(type)) {
            row.findViewById(R.id.TPZX).performClick();
            answer("您所购买的是一条文字信息字数最大限制为100字,该专业人员咨询售价为(￥:" + price + "/条)", DialogInterface.BUTTON_POSITIVE);
        } else {
            row.findViewById(R.id.IPhone).performClick();
            answer("请选择通话类型!", "1".equals(type) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        answer("确认支付" + price + "元", DialogInterface.BUTTON_POSITIVE);
    }

    /** The unpaid order the stand-in made for the consultation, which the test then pays as WeChat's server would report. */
    private void payFor(String type) {
        // The order is created off the test thread, so the test waits for it before editing. Every
        // matching unpaid order is then marked, so duplicates would all become paid.
        waitFor("the WeChat order", () -> backend.orders.values().stream().anyMatch(o -> type.equals(o.get("type")) && "no".equals(o.get("paid"))));
        for (Map<String, String> order : backend.orders.values()) {
            if (type.equals(order.get("type")) && "no".equals(order.get("paid"))) {
                order.put("paid", "yes");
            }
        }
    }

    @Test
    public void textConsultationAsksPaymentAndOpensTheChatOncePaid() throws Exception {
        professional(LAWYER, "张律师", "3", "9");
        ZYZXHomeActivity screen = consult().get();
        View row = firstRow(screen, "律师");
        ask(row, "3", "20");
        payFor("3");
        // The first ask only creates an unpaid order, so no screen may be started yet.
        assertNull(startedActivity(screen));

        ask(row, "3", "20");
        // With the order now paid, the same request opens the chat with the lawyer.
        Intent chat = waitForStarted(screen, MyChatActivity.class);
        assertEquals(LAWYER, chat.getStringExtra("phone"));
        // Exactly one consultation record must reach the backend for the paid chat.
        waitFor("the push", () -> backend.consultations.size() == 1);
    }

    /** Stands in for MainActivity's timer: keeps the call monitors so that the test turns the ticks of those not cancelled. */
    static class Ticks extends ScheduledThreadPoolExecutor {
        /**
         * The map is keyed by the future handed back to the app, so a cancel by the app is seen in
         * tick. LinkedHashMap keeps the monitors in scheduling order.
         */
        final Map<ScheduledFuture<?>, Runnable> monitors = new LinkedHashMap<>();

        Ticks() {
            super(1);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
            // The real task is a no-op set a day ahead, so the pool never runs anything during the
            // test. Its future exists only to be cancelled by the app, and the command is run by
            // tick instead.
            ScheduledFuture<?> future = schedule(() -> { }, 1, TimeUnit.DAYS);
            monitors.put(future, command);
            return future;
        }

        /**
         * Each round runs every monitor that is not cancelled once, on the test thread. So tick(2)
         * gives each live monitor two runs.
         */
        void tick(int times) {
            for (int i = 0; i < times; i++) {
                monitors.forEach((future, monitor) -> {
                    if (!future.isCancelled()) {
                        monitor.run();
                    }
                });
            }
        }
    }

    /** Asks for a call, pays for it and asks again; the screen arms its monitor when it comes back. */
    private void call(ActivityController<ZYZXHomeActivity> controller, View row) {
        // The first ask creates the order, payFor pays it, and the second ask places the call.
        ask(row, "1", "50");
        payFor("1");
        ask(row, "1", "50");
        waitFor("the call", () -> RongCallClient.getInstance().getCallSession() != null);
        // Pausing and resuming makes the screen arm its call monitor on resume.
        controller.pause().resume();
    }

    @Test
    public void paidCallStartsIsReportedOnceAndEndsAtTheTimeLimit() throws Exception {
        professional(LAWYER, "张律师", "3", "9");
        ActivityController<ZYZXHomeActivity> controller = consult();
        Ticks ticks = new Ticks();
        // This must be set before the call is placed, so that the monitor lands in Ticks rather
        // than a real timer.
        MainActivity.executorService = ticks;
        View row = firstRow(controller.get(), "律师");
        call(controller, row);
        assertEquals(LAWYER, RongCallClient.getInstance().getCallSession().getTargetId());
        // Two monitor runs are enough for the call to be reported, with call type "1".
        ticks.tick(2);
        waitFor("the reported call", () -> backend.calls.size() == 1);
        assertEquals("1", backend.calls.get(0).get("type"));

        // After 181 runs in all the session must end and the time-up dialog appear. The count
        // stays at one afterwards, so ending does not report the call again.
        ticks.tick(179);
        waitFor("the end of the call", () -> RongCallClient.getInstance().getCallSession() == null);
        answer("通话时间已到达", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, backend.calls.size());

        // the next call is timed by one monitor and gets its full time, though its screen is closed, which is told nothing
        ticks.tick(1);
        // The dialog that is latest before the screen is destroyed is kept, so the test can later
        // show that none was added.
        call(controller, row);
        Dialog shown = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        ticks.tick(180);
        // After 180 runs the second call is still live; the next run ends it.
        assertNotNull(RongCallClient.getInstance().getCallSession());
        ticks.tick(1);
        assertNull(RongCallClient.getInstance().getCallSession());
        // Idling the main looper lets any dialog posted at the call's end be shown before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        // This stops the single pool thread and the pending day-long no-op tasks so they don't
        // outlive the test.
        ticks.shutdownNow();
    }
}
