/*
 * Robolectric tests of the "我的" tab and the screens reached from its rows: profile edit,
 * professional certification, leave request, work report, sub-accounts, membership with
 * invitation, and logout. me signs up and logs in, and from clicks a row of the tab and returns
 * the screen it started. Each test then types, clicks, waits for the app's toasts and checks what
 * reached backend. Contacts supplies the address-book rows once it is registered under the
 * contacts authority.
 */
package com.garmelix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.Loggin;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.MeFragmentActivity.AddUserActivity;
import com.garmelix.app.Activity.MeFragmentActivity.InvitationActivity;
import com.garmelix.app.Activity.MeFragmentActivity.LeaveAvtivity;
import com.garmelix.app.Activity.MeFragmentActivity.MyDetailsActivity;
import com.garmelix.app.Activity.MeFragmentActivity.WorkActivity;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.view.custom.ProfessionalActivity;
import com.garmelix.app.view.custom.homepage.MemberActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends Screens {
    /**
     * These bytes are handed to pick as the chosen image and compared with what the backend
     * stores. Flag 0 is Base64.DEFAULT.
     */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    private MainActivity me(String mobile, String nickname, String accountype) throws Exception {
        signUp(mobile, nickname, accountype);
        return logIn(mobile);
    }

    private static void waitForText(View root, int id, String text) {
        // The expected text doubles as the wait's label.
        waitFor(text, () -> text.equals(text(root, id)));
    }

    /**
     * next returns the started screen as the given type, so callers need no cast.
     */
    private static <T extends android.app.Activity> T from(MainActivity main, int row, Class<T> type) {
        tab(main, "我的").findViewById(row).performClick();
        return next(main, type);
    }

    @Test
    public void myPageShowsWhatTheServerHolds() throws Exception {
        View my = tab(me("13900000001", "李四", "0"), "我的");
        waitForText(my, R.id.username, "李四");
        // Account type "0" is shown as a company account.
        assertEquals("公司账号", text(my, R.id.usertype));
    }

    @Test
    public void editsNicknameAndAvatar() throws Exception {
        MainActivity main = me("13900000002", "李四", "1");
        MyDetailsActivity details = from(main, R.id.my_head, MyDetailsActivity.class);
        waitForText(details.getWindow().getDecorView(), R.id.TextType, "非专业人员");
        // The name is checked before the avatar. An empty name stops the save before the
        // missing-avatar check is reached.
        type(details, R.id.Username, "");
        click(details, R.id.NextUpdata);
        waitForToast("名字不能为空");
        type(details, R.id.Username, "王五");
        click(details, R.id.NextUpdata);
        waitForToast("上传头像不能为空");

        click(details, R.id.ImgTP);
        // pick answers the image chooser opened by ImgTP with PICTURE.
        pick(details, PICTURE);
        click(details, R.id.NextUpdata);
        waitForToast("修改成功!");
        assertTrue(details.isFinishing());
        String avatar = backend.users.get("13900000002").avatar;
        // The stored avatar URL must serve back exactly the picked bytes.
        assertArrayEquals(PICTURE, fetch(avatar));
        // A new main screen loads the profile again from the backend and must show the new name
        // and picture.
        View my = tab(open(MainActivity.class, new Intent()), "我的");
        waitForText(my, R.id.username, "王五");
        waitForPicture(my.findViewById(R.id.my_head));
    }

    private ProfessionalActivity professional(MainActivity main) throws Exception {
        return filled(from(main, R.id.wdkc, ProfessionalActivity.class));
    }

    /** Fills the certification form's fields and picks its two pictures. */
    private static ProfessionalActivity filled(ProfessionalActivity screen) throws Exception {
        // The fields are certificate number, institution, years, bank card, profile and office
        // address. The form needs all of them before it moves on to the later checks.
        type(screen, R.id.ZYZS, "A1001");
        type(screen, R.id.ZYJG, "北京律所");
        type(screen, R.id.NX, "5");
        type(screen, R.id.YHKH, "6222000011112222");
        type(screen, R.id.ZWJJ, "专做合同");
        type(screen, R.id.BGDZ, "北京");
        click(screen, R.id.WDTX);
        pick(screen, PICTURE);
        click(screen, R.id.CYZGZ);
        // The credential picture differs from the avatar, so the two stored URLs can be told apart
        // at the end.
        pick(screen, new byte[]{1, 2, 3});
        return screen;
    }

    @Test
    public void appliesAsALawyer() throws Exception {
        MainActivity main = me("13900000003", "李四", "1");
        ProfessionalActivity screen = from(main, R.id.wdkc, ProfessionalActivity.class);
        // With nothing filled in, the first check to fail is the certificate number.
        click(screen, R.id.Next);
        waitForToast("执业证号不可为空!");

        screen = professional(main);
        View lawFirm = screen.findViewById(R.id.LSSWS);
        Spinner kinds = screen.findViewById(R.id.spinner);
        // Spinner index 5 hides the law-firm field and index 0 shows it again; the waits' labels
        // name the kinds.
        kinds.setSelection(5);
        waitFor("the law firm hidden for 心理咨询师", () -> lawFirm.getVisibility() == View.GONE);
        kinds.setSelection(0);
        waitFor("the law firm shown again for 律师", () -> lawFirm.getVisibility() == View.VISIBLE);
        // Both clicks below upload the two pictures, even the one refused for the missing case
        // experience, hence four new files.
        int uploaded = backend.files.size();
        click(screen, R.id.Next);
        waitForToast("办案经验必须填写!");
        type(screen, R.id.BAJY, "十年");
        type(screen, R.id.LSSWS, "中正律师事务所");
        click(screen, R.id.Next);
        waitForToast("已经提交申请,待后台审核!");
        assertEquals("each try uploads the two pictures once", uploaded + 4, backend.files.size());

        Map<String, String> application = backend.professionals.get("13900000003");
        // Spinner index 0 is stored as type "3", with the office and a pending status.
        assertEquals("3", application.get("type"));
        assertEquals("中正律师事务所", application.get("office"));
        assertEquals("pending", application.get("status"));
        assertArrayEquals(PICTURE, fetch(application.get("avatarUrl")));
        assertArrayEquals(new byte[]{1, 2, 3}, fetch(application.get("credentials")));

        // A second application from the same mobile is refused.
        ProfessionalActivity again = professional(main);
        type(again, R.id.BAJY, "十年");
        type(again, R.id.LSSWS, "中正律师事务所");
        click(again, R.id.Next);
        waitForToast("您已经认证成为专业人员!");
    }

    @Test
    public void appliesAsAnAccountantOfTheChosenKind() throws Exception {
        MainActivity main = me("13900000004", "李四", "1");
        tab(main, "我的").findViewById(R.id.wdkc).performClick();
        // The screen is built with a controller from the started intent, so it can be recreated
        // below.
        ActivityController<ProfessionalActivity> turned = Robolectric.buildActivity(ProfessionalActivity.class, startedActivity(main)).setup();
        ((Spinner) turned.get().findViewById(R.id.spinner)).setSelection(1);
        waitFor("the accountant row", () -> turned.get().findViewById(R.id.LinKJtype).getVisibility() == View.VISIBLE);
        click(turned.get(), R.id.LinKJtype);
        waitFor("the kinds", () -> ShadowDialog.getLatestDialog() != null);
        Dialog before = ShadowDialog.getLatestDialog();
        // recreate stands in for a rotation. The wait needs a different latest dialog, so the
        // grade list must be shown again by the new screen.
        ProfessionalActivity screen = turned.recreate().get();
        waitFor("the kinds shown again after the turn", () -> ShadowDialog.getLatestDialog() != before);
        filled(screen);
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Item 3 of the list is "中级会计". It is shown on the form and stored as cardid, with type
        // "1".
        shadowOf(kinds).performItemClick(3);
        assertEquals("中级会计", ((TextView) screen.findViewById(R.id.KJtype)).getText().toString());
        click(screen, R.id.Next);
        waitForToast("已经提交申请,待后台审核!");
        Map<String, String> application = backend.professionals.get("13900000004");
        assertEquals("1", application.get("type"));
        assertEquals("中级会计", application.get("cardid"));
    }

    @Test
    public void asksForLeave() throws Exception {
        LeaveAvtivity leave = from(me("13900000005", "李四", "1"), R.id.wdtw, LeaveAvtivity.class);
        click(leave, R.id.starttime);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 0 is January.
        date.updateDate(2026, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked value is written to the field by posted work, so the looper is run before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        click(leave, R.id.timestart);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(leave, R.id.stoptime, "2026-01-06");
        type(leave, R.id.timestop, "18:00");
        click(leave, R.id.TJSH);
        waitForToast("请假原因不能为空!");
        type(leave, R.id.Leave, "看病");
        click(leave, R.id.TJSH);
        waitForToast("提交成功");
        Map<String, String> stored = backend.leaves.get(0);
        // The date and time pickers are joined with a space, and minute 5 is padded to "05".
        assertEquals("2026-01-05 09:05", stored.get("redidate"));
        assertEquals("2026-01-06 18:00", stored.get("overdate"));
        assertEquals("看病", stored.get("leaves"));
    }

    @Test
    public void reportsWork() throws Exception {
        WorkActivity work = from(me("13900000006", "李四", "1"), R.id.qianbao, WorkActivity.class);
        // The name field is filled in with the logged-in mobile.
        assertEquals("13900000006", ((TextView) work.findViewById(R.id.name)).getText().toString());
        type(work, R.id.content, "完成三份合同");
        click(work, R.id.submit);
        waitForToast("提交成功");
        assertEquals("完成三份合同", backend.reports.get(0).get("tests"));
    }

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row has two values, so the caller's projection must have exactly two
            // columns or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"赵六", "139 0000 0008"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addsASubAccountFoundByNumberOrContact() throws Exception {
        // Registering under the contacts authority makes queries on the system contacts URIs reach
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        signUp("13900000008", "赵六", "1");
        signUp("13900000009", "钱七", "0");
        AddUserActivity add = from(me("13900000007", "李四", "0"), R.id.dz, AddUserActivity.class);
        RecyclerView contacts = add.findViewById(R.id.RecyID);
        // One contact row is expected, from the provider.
        waitFor("the contacts", () -> contacts.getAdapter().getItemCount() == 1);

        type(add, R.id.user, "13900000099");
        click(add, R.id.search);
        // A number that is not signed up gives a toast.
        waitForToast("查无此账号!");

        // Tapping the contact looks up its number and shows its card. Account type "1" is shown as
        // a personal account.
        row(contacts, 0).performClick();
        waitFor("the card", () -> add.findViewById(R.id.linear).getVisibility() == View.VISIBLE);
        assertEquals("赵六", ((TextView) add.findViewById(R.id.name)).getText().toString());
        assertEquals("个人账号", ((TextView) add.findViewById(R.id.Texttype)).getText().toString());
        click(add, R.id.add);
        waitForToast("添加成功");

        type(add, R.id.user, "13900000009");
        click(add, R.id.search);
        waitFor("the card", () -> "钱七".contentEquals(((TextView) add.findViewById(R.id.name)).getText()));
        click(add, R.id.add);
        waitForToast("添加成功");
        // The account added from contacts is stored with type "2" and the one found by number with
        // type "1".
        assertEquals("2", backend.relations.get(0).get("type"));
        assertEquals("13900000008", backend.relations.get(0).get("phone"));
        assertEquals("1", backend.relations.get(1).get("type"));
    }

    @Test
    public void memberScreenStaysUnpaidAndInvitationIsAnswered() throws Exception {
        signUp("13900000011", "邀请人", "1");
        MainActivity main = me("13900000010", "李四", "1");
        MemberActivity member = from(main, R.id.sjhy, MemberActivity.class);
        View screen = member.getWindow().getDecorView();
        waitForText(screen, R.id.Member_price, "会员价格: ￥199");
        assertEquals("您还不是会员", text(screen, R.id.Member_state));
        // The flag stays false while no membership is paid.
        assertFalse(SharedPreUtil.MEMBER);
        click(member, R.id.Member_buy);
        Map<String, String> order = confirmPay("确认支付199元");
        assertEquals("199", order.get("amount"));
        assertEquals("no", order.get("paid"));
        // The backend's membership query must still answer "no" after an unpaid order.
        assertEquals("no", new JSONObject(fetchText("http://203.0.113.10:8081/user/whether?mobile=13900000010")).getString("errmsg"));

        InvitationActivity invitation = from(main, R.id.LinYQM, InvitationActivity.class);
        // The invitation code is the inviter's mobile, which is stored as invitedBy.
        type(invitation, R.id.Invitation_code, "13900000011");
        click(invitation, R.id.Invitation_send);
        waitForText(invitation.getWindow().getDecorView(), R.id.Invitation_answer, "邀请成功");
        assertEquals("13900000011", backend.users.get("13900000010").invitedBy);
    }

    @Test
    public void logsOut() throws Exception {
        MainActivity main = me("13900000012", "李四", "1");
        tab(main, "我的").findViewById(R.id.tczh).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The defaults are true and a non-null value, so these checks pass only if isLogin was
        // saved as false and loginData was removed.
        assertFalse((Boolean) SharedPreUtil.getParam(main, "isLogin", true));
        assertNull(SharedPreUtil.getParam(main, "loginData", null));
        // Logout shuts down the main screen's timer.
        assertTrue(MainActivity.executorService.isShutdown());
        assertTrue(main.isFinishing());
        next(main, Loggin.class);

        // After logout a new login screen stays open and starts nothing, so it does not forward to
        // the main screen.
        Loggin again = open(Loggin.class, new Intent());
        assertFalse(again.isFinishing());
        assertNull(startedActivity(again));
    }
}
