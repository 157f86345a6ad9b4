/*
 * Robolectric tests of the messages tab, the chat screen and the lawyer recommendations. Each test
 * first seeds the backend over HTTP with accounts, approved professionals or a message, then logs
 * in through the login screen and selects a tab of the main screen. Lists fill in the background,
 * so the tests idle the main looper until the expected row count appears. Clicks are followed into
 * the screen they started with next(), which builds the activity from the last intent the current
 * screen fired.
 */
package com.garmelix.app;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Activity.FragMentONE.LSXianXiActivity;
import com.garmelix.app.Activity.FragMentONE.LawyerActivity;
import com.garmelix.app.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends Screens {
    /**
     * The account every test logs in as.
     */
    private static final String ME = "13700000001";

    /**
     * Stores a message as sent by from to to; only the content is URI-encoded, since the numbers
     * are plain digits.
     */
    private void say(String from, String to, String content) throws Exception {
        fetch("http://203.0.113.10:8081/chatmaster/add?mobile=" + from + "&phone=" + to + "&content=" + Uri.encode(content));
    }

    /** Logs in after the peer has sent me a message, and gives the messages tab's list, showing it. */
    private RecyclerView conversationsAfter(String peer, String name, String content) throws Exception {
        signUp(ME, "我", "1");
        signUp(peer, name, "1");
        // The message goes in before logging in, so the first load of the conversation list
        // already holds it.
        say(peer, ME, content);
        RecyclerView conversations = tab(logIn(ME), "消息").findViewById(R.id.Information_RecyView);
        waitForRows(conversations, 1);
        return conversations;
    }

    @Test
    public void messagesTabListsConversationsAndOpensOne() throws Exception {
        RecyclerView conversations = conversationsAfter("13700000002", "张律师", "你好");
        // The list's context is the hosting MainActivity, which next() needs for reading the
        // started intent.
        MainActivity main = (MainActivity) conversations.getContext();
        View row = row(conversations, 0);
        assertEquals("张律师", text(row, R.id.Info_Name));
        // One message sent by the peer, so one unread.
        assertEquals("1", text(row, R.id.Info_Unread));
        // The click goes to the row's inner Linerout view; the next test clicks the row itself.
        row.findViewById(R.id.Linerout).performClick();
        MyChatActivity chat = next(main, MyChatActivity.class);
        assertEquals("张律师", text(chat.getWindow().getDecorView(), R.id.textiphone));
    }

    @Test
    public void chatShowsBothSidesAndStoresWhatISend() throws Exception {
        RecyclerView conversations = conversationsAfter("13700000003", "李会计", "请问");
        MainActivity main = (MainActivity) conversations.getContext();
        row(conversations, 0).performClick();
        MyChatActivity chat = next(main, MyChatActivity.class);
        RecyclerView lines = chat.findViewById(R.id.recycler_view);
        waitForRows(lines, 1);
        // The peer's message sits in the left layout; sent ones use the right layout.
        assertEquals(View.VISIBLE, row(lines, 0).findViewById(R.id.left_layout).getVisibility());

        // Empty input only shows the toast, so the list stays at one row.
        click(chat, R.id.send);
        waitForToast("不能发送空内容!");
        type(chat, R.id.input_text, "第一条");
        click(chat, R.id.send);
        // Each send adds one row: the incoming line, then 2, then 3.
        waitForRows(lines, 2);
        type(chat, R.id.input_text, "第二条");
        click(chat, R.id.send);
        waitForRows(lines, 3);
        assertEquals("第二条", text(row(lines, 2), R.id.right_msg));
        assertEquals(View.VISIBLE, row(lines, 1).findViewById(R.id.right_layout).getVisibility());
        // The stored conversation is read from the peer's side and must hold both sent lines in
        // sending order.
        String stored = new String(fetch("http://203.0.113.10:8081/chatmaster/find?mobile=13700000003&phone=" + ME), "UTF-8");
        assertTrue(stored, stored.contains("{\"type\":\"0\",\"content\":\"第一条\"},{\"type\":\"0\",\"content\":\"第二条\"}"));

        // two sends at once: the screen never stops for them, and each message shows once
        type(chat, R.id.input_text, "第三条");
        click(chat, R.id.send);
        type(chat, R.id.input_text, "第四条");
        click(chat, R.id.send);
        // Idles for 3 seconds and fails if any single idle takes a second or more.
        runWithoutStops(3000);
        // 3 rows plus two sends; waitForRows tests for equality, so a doubled message would give 6
        // and time out.
        waitForRows(lines, 5);
    }

    @Test
    public void recommendsThreeLawyersWithTheirDetails() throws Exception {
        for (int i = 1; i <= 4; i++) {
            // Four lawyers, type "3", with job ages 3, 6, 9 and 12.
            professional("1370000001" + i, "律师" + i, "3", String.valueOf(3 * i));
        }
        // A type "1" professional, which must not take one of the three slots.
        professional("13700000020", "会计1", "1", "9");
        signUp(ME, "我", "1");
        MainActivity main = logIn(ME);
        View recommend = tab(main, "推荐");
        // Waiting on the third slot; the fourth lawyer is shown in none of them.
        waitFor("three lawyers", () -> "律师3".equals(text(recommend, R.id.JS_text3)));
        assertEquals("律师1", text(recommend, R.id.JS_text1));
        assertEquals("律师2", text(recommend, R.id.JS_text2));

        recommend.findViewById(R.id.LS_TXTWO).performClick();
        LSXianXiActivity details = next(main, LSXianXiActivity.class);
        View screen = details.getWindow().getDecorView();
        waitFor("the details", () -> "律师2".equals(text(screen, R.id.LV_Name)));
        // Lawyer 2 has job age 3 * 2 = 6 and licence "L" plus its number, as professional() builds
        // it.
        assertEquals("执业证号:L13700000012", text(screen, R.id.LS_ZYZH));
        assertEquals("6年", text(screen, R.id.ZYNX));
        assertEquals("律师", text(screen, R.id.WDFW));

        // The gd view opens the full lawyer list.
        recommend.findViewById(R.id.gd).performClick();
        next(main, LawyerActivity.class);
    }

    @Test
    public void lawyerTabsListTheLawyersAndARowOpensTheChat() throws Exception {
        professional("13700000031", "王律师", "3", "8");
        professional("13700000032", "赵律师", "3", "2");
        signUp(ME, "我", "1");
        MainActivity main = logIn(ME);
        tab(main, "推荐").findViewById(R.id.gd).performClick();
        LawyerActivity lawyers = next(main, LawyerActivity.class);
        // Both tabs list the same two lawyers, with the one of job age 2 second.
        for (String title : new String[]{"陪聊治愈", "心理咨询师"}) {
            RecyclerView list = tab(lawyers, R.id.Personal_tab, R.id.Personal_viewpager, title).findViewById(R.id.GrDP_RecyView);
            waitForRows(list, 2);
            assertEquals("赵律师", text(row(list, 1), R.id.LS_Name));
        }
        // Selected again because the loop left the last tab showing.
        RecyclerView list = tab(lawyers, R.id.Personal_tab, R.id.Personal_viewpager, "陪聊治愈").findViewById(R.id.GrDP_RecyView);
        row(list, 1).findViewById(R.id.TPZX).performClick();
        // The chat is opened with the lawyer's number in the "phone" extra.
        assertEquals("13700000032", next(lawyers, MyChatActivity.class).getIntent().getStringExtra("phone"));
    }
}
