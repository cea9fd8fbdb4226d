/*
 * Drives the app's buying screens end to end against a stub server, whose shared db() tables
 * (cart, goods, orders, users) tests seed or edit before acting and read back afterwards. Small
 * helpers start a goods detail, lay out cart rows so their children exist, tick boxes, pick an
 * address and pay by cash. Assertions then compare screen text with totals computed from the same
 * tables. Orders a test places are told apart from seed orders by newOrders, which keeps ids above
 * 8. The Alipay and WeChat stubs take their payment outcomes from static fields, so a test that
 * changes them puts them back.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.brivotro.comment.HomeAty;
import com.brivotro.me.MeAddressAty;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.MeAddressData;
import com.brivotro.model.ShoppingCarListData;
import com.brivotro.shop.BalanceAccountsAty;
import com.brivotro.shop.BuyGoodsCarAty;
import com.brivotro.shop.CarAccountsAty;
import com.brivotro.shop.GoodsDetailAty;
import com.brivotro.stub.StubServer;
import com.brivotro.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CartTest extends AppTestBase {

    /**
     * Starts a goods detail with a fresh GroomGoodsData carrying only the id, through the base
     * class's startWith.
     */
    private static GoodsDetailAty goods(int id) {
        GroomGoodsData g = new GroomGoodsData();
        g.id = id;
        return startWith(GoodsDetailAty.class, g);
    }

    /** The list's row of position i, laid out as shown. */
    private static View row(Activity aty, int i) {
        ListView lv = (ListView) aty.findViewById(R.id.car_goods_lv);
        // A list creates child views only once it is laid out; measuring at an exact 1080 width
        // with unspecified height makes it tall enough for every row, so getChildAt(i) reaches
        // rows a normal screen would not show, such as row 20 of a 21-row cart.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        lv.layout(0, 0, 1080, lv.getMeasuredHeight());
        return lv.getChildAt(i);
    }

    /**
     * Clicks view id inside row row, then lets pending work finish so that the list state and any
     * server call are done before the test asserts.
     */
    private static void tap(Activity aty, int row, int id) {
        row(aty, row).findViewById(id).performClick();
        settle();
    }

    /** Picks address {@code id} in the address list a checkout opened. */
    private static void pickAddress(Activity checkout, int id) {
        // Opens the address list from the checkout, clicks the row whose id matches, and asserts
        // the list is finishing, which shows the pick returned to the checkout; if no row matches,
        // nothing is clicked and the assertion fails.
        click(checkout, R.id.shop_balance_mllayout);
        MeAddressAty list = next(checkout, MeAddressAty.class);
        ListView lv = (ListView) list.findViewById(R.id.me_address_list_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((MeAddressData) lv.getAdapter().getItem(i)).id == id) {
                lv.performItemClick(null, i, i);
            }
        }
        settle();
        assertTrue(list.isFinishing());
    }

    private static List<JsonObject> newOrders() {
        List<JsonObject> l = new ArrayList<>();
        // Keeps orders whose id exceeds 8, in table order, so index 0 is the first order a test
        // placed and index 1 the second.
        for (JsonObject o : StubServer.db().orders) if (o.get("id").getAsInt() > 8) l.add(o);
        return l;
    }

    private static JsonObject user1() {
        // The first users row, the account logged in with 13800000001; tests read and set its
        // money, red and checkStatus fields directly.
        return StubServer.db().users.get(0);
    }

    private static int cartRows() {
        return StubServer.db().cart.size();
    }

    /** What the server's cart comes to, as a screen shows a total. */
    private static String cartTotal() {
        // Joins each cart row to its goods by id and sums price times number; for example, a row
        // of 2 units at 118 plus a row of 1 at 45 gives 281, formatted as "281.00" to match the
        // screen's two decimals. A row with no matching goods adds nothing.
        double sum = 0;
        for (JsonObject r : StubServer.db().cart) {
            for (JsonObject g : StubServer.db().goods) {
                if (g.get("id").equals(r.get("goodsId"))) sum += g.get("price").getAsDouble() * r.get("number").getAsInt();
            }
        }
        return String.format("%1$.2f", sum);
    }

    /** Fills the seed cart's two rows up to 21, one page and a row. */
    private static void addRows() {
        // Ids 3 to 21 add 19 rows, each holding one unit of goods id+1 (4 to 22) in depot 1, so
        // with the seed's two rows the cart holds 21 against a first page of 20.
        for (int id = 3; id <= 21; id++) {
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("depotId", 1);
            r.addProperty("goodsId", id + 1);
            r.addProperty("number", 1);
            StubServer.db().cart.add(r);
        }
    }

    private static List<Integer> shownIds(ListView lv) {
        List<Integer> ids = new ArrayList<>();
        // Reads ids from the adapter rather than from views, so rows that are not laid out count
        // too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) ids.add(((ShoppingCarListData) lv.getAdapter().getItem(i)).id);
        return ids;
    }

    /** Checks out what the cart tab has checked, paying cash on delivery. */
    private static void payCash(HomeAty home) {
        // The pay button checks out the checked rows into a CarAccountsAty; choosing goods_ll_pay,
        // submitting and confirming then places the order.
        click(home, R.id.buy_goods_pay_btn);
        CarAccountsAty cash = next(home, CarAccountsAty.class);
        click(cash, R.id.goods_ll_pay);
        click(cash, R.id.accounts_ib_pay);
        ok();
    }

    /**
     * The detail's money_btn goes straight to a BalanceAccountsAty for that one goods, bypassing
     * the cart.
     */
    private BalanceAccountsAty buyNow(int goodsId) {
        GoodsDetailAty detail = goods(goodsId);
        click(detail, R.id.money_btn);
        return next(detail, BalanceAccountsAty.class);
    }

    @Test
    public void buyNowWithBalancePaysToThePickedAddress() {
        home("13800000001", "123456");
        BalanceAccountsAty aty = buyNow(3);
        assertTrue(text(aty, R.id.accounts_tv_total).contains("113.00"));
        pickAddress(aty, 1);
        assertTrue(text(aty, R.id.accounts_tv_address).contains("建国路88号"));

        click(aty, R.id.balance_ll);
        click(aty, R.id.accounts_ib_pay);
        ok();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());
        JsonObject o = newOrders().get(0);
        assertEquals(3, o.get("goodsId").getAsInt());
        assertEquals("待发货", o.get("orderState").getAsString());
        assertEquals(1, o.getAsJsonObject("address").get("id").getAsInt());
        // 887 is the balance after the 113.00 total is taken; the red-packet test below expects
        // 882 after a 118.00 total, and both figures give 1000 once the total is added back.
        assertEquals(887.0, user1().get("money").getAsDouble(), 0.001);
    }

    @Test
    public void buyNowShowsAShortBalanceAndAlipayLeavesTheOrderWaiting() {
        home("13800000001", "123456");
        // A balance of 50 is below the 113.00 total, so the balance payment is refused and no
        // order is written.
        user1().addProperty("money", 50.0);
        BalanceAccountsAty aty = buyNow(3);
        click(aty, R.id.pay_cb_there);
        click(aty, R.id.accounts_ib_pay);
        ok();
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(newOrders().isEmpty());

        // With PayTask.nextResultStatus at the value this class restores in its finally, the
        // Alipay stub reports failure, yet the order is written, awaiting payment and with Alipay
        // as its pay type.
        click(aty, R.id.apay_ll);
        click(aty, R.id.accounts_ib_pay);
        ok();
        awaitToast("支付失败!");
        assertEquals("待付款", newOrders().get(0).get("orderState").getAsString());
        assertEquals("支付宝支付", newOrders().get(0).get("payType").getAsString());
    }

    @Test
    public void paidAlipayAndWeChatConfirmTheOrder() {
        home("13800000001", "123456");
        try {
            // "9000" and an error code of 0 make the two stubs report success; the finally
            // restores "6001" and -2 because these static fields outlive the test, and the other
            // tests expect failed payments.
            PayTask.nextResultStatus = "9000";
            BalanceAccountsAty aty = buyNow(3);
            click(aty, R.id.apay_ll);
            click(aty, R.id.accounts_ib_pay);
            ok();
            awaitToast("付款成功");
            assertEquals("待发货", newOrders().get(0).get("orderState").getAsString());

            WXAPIFactory.nextErrCode = 0;
            aty = buyNow(4);
            click(aty, R.id.weixin_ll);
            click(aty, R.id.accounts_ib_pay);
            ok();
            // The WeChat outcome comes back on a WXPayEntryActivity, whose text rather than a
            // toast carries it; this payment's order is the second new one.
            assertEquals("支付成功", text(next(aty, WXPayEntryActivity.class), R.id.weixin_tv_pay));
            assertEquals("微信支付", newOrders().get(1).get("payType").getAsString());
            assertEquals("待发货", newOrders().get(1).get("orderState").getAsString());
        } finally {
            PayTask.nextResultStatus = "6001";
            WXAPIFactory.nextErrCode = -2;
        }
    }

    @Test
    public void cartTabChecksSelectsAllChangesQuantitiesAndDeletes() {
        HomeAty home = home("13800000001", "123456");
        tab(home, 3);
        // Ticking both seed rows totals 281.00, and a select-all when both are already ticked must
        // leave the total unchanged.
        tap(home, 0, R.id.pay_cb_item);
        tap(home, 1, R.id.pay_cb_item);
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains("281.00"));
        click(home, R.id.car_all_goods_tv);
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains("281.00"));

        // Row 0 goes from 2 to 3 units on the server, and the total rises by its unit price, 399 −
        // 281 = 118; row 1 then drops from 1 unit to 0 and the total falls by 45 to 354, the two
        // prices that give 2 × 118 + 45 = 281.
        tap(home, 0, R.id.car_detail_iv_add);
        assertEquals(3, StubServer.db().cart.get(0).get("number").getAsInt());
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains("399.00"));
        tap(home, 1, R.id.car_detail_iv_sub);
        assertEquals(0, StubServer.db().cart.get(1).get("number").getAsInt());
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains("354.00"));

        // Unticking row 1 leaves only row 0 checked, so the delete removes cart id 1 and keeps id
        // 2; the survivor is unchecked and at 0 units, so the total reads 0.00.
        tap(home, 1, R.id.pay_cb_item);
        click(home, R.id.buy_goods_delete_tv);
        ok();
        assertEquals(1, cartRows());
        assertEquals(2, StubServer.db().cart.get(0).get("id").getAsInt());
        assertEquals(1, ((ListView) home.findViewById(R.id.car_goods_lv)).getAdapter().getCount());
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains("0.00"));
    }

    @Test
    public void cartCheckoutByCashAndByWeChatTakesTheRowsOut() {
        HomeAty home = home("13800000001", "123456");
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        // Switches tab directly on the host instead of through tab(), then waits for the cart
        // fragment to load.
        tabs.setCurrentTab(3);
        settle();
        // Only row 1 is checked, so the cash order carries its goods 25 and the server cart keeps
        // one row, which the list must mirror without a manual refresh.
        tap(home, 1, R.id.pay_cb_item);
        payCash(home);
        assertEquals("提交成功，请到订单查看", ShadowToast.getTextOfLatestToast());
        assertEquals("货到付款", newOrders().get(0).get("payType").getAsString());
        assertEquals(25, newOrders().get(0).get("goodsId").getAsInt());
        assertEquals(1, cartRows());
        assertEquals(1, ((ListView) home.findViewById(R.id.car_goods_lv)).getAdapter().getCount());

        tabs.setCurrentTab(4);
        settle();
        click(home, R.id.me_buy_goods_car_tv);
        BuyGoodsCarAty car = next(home, BuyGoodsCarAty.class);
        // The same cart also opens from the Me tab as its own BuyGoodsCarAty; its row 0 is the
        // surviving row, raised here from 2 units to 3.
        tap(car, 0, R.id.car_detail_iv_add);
        assertEquals(3, StubServer.db().cart.get(0).get("number").getAsInt());
        click(car, R.id.select_cb_all);
        click(car, R.id.buy_goods_pay_btn);
        CarAccountsAty wx = next(car, CarAccountsAty.class);
        pickAddress(wx, 1);
        click(wx, R.id.weixin_ll);
        click(wx, R.id.accounts_ib_pay);
        ok();
        WXPayEntryActivity result = next(wx, WXPayEntryActivity.class);
        // With the WeChat stub at its failing code, the result screen shows failure, yet the order
        // is written awaiting payment with 3 units and the picked address, and the rows still
        // leave the cart.
        assertEquals("支付失败", text(result, R.id.weixin_tv_pay));
        assertEquals(2, newOrders().size());
        JsonObject o = newOrders().get(1);
        assertEquals(3, o.get("number").getAsInt());
        assertEquals("待付款", o.get("orderState").getAsString());
        assertEquals(1, o.getAsJsonObject("address").get("id").getAsInt());
        assertEquals(0, cartRows());
        assertEquals(0, ((ListView) car.findViewById(R.id.car_goods_lv)).getAdapter().getCount());
    }

    @Test
    public void aCartOfTwoPagesSelectsAllChangesQuantitiesAndReloadsAfterACheckout() {
        addRows();
        HomeAty home = home("13800000001", "123456");
        tab(home, 3);
        ListView lv = (ListView) home.findViewById(R.id.car_goods_lv);
        // Only the first 20 of 21 rows load; the pull-up fetches the 21st before select-all, so
        // the total must equal cartTotal over every row.
        assertEquals(20, lv.getAdapter().getCount());
        pullUp(home, R.id.buy_goods_swiprLayout);
        click(home, R.id.car_all_goods_tv);
        assertEquals(21, lv.getAdapter().getCount());
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains(cartTotal()));

        // a quantity changed on the second page's row reloads the cart from its first page
        tap(home, 20, R.id.car_detail_iv_add);
        // After the reload the list may hold only the first page, so the expected total is
        // recomputed from whatever rows the adapter now holds, and the ids must contain no
        // duplicates.
        double shown = 0;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ShoppingCarListData row = (ShoppingCarListData) lv.getAdapter().getItem(i);
            shown += row.price * row.number;
        }
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains(String.format("%1$.2f", shown)));
        assertEquals(new HashSet<>(shownIds(lv)).size(), shownIds(lv).size());
        pullUp(home, R.id.buy_goods_swiprLayout);
        // A further pull-up must bring back all 21 distinct rows and the full total.
        assertEquals(21, new HashSet<>(shownIds(lv)).size());
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains(cartTotal()));

        // Tapping row 0's box unticks cart id 1 while the other 20 rows stay checked, so the cash
        // checkout leaves only id 1, both on the server and in the reloaded list.
        tap(home, 0, R.id.pay_cb_item);
        payCash(home);
        assertEquals(1, cartRows());
        assertEquals(Arrays.asList(1), shownIds(lv));
    }

    @Test
    public void theCartTabShowsItsFirstPageAgainWhenHomeComesBack() {
        addRows();
        HomeAty home = home("13800000001", "123456");
        tab(home, 3);
        pullUp(home, R.id.buy_goods_swiprLayout);
        // Pausing and resuming the home screen must drop the second page and show the first 20
        // rows again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        settle();
        assertEquals(20, ((ListView) home.findViewById(R.id.car_goods_lv)).getAdapter().getCount());
    }

    @Test
    public void selectAllThenAPullUpTotalsTheNextPageToo() {
        addRows();
        HomeAty home = home("13800000001", "123456");
        tab(home, 3);
        // Here select-all comes before the pull-up, so rows arriving with the second page must
        // join the checked total; the same must hold on BuyGoodsCarAty.
        click(home, R.id.car_all_goods_tv);
        pullUp(home, R.id.buy_goods_swiprLayout);
        assertTrue(text(home, R.id.buy_goods_tv_all_money).contains(cartTotal()));
        tab(home, 4);
        BuyGoodsCarAty car = open(home, R.id.me_buy_goods_car_tv, BuyGoodsCarAty.class);
        click(car, R.id.select_cb_all);
        pullUp(car, R.id.buy_goods_swiprLayout);
        assertTrue(text(car, R.id.buy_goods_tv_all_money).contains(cartTotal()));
    }

    @Test
    public void aRefusedOrderKeepsTheCartsChecksAndAPlacedOneLeavesTheRestUnchecked() {
        addRows();
        HomeAty home = home("13800000001", "123456");
        tab(home, 4);
        BuyGoodsCarAty car = open(home, R.id.me_buy_goods_car_tv, BuyGoodsCarAty.class);
        click(car, R.id.select_cb_all);
        String total = text(car, R.id.buy_goods_tv_all_money);
        StubServer.db().goods.get(2).addProperty("count", 1); // goods 3, of which row 1 holds 2
        // With a stock of 1 against the 2 units row 1 holds, the Alipay submit is refused with a
        // stock toast, and the checked total must survive the refusal unchanged.
        click(car, R.id.buy_goods_pay_btn);
        CarAccountsAty pay = next(car, CarAccountsAty.class);
        click(pay, R.id.apay_ll);
        click(pay, R.id.accounts_ib_pay);
        ok();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("库存不足"));
        assertEquals(total, text(car, R.id.buy_goods_tv_all_money));

        // With stock raised to 9, the cash order goes through, and the one row left over is shown
        // unchecked.
        StubServer.db().goods.get(2).addProperty("count", 9);
        click(pay, R.id.goods_ll_pay);
        click(pay, R.id.accounts_ib_pay);
        ok();
        ListView lv = (ListView) car.findViewById(R.id.car_goods_lv);
        assertEquals(1, lv.getAdapter().getCount());
        assertFalse(((ShoppingCarListData) lv.getAdapter().getItem(0)).isChecked);
    }

    @Test
    public void aShopAwaitingCertificationPaysWithoutTheRedPacketItsTotalLeavesOut() {
        HomeAty home = home("13800000001", "123456");
        // Marking the user as awaiting certification raises the buy-now total from 113.00 to
        // 118.00 and ends the balance at 882 instead of 887, so the 5 taken off in the other test
        // is not applied.
        user1().addProperty("checkStatus", "待审核");
        tab(home, 4);
        BalanceAccountsAty aty = buyNow(3);
        assertTrue(text(aty, R.id.accounts_tv_total).contains("118.00"));
        click(aty, R.id.balance_ll);
        click(aty, R.id.accounts_ib_pay);
        ok();
        assertEquals(882.0, user1().get("money").getAsDouble(), 0.001);

        tab(home, 3);
        tap(home, 0, R.id.pay_cb_item);
        payCash(home);
        // The cart's cash order, the second new one, carries no red money, and the user's red
        // stays at 80.
        assertEquals(0.0, newOrders().get(1).get("redMoney").getAsDouble(), 0.001);
        assertEquals(80.0, user1().get("red").getAsDouble(), 0.001);
    }
}
