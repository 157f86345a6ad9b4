/*
 * Robolectric tests of the legal services screen, the goods introduction and the cart tab.
 * shopper() registers a seller and the buyer, puts two goods on sale and logs the buyer in; the
 * ids it keeps in goods let a test fill the cart directly over HTTP. From the main screen the
 * services screen shows one tab per goods type, a row opens the introduction, and that screen adds
 * to the cart that the main screen's cart tab totals.
 */
package com.garmelix.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Activity.FragMentONE.SPJSActivity;
import com.garmelix.app.Activity.FragMentONE.SWServerActivity;
import com.garmelix.app.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends Screens {
    /**
     * The seller registers with account type "0", the buyer with "1".
     */
    private static final String SELLER = "13600000001", ME = "13600000002";
    /** The cart is kept under the number that is logged in. */
    private static final String CART = ME;

    /**
     * A picture URL to satisfy sell(); no test here checks pictures.
     */
    private static final String NO_PICTURE = "http://203.0.113.10:8081/files/none.png";
    /**
     * Ids of the contract review goods (99) and the meeting goods (300), in that order; set only
     * by shopper().
     */
    private String[] goods;

    private MainActivity shopper() throws Exception {
        signUp(SELLER, "卖家", "0");
        signUp(ME, "我", "1");
        // sell() gives each id by searching for its name, so the names must be unique.
        goods = new String[]{sell(SELLER, "审合同", "99", "合同审查", NO_PICTURE), sell(SELLER, "会见", "300", "刑事会见", NO_PICTURE)};
        return logIn(ME);
    }

    /** Opens the legal services from the main screen and shows a category's tab. */
    private static RecyclerView legalServices(MainActivity main, String category) {
        // The services entry is found by position: the first child of the first view beside the
        // pager, so a layout change there breaks this step.
        ViewGroup services = (ViewGroup) ((ViewGroup) main.findViewById(R.id.Main_viewpager).getParent()).getChildAt(0);
        services.getChildAt(0).performClick();
        SWServerActivity screen = next(main, SWServerActivity.class);
        assertEquals("法律服务", text(screen.getWindow().getDecorView(), R.id.Title));
        // Each category tab's fragment holds its own ReView_345 list.
        return tab(screen, R.id.SW_tab, R.id.SW_viewpager, category).findViewById(R.id.ReView_345);
    }

    @Test
    public void eachServiceTabListsItsGoodsAndCallsTheService() throws Exception {
        MainActivity main = shopper();
        // The trailing space is part of the tab title; tab() compares the full text, so it cannot
        // be dropped.
        RecyclerView goods = legalServices(main, "刑事会见 ");
        waitForRows(goods, 1);
        assertEquals("会见", text(row(goods, 0), R.id.SW_Name));

        SWServerActivity screen = (SWServerActivity) goods.getContext();
        // Switching tabs gives another fragment, hence another list to wait on.
        goods = tab(screen, R.id.SW_tab, R.id.SW_viewpager, "合同审查").findViewById(R.id.ReView_345);
        waitForRows(goods, 1);
        View row = row(goods, 0);
        assertEquals("审合同", text(row, R.id.SW_Name));
        assertEquals("￥99/件", text(row, R.id.SW_Price));
        row.findViewById(R.id.LXKF).performClick();
        // startedActivity only reads the dial intent; nothing is opened.
        Intent dial = startedActivity(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void goodsIntroductionAddsToTheCartOnce() throws Exception {
        MainActivity main = shopper();
        RecyclerView goods = legalServices(main, "合同审查");
        waitForRows(goods, 1);
        SWServerActivity screen = (SWServerActivity) goods.getContext();
        row(goods, 0).findViewById(R.id.LineDJ).performClick();
        SPJSActivity intro = next(screen, SPJSActivity.class);
        // The introduction shows the price without the "/件" of the list row.
        assertEquals("￥99", text(intro.getWindow().getDecorView(), R.id.JS_XJ));
        assertEquals("审合同的介绍", text(intro.getWindow().getDecorView(), R.id.JS_JJ));

        click(intro, R.id.GWC);
        waitForToast("加入成功");
        // Waits until the backend's cart holds the line, so the second click meets it there.
        waitFor("the cart line", () -> fetchText("http://203.0.113.10:8081/cart/index?mobile=" + CART).contains("审合同"));
        // A second add of the same goods is refused with a toast rather than made into a second
        // line.
        click(intro, R.id.GWC);
        waitForToast("已经在购物车中等您啦!");

        // a cart that cannot be reached says so, and lets the user try again
        SPJSActivity again = open(SPJSActivity.class, intro.getIntent());
        // Requests now fail, so adding to the cart cannot succeed.
        backend.stop();
        click(again, R.id.GWC);
        waitForToast("加入失败");
        // The failure repeats on a second click; waitForToast reset the toasts, so the same text
        // counts again.
        click(again, R.id.GWC);
        waitForToast("加入失败");
    }

    @Test
    public void cartTotalsWhatIsSelectedAndDeletesIt() throws Exception {
        MainActivity main = shopper();
        // Line one is 1 of goods[0] (99), line two 2 of goods[1] (300).
        fetch("http://203.0.113.10:8081/cart/add?mobile=" + CART + "&number=1&goodsId=" + goods[0]);
        fetch("http://203.0.113.10:8081/cart/add?mobile=" + CART + "&number=2&goodsId=" + goods[1]);
        View cart = tab(main, "购物车");
        RecyclerView lines = cart.findViewById(R.id.Rey_shopping_car);
        waitForRows(lines, 2);

        row(lines, 0).findViewById(R.id.iv_select).performClick();
        assertEquals("¥99.00", text(cart, R.id.tv_total_price));
        // Adding makes line one 2 × 99 = 198.00; subtracting returns it to 99.00.
        row(lines, 0).findViewById(R.id.iv_edit_add).performClick();
        assertEquals("¥198.00", text(cart, R.id.tv_total_price));
        waitFor("the new number", () -> "2".equals(text(row(lines, 0), R.id.GWC_Number)));
        row(lines, 0).findViewById(R.id.iv_edit_subtract).performClick();
        assertEquals("¥99.00", text(cart, R.id.tv_total_price));

        // Selecting all gives 1 × 99 + 2 × 300 = 699.00.
        cart.findViewById(R.id.all_chekbox).performClick();
        assertEquals("¥699.00", text(cart, R.id.tv_total_price));
        waitFor("every line selected", () -> ((CheckBox) row(lines, 1).findViewById(R.id.iv_select)).isChecked());
        // Deleting the selected lines also empties the backend's cart, checked below.
        cart.findViewById(R.id.tv_delete).performClick();
        waitForRows(lines, 0);
        assertEquals("{\"errmsg\":\"success\",\"newslist\":{\"cartList\":[]}}",
                fetchText("http://203.0.113.10:8081/cart/index?mobile=" + CART));
    }
}
