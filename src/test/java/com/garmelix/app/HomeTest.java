/*
 * Robolectric tests of the home tab, the goods tab, search, the details screen, the WeChat pay
 * answer and contract purchase. Data is set up through the Screens helpers signUp and sell, and
 * through upload, which sends bytes through the app's own UploadPicture and reads the URL from the
 * JSON reply. Each test then clicks through the screens and waits on view state or on records in
 * backend. shop signs up a seller and the client and logs the client in. weChatAnswers sends a
 * PayResp the way the WeChat SDK delivers one, then opens the WXPayEntryActivity it starts.
 */
package com.garmelix.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.ContractActivity;
import com.garmelix.app.Activity.FragMentONE.SearchDetailsActivity;
import com.garmelix.app.Activity.FragMentONE.SearchViewActivity;
import com.garmelix.app.Activity.MainActivity;
import com.garmelix.app.Activity.Personal.PersonalHomeActivity;
import com.garmelix.app.Activity.Personal.ZYZXHomeActivity;
import com.garmelix.app.Moudle.Picture.UploadPicture;
import com.garmelix.app.view.custom.Image.TouchImageView;
import com.garmelix.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Screens {
    /**
     * The seller is always signed up with account type "0"; the client's type is chosen per test.
     */
    private static final String SELLER = "13500000001", ME = "13500000002";
    /**
     * Flag 0 is Base64.DEFAULT. The bytes serve as an uploaded or picked picture and are compared
     * after fetching.
     */
    private static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

    /** Uploads a file through the app's own uploader and gives the URL the stand-in serves it at. */
    private static String upload(String url, byte[] bytes, String suffix) throws Exception {
        // The suffix gives the temp file the extension the upload is meant to carry. The file's
        // path is what uploadLogFile takes.
        File file = File.createTempFile("upload", suffix);
        Files.write(file.toPath(), bytes);
        // The reply must be JSON holding data.url; otherwise JSONObject throws and the test fails
        // here.
        return new JSONObject(UploadPicture.uploadLogFile(url, file.getPath())).getJSONObject("data").getString("url");
    }

    private MainActivity shop(String accountype) throws Exception {
        signUp(SELLER, "卖家", "0");
        signUp(ME, "我", accountype);
        return logIn(ME);
    }

    private static String started(Activity from) {
        Intent intent = startedActivity(from);
        // This returns null when nothing was started, so callers can assert that a click led
        // nowhere.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The repeating tasks on the main screen's timer that are not cancelled. */
    private static long livePolls() {
        // The cast holds only while executorService is a ScheduledThreadPoolExecutor. Its queue
        // holds the scheduled futures, and cancelled ones are left out of the count.
        return ((ScheduledThreadPoolExecutor) MainActivity.executorService).getQueue().stream()
                .filter(poll -> !((Future<?>) poll).isCancelled()).count();
    }

    @Test
    public void homeShowsTheBannerAndVideoAndOpensItsShortcuts() throws Exception {
        signUp(SELLER, "卖家", "0");
        // Pictures and videos are uploaded to different hosts and paths.
        String picture = upload("http://203.0.113.10:8081/storage/upload", PICTURE, ".png");
        String goods = sell(SELLER, "合同审查服务", "99", "法律服务", picture);
        String video = upload("http://203.0.113.1:8081/video/update", new byte[]{0, 0, 0, 24}, ".mp4");
        signUp(ME, "我", "0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                waitForStarted(login(ME, "secret"), MainActivity.class)).setup();
        MainActivity main = controller.get();
        View home = tab(main, "首页");
        VideoView videoView = home.findViewById(R.id.videoView);
        // The video URI is set once the home data loads, so the test waits until it equals the
        // uploaded URL.
        waitFor("the home video", () -> video.equals(shadowOf(videoView).getVideoURIString()));

        View banner = ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        waitForPicture(banner);
        // away and back: no second unread poll runs, and the banner opens its goods before the reload ends
        long polls = livePolls();
        // A full stop-and-restart cycle. The count must match, so coming back may not schedule
        // another unread poll.
        controller.pause().stop().restart().start().resume();
        assertEquals(polls, livePolls());
        // The click comes straight after resume, while the reload is still running.
        banner.performClick();
        Intent details = startedActivity(main);
        assertEquals(SearchDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(goods, details.getStringExtra("id"));

        home.findViewById(R.id.image1).performClick();
        assertEquals(PersonalHomeActivity.class.getName(), started(main));
        home.findViewById(R.id.image2).performClick();
        // For this account the second shortcut refuses with a toast instead of opening a screen.
        waitForToast("您不是个人账号!");
        home.findViewById(R.id.image3).performClick();
        assertEquals(ZYZXHomeActivity.class.getName(), started(main));
        home.findViewById(R.id.image4).performClick();
        assertEquals(ContractActivity.class.getName(), started(main));
    }

    @Test
    public void oldHomeListsGoodsThenVideosAndOpensATile() throws Exception {
        // The client here has account type "1".
        MainActivity main = shop("1");
        // no videos on sale yet: the screen says so two seconds on, without stopping meanwhile
        View old = tab(main, "商品");
        old.findViewById(R.id.vodeo).performClick();
        runWithoutStops(1500);
        // Nothing is expected before the looper clock moves two seconds past the click.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitForToast("暂无数据,待用户上传!");
        String goods = sell(SELLER, "商务女装", "500", "高级商务女装", "http://203.0.113.10:8081/files/a.png");
        // Goods in category "视频" are videos; they stay out of the goods grid and show under the
        // video button.
        sell(SELLER, "宣传片", "10", "视频", "http://203.0.113.10:8081/files/b.mp4");
        // Switching to another tab and back makes the goods tab load again.
        tab(main, "首页");
        tab(main, "商品");
        RecyclerView grid = old.findViewById(R.id.Home_RecyView);
        waitForRows(grid, 1);
        assertEquals("商务女装", text(row(grid, 0), R.id.Home_SP_Name));
        row(grid, 0).findViewById(R.id.Home_SPTP_DJ).performClick();
        Intent details = startedActivity(main);
        assertEquals(goods, details.getStringExtra("id"));
        sell(SELLER, "商务男装", "600", "高级商务男装", "http://203.0.113.10:8081/files/c.png");
        tab(main, "首页");
        tab(main, "商品");
        // After the third sale the grid must hold just the two non-video goods, each once, with
        // the later one first.
        waitFor("each goods once", () -> grid.getAdapter().getItemCount() == 2 && "商务男装".equals(text(row(grid, 0), R.id.Home_SP_Name)));

        // The video button switches the same grid to video goods only, so one tile with its video
        // mark.
        old.findViewById(R.id.vodeo).performClick();
        waitFor("the video tile", () -> grid.getAdapter().getItemCount() == 1 && "宣传片".equals(text(row(grid, 0), R.id.Home_SP_Name)));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.SP_video).getVisibility());
        row(grid, 0).findViewById(R.id.Home_SPTP_DJ).performClick();
        // A video tile opens details with type "VIDEO" so the details screen plays it.
        assertEquals("VIDEO", startedActivity(main).getStringExtra("type"));
    }

    private static SearchViewActivity search(MainActivity main, String words) {
        EditText box = tab(main, "首页").findViewById(R.id.search_et_input);
        box.setText(words);
        // The send action starts the search; next returns the SearchViewActivity that main
        // started.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        return next(main, SearchViewActivity.class);
    }

    @Test
    public void searchListsGoodsAndContractsByNameAndSaysWhenNothingMatches() throws Exception {
        MainActivity main = shop("1");
        String goods = sell(SELLER, "买卖合同审查", "99", "合同审查", "http://203.0.113.10:8081/files/a.png");
        SearchViewActivity results = search(main, "买卖合同");
        RecyclerView list = results.findViewById(R.id.SearchId);
        // Two rows are expected. Row 0 is the matching contract name and row 1 the goods.
        waitForRows(list, 2);
        assertEquals("买卖合同", text(row(list, 0), R.id.Name));
        row(list, 1).performClick();
        Intent details = startedActivity(results);
        assertEquals(goods, details.getStringExtra("id"));
        // Goods found by search open with type "1".
        assertEquals("1", details.getStringExtra("type"));

        SearchViewActivity none = search(main, "没有的东西");
        // A search with no match shows the TextNR empty message.
        waitFor("the empty text", () -> none.findViewById(R.id.TextNR).getVisibility() == View.VISIBLE);
    }

    private static SearchDetailsActivity details(String id, String type) {
        return open(SearchDetailsActivity.class, new Intent().putExtra("id", id).putExtra("type", type));
    }

    @Test
    public void detailsShowPicturesToZoomAndVideoFullScreen() throws Exception {
        shop("1");
        String picture = upload("http://203.0.113.10:8081/storage/upload", PICTURE, ".png");
        // Pictures are a comma-separated list. The first is the uploaded file, so it is the one
        // shown and waited for.
        String goods = sell(SELLER, "商务妆容", "80", "商务妆容", picture + ",http://203.0.113.10:8081/files/b.png");
        ActivityController<SearchDetailsActivity> controller = Robolectric.buildActivity(SearchDetailsActivity.class,
                new Intent().putExtra("id", goods).putExtra("type", "1")).setup();
        SearchDetailsActivity screen = controller.get();
        View page = screen.getWindow().getDecorView();
        // The title is the goods name followed by "详情", and the price is written as "价格:80元".
        waitFor("the details", () -> "商务妆容详情".equals(text(page, R.id.name)));
        assertEquals("价格:80元", text(page, R.id.Price));
        assertEquals("商品分类:商务妆容", text(page, R.id.Type));
        assertEquals("商务妆容的介绍", text(page, R.id.Desc));
        View shown = ((ViewGroup) screen.findViewById(R.id.PicUrl)).getChildAt(0);
        waitForPicture(shown);
        controller.pause().resume(); // the user leaves for a moment and comes back
        shown.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // Clicking a picture opens a dialog holding a zoomable TouchImageView with the same
        // picture.
        assertTrue(zoom.findViewById(R.id.my_image) instanceof TouchImageView);
        waitForPicture(zoom.findViewById(R.id.my_image));
        zoom.findViewById(R.id.my_image).performClick();
        // Tapping the zoomed picture closes the dialog.
        assertTrue(!zoom.isShowing());

        String video = sell(SELLER, "介绍视频", "10", "视频", "http://203.0.113.10:8081/files/c.mp4");
        // Type "VIDEO" turns the details screen into a player for the goods' file.
        SearchDetailsActivity player = details(video, "VIDEO");
        VideoView videoView = player.findViewById(R.id.media_video);
        waitFor("the video", () -> "http://203.0.113.10:8081/files/c.mp4".equals(shadowOf(videoView).getVideoURIString()));
        // The fullscreen button hides TESt; pressing it again shows it.
        click(player, R.id.media_fullscreen);
        assertEquals(View.GONE, player.findViewById(R.id.TESt).getVisibility());
        click(player, R.id.media_fullscreen);
        assertEquals(View.VISIBLE, player.findViewById(R.id.TESt).getVisibility());
    }

    /** WeChat's part: it answers the pay request by starting the app's WXPayEntryActivity. */
    private static WXPayEntryActivity weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // The error code is all the app's entry screen gets from WeChat. -2 is the SDK's
        // user-cancel code.
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.garmelix.app";
        // The SDK starts the activity named here, in the named package.
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        // toBundle writes the response fields into the bundle the SDK sends.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The wrapper reports WeChat's package name, so the message looks to the app as if it came
        // from WeChat.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);
        // send only starts an activity, so the intent is taken from the application's started list
        // and opened here.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return open(WXPayEntryActivity.class, answer);
    }

    @Test
    public void buyingAsksWeChatForAnUnpaidOrderAndReportsItsAnswer() throws Exception {
        shop("1");
        String goods = sell(SELLER, "法律顾问服务", "120", "法律顾问", "http://203.0.113.10:8081/files/a.png");
        SearchDetailsActivity screen = details(goods, "1");
        waitFor("the details", () -> "价格:120元".equals(text(screen.getWindow().getDecorView(), R.id.Price)));
        click(screen, R.id.Purchase);
        // confirmPay, from Screens, answers the payment dialog and returns the order that was
        // created.
        Map<String, String> order = confirmPay("确认支付120元");
        assertEquals(goods, order.get("goodid"));
        assertEquals("120", order.get("amount"));
        assertEquals("no", order.get("paid"));

        WXPayEntryActivity answer = weChatAnswers(-2);
        // The entry screen reports the cancelled payment to the backend as "2", then finishes.
        waitFor("the report", () -> backend.payReports.contains("2"));
        assertTrue(answer.isFinishing());
        // A cancelled payment leaves the order unpaid.
        assertEquals("no", order.get("paid"));
    }

    @Test
    public void contractsAskForAnEmailBeforeThePayStep() throws Exception {
        MainActivity main = shop("1");
        tab(main, "首页").findViewById(R.id.image4).performClick();
        ContractActivity contracts = next(main, ContractActivity.class);
        // The contract screen's tab layout and pager are picked by id; the list is read from the
        // "劳动合同" page.
        RecyclerView list = tab(contracts, R.id.tab_layout, R.id.view_pager, "劳动合同").findViewById(R.id.HT_RecyView);
        waitForRows(list, 3);
        assertEquals("劳动合同", text(row(list, 0), R.id.HT_Name));
        row(list, 0).findViewById(R.id.HT_Adapter_QB).performClick();
        // The buy button on a contract row opens the details screen for it.
        SearchDetailsActivity screen = next(contracts, SearchDetailsActivity.class);
        waitFor("the details", () -> "劳动合同详情".equals(text(screen.getWindow().getDecorView(), R.id.name)));

        click(screen, R.id.Purchase);
        Dialog email = ShadowDialog.getLatestDialog();
        email.findViewById(R.id.ZF).performClick();
        // An empty email is refused with a toast and nothing is sent to the backend.
        waitForToast("请正确填写邮箱!");
        assertTrue(backend.recipients.isEmpty());
        ((EditText) email.findViewById(R.id.EditIphone)).setText("me@example.com");
        email.findViewById(R.id.ZF).performClick();
        // A valid email is recorded, and only then does the pay step appear as an AlertDialog.
        waitFor("the pay step", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("me@example.com", backend.recipients.get(0).get("email"));
        // A contract order is stored with kind "23" and costs 50.
        assertEquals("23", confirmPay("确认支付50元").get("kind"));
    }
}
