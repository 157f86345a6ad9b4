/*
 * Robolectric tests of the store screen reached from the home tab's shortcuts. store() logs in,
 * clicks a shortcut and builds the started screen through an ActivityController, so a test can
 * pause and resume it to make its lists reload from the backend. The tests cover editing and
 * taking off sale a goods, uploading goods with pictures picked through pick(), uploading the home
 * video, and the tabs of linked accounts that open a chat. Dialogs are answered with answer(), and
 * the backend is read over HTTP to check what each screen stored.
 */
package com.garmelix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ChatActivity.MyChatActivity;
import com.garmelix.app.Activity.FragMentONE.CommodityActivity;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.Personal.PersonalHomeActivity;
import com.garmelix.app.Moudle.net.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends Screens {
    /**
     * The account that owns the store in every test.
     */
    private static final String ME = "13300000001";

    /** Logs in and opens my store from the home tab's company or personal shortcut. */
    private static ActivityController<PersonalHomeActivity> store(String mobile, int shortcut) {
        MainActivity main = logIn(mobile);
        tab(main, "首页").findViewById(shortcut).performClick();
        // Built from the intent without a type check, keeping the controller that pause and resume
        // need.
        return Robolectric.buildActivity(PersonalHomeActivity.class, startedActivity(main)).setup();
    }

    /**
     * Selects the tab and waits for exactly that many rows; 0 checks that a list is empty.
     */
    private static RecyclerView list(PersonalHomeActivity store, String tab, int listId, int rows) {
        RecyclerView list = tab(store, R.id.Personal_tab, R.id.Personal_viewpager, tab).findViewById(listId);
        waitFor(rows + " rows in " + tab, () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void myGoodsOpenToBeChangedAndTakenOffSale() throws Exception {
        // Account type "0" uses the company shortcut image1; type "1" accounts use image2.
        signUp(ME, "我的公司", "0");
        sell(ME, "年度法律顾问", "1000", "法律顾问", "http://203.0.113.10:8081/files/a.png");
        ActivityController<PersonalHomeActivity> controller = store(ME, R.id.image1);
        PersonalHomeActivity store = controller.get();
        row(list(store, "我的店铺", R.id.GrDP_RecyView, 1), 0).performClick();
        CommodityActivity goods = next(store, CommodityActivity.class);
        waitFor("the goods", () -> "年度法律顾问".equals(text(goods.getWindow().getDecorView(), R.id.name)));
        type(goods, R.id.Price, "8");
        type(goods, R.id.Desc, "全年不限次咨询");
        ((Spinner) goods.findViewById(R.id.Tepy)).setSelection(1);
        click(goods, R.id.update);
        waitForToast("修改成功!");
        String found = fetchText("http://203.0.113.1:8081/mygoods/deta?id=" + idOf("年度法律顾问"));
        assertTrue(found.contains("\"retailPrice\":\"8\",\"goodtype\":\"会计服务\""));

        // Pausing and resuming makes the store load its goods again before the row is reopened.
        controller.pause().resume();
        row(list(store, "我的店铺", R.id.GrDP_RecyView, 1), 0).performClick();
        CommodityActivity again = next(store, CommodityActivity.class);
        click(again, R.id.delete);
        waitForToast("下架成功");
        // After the goods is taken off sale, the reloaded list must be empty.
        controller.pause().resume();
        list(store, "我的店铺", R.id.GrDP_RecyView, 0);
    }

    @Test
    public void uploadsGoodsWithPicturesThatThenStandInMyShop() throws Exception {
        signUp(ME, "我", "1");
        ActivityController<PersonalHomeActivity> controller = store(ME, R.id.image2);
        PersonalHomeActivity store = controller.get();
        View upload = tab(store, R.id.Personal_tab, R.id.Personal_viewpager, "商品上传");
        upload.findViewById(R.id.UploadBut).performClick();
        // With all fields empty, the upload only shows the toast.
        waitForToast("所有信息不能为空!");
        describe(store, "合同代写", "法律文书代写");
        upload.findViewById(R.id.uploadtp).performClick();
        // Each picture slot opens a picker; pick() answers it with a temp file of these bytes.
        pick(store, new byte[]{1});
        upload.findViewById(R.id.uploadtp1).performClick();
        pick(store, new byte[]{2});
        upload.findViewById(R.id.UploadBut).performClick();
        answer("商品图片是否投放到首页广告界面?", DialogInterface.BUTTON_POSITIVE);
        waitForToast("后台上传成功");

        // The two pictures are kept in slot order.
        String[] pictures = pictures("合同代写");
        assertArrayEquals(new byte[]{1}, fetch(pictures[0]));
        assertArrayEquals(new byte[]{2}, fetch(pictures[1]));

        // the next goods of the same visit, at a one-digit price, is sent with its own pictures only, a picture picked again replacing the first
        describe(store, "合同审核", "法律文书审核");
        // Overrides the "66" that describe() typed, making a one-digit price.
        type(store, R.id.UploadSpPrice, "6");
        upload.findViewById(R.id.uploadtp).performClick();
        pick(store, new byte[]{9});
        upload.findViewById(R.id.uploadtp).performClick();
        // The first slot is picked twice; only the second file, {3}, should be sent.
        pick(store, new byte[]{3});
        upload.findViewById(R.id.UploadBut).performClick();
        answer("商品图片是否投放到首页广告界面?", DialogInterface.BUTTON_NEGATIVE);
        waitForToast("后台上传成功");
        String[] own = pictures("合同审核");
        // One picture: the second slot's file from the earlier goods is not sent again.
        assertEquals(1, own.length);
        assertArrayEquals(new byte[]{3}, fetch(own[0]));
        // and a video goods asks for its video, not for a picture picked before
        describe(store, "咨询录像", "视频");
        // For a video goods the button asks for a video path instead of sending the pictures
        // picked earlier.
        upload.findViewById(R.id.UploadBut).performClick();
        answer("请选择普通视频本地路径", DialogInterface.BUTTON_POSITIVE);

        controller.pause().resume();
        // Two goods listed, since the video goods was never sent; the first uploaded is row 0.
        assertEquals("商品名:合同代写", text(row(list(store, "我的店铺", R.id.GrDP_RecyView, 2), 0), R.id.GRSP_SP_Name));
    }

    /** The picture URLs the stand-in keeps for the goods of that name. */
    private static String[] pictures(String name) {
        String details = fetchText("http://203.0.113.10:8081/mygoods/deta?id=" + idOf(name));
        // Takes the multipleUrl value and splits it on commas, so "a,b" gives two URLs and an
        // empty value gives one empty string.
        return details.replaceAll(".*\"multipleUrl\":\"([^\"]*)\".*", "$1").split(",");
    }

    private static void describe(PersonalHomeActivity store, String name, String type) {
        type(store, R.id.UploadSpName, name);
        // Every goods gets price "66" unless a test types over it.
        type(store, R.id.UploadSpPrice, "66");
        type(store, R.id.UploadSpType, type);
        type(store, R.id.UploadSpDesc, name + "的介绍");
    }

    @Test
    public void uploadedHomeVideoIsWhatTheHomeTabPlays() throws Exception {
        signUp(ME, "我", "1");
        PersonalHomeActivity store = store(ME, R.id.image2).get();
        View upload = tab(store, R.id.Personal_tab, R.id.Personal_viewpager, "商品上传");
        describe(store, "合同代写", "法律文书代写");
        upload.findViewById(R.id.UploadVideo).performClick();
        // Accepting the paid home video dialog opens the picker the next line answers.
        answer("此为投放到首页视频,只需上传视频后便可在首页查看,不需要填写商品信息.需付费后才能上传,默认购买一小时", DialogInterface.BUTTON_POSITIVE);
        pick(store, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        waitForToast("正在后台上传");
        // The uploaded URL is read from the video list's data.url.
        String video = new org.json.JSONObject(waitForVideo()).getJSONObject("data").getString("url");
        assertArrayEquals(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, fetch(video));
        // its answer is the home video's, not a goods upload's
        waitFor("the home video's answer", () -> text(store.getWindow().getDecorView(), R.id.UploadSpName).isEmpty());
        assertFalse(fetchText("http://203.0.113.1:8081/mygoods/listid?mobile=" + ME).contains("\"name\""));
        // A fresh main screen from an empty intent, whose home tab should play the uploaded video.
        VideoView home = tab(open(MainActivity.class, new Intent()), "首页").findViewById(R.id.videoView);
        waitFor("the home video", () -> video.equals(shadowOf(home).getVideoURIString()));
    }

    private static String waitForVideo() {
        String[] answer = new String[1];
        // Polls the video list until its answer has no empty url; the one-element array carries
        // the last answer out of the lambda.
        waitFor("the home video on the server", () -> !(answer[0] = fetchText("http://203.0.113.10:8081/video/list")).contains("\"url\":\"\""));
        return answer[0];
    }

    @Test
    public void accountTabsListRelatedAccountsWithNamesAndOpenTheChat() throws Exception {
        signUp(ME, "我的公司", "0");
        signUp("13300000002", "员工甲", "1");
        signUp("13300000003", "客户乙", "1");
        // Links the employee to the store with type 2, and the store to the customer with type 3.
        fetchText("http://203.0.113.10:8081/user/subaccount?mobile=" + ME + "&phone=13300000002&type=2");
        fetchText("http://203.0.113.10:8081/user/subaccount?mobile=13300000003&phone=" + ME + "&type=3");
        PersonalHomeActivity store = store(ME, R.id.image1).get();
        assertEquals("员工甲", text(row(list(store, "员工账号", R.id.TXL_RecyView, 1), 0), R.id.TXL_Name));
        View customer = row(list(store, "客户账户", R.id.TXL_RecyView, 1), 0);
        assertEquals("客户乙", text(customer, R.id.TXL_Name));
        customer.performClick();
        // A customer row opens the chat with that customer's number in the "phone" extra.
        assertEquals("13300000003", waitForStarted(store, MyChatActivity.class).getStringExtra("phone"));

        // the customer signs in on their own phone
        SharedPreUtil.removeParam(store, "isLogin");
        PersonalHomeActivity linked = store("13300000003", R.id.image2).get();
        View row = row(list(linked, "关联账号", R.id.TXL_RecyView, 1), 0);
        // The customer's "关联账号" tab lists the store by its nickname, and its row opens the chat
        // with the store's number.
        assertEquals("我的公司", text(row, R.id.TXL_Name));
        row.performClick();
        assertEquals(ME, waitForStarted(linked, MyChatActivity.class).getStringExtra("phone"));
    }
}
