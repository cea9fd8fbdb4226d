/*
 * Drives the order lists, order detail, logistics and wallet screens reached from the me tab, and
 * checks them against what StubServer.db() holds. The helpers read each list through its adapter
 * instead of its row views, find rows by order kid, and look orders up on the server so that a row
 * action can be checked on both sides. Tests that need more than one page add order copies before
 * the first screen opens. Two tests hold the StubServer class lock while building screens, so
 * their taps land before any answer comes in.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivotro.comment.HomeAty;
import com.brivotro.friend.ChatAty;
import com.brivotro.me.MeIncomeAndExpensesAty;
import com.brivotro.me.MeLogisticsAty;
import com.brivotro.me.MeOrderAllAty;
import com.brivotro.me.MeOrderDetailAty;
import com.brivotro.me.MeOrderSuccessAty;
import com.brivotro.me.MeOrderWaitGoodsAty;
import com.brivotro.me.MeOrderWaitPayAty;
import com.brivotro.me.MeWalletAty;
import com.brivotro.me.MeWalletPayAty;
import com.brivotro.model.MeOrderByStateData;
import com.brivotro.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import cn.bc.base.BaseAct;

/** Orders and the wallet, from the me tab. */
public class OrderTest extends AppTestBase {

    /**
     * All four order screens used here keep their rows in a ListView with this one id, so a single
     * lookup serves each of them.
     */
    private static ListView list(Activity aty) {
        return (ListView) aty.findViewById(R.id.me_order_list_lv);
    }

    /**
     * Joins the adapter's orderState values in adapter order with single spaces; trim drops the
     * trailing space, and an empty adapter gives an empty string.
     */
    private static String states(Activity aty) {
        StringBuilder b = new StringBuilder();
        ListView lv = list(aty);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            b.append(((MeOrderByStateData) lv.getAdapter().getItem(k)).orderState).append(' ');
        }
        return b.toString().trim();
    }

    /** The row of the order kid, as the list shows it. */
    private static View row(Activity aty, String kid) {
        ListView lv = list(aty);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) {
            if (kid.equals(((MeOrderByStateData) lv.getAdapter().getItem(k)).kid)) {
                // getChildAt takes an index among the views laid out, not an adapter position, so
                // the first visible position is subtracted; a matching row scrolled out of view
                // gives null here, not the AssertionError below.
                return lv.getChildAt(k - lv.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + kid);
    }

    /** Taps a row button and, when it asks, confirms the dialog. */
    private static void tap(Activity aty, String kid, int button) {
        // Clearing the dialog record first means any dialog found below was opened by this tap;
        // buttons that act at once open none, and the null check then skips the confirm.
        ShadowAlertDialog.reset();
        row(aty, kid).findViewById(button).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        if (dlg != null) {
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }

    /**
     * Linear search by kid; an unknown kid gives null, so copies() and state() fail with a
     * NullPointerException for it.
     */
    private static JsonObject order(String kid) {
        for (JsonObject o : StubServer.db().orders) {
            if (kid.equals(o.get("kid").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** Kids of the list's rows; fails on a row shown twice. */
    private static Set<String> kids(Activity aty) {
        Set<String> kids = new HashSet<>();
        for (int k = 0; k < list(aty).getAdapter().getCount(); k++) {
            // add returns false for a kid already in the set, so a row shown twice fails here; the
            // returned size counts distinct rows.
            assertTrue(kids.add(((MeOrderByStateData) list(aty).getAdapter().getItem(k)).kid));
        }
        return kids;
    }

    /** Copies an order n times, each newer than the seed orders. */
    private static void copies(String kid, int n, int from) {
        // k runs from 'from' to from+n-1, giving id 100+k and suffixes 10+k; calls with from 0 and
        // 20 and n 20 give ids 100–119 and 120–139, so their kids never collide.
        for (int k = from; k < from + n; k++) {
            JsonObject o = order(kid).deepCopy();
            o.addProperty("id", 100 + k);
            o.addProperty("kid", "2016060100" + (10 + k));
            o.addProperty("createTime", "2016-06-01 10:" + (10 + k) + ":00");
            StubServer.db().orders.add(o);
        }
    }

    /** Opens a screen for the order kid and returns it before any answer has come in. */
    private static <T extends Activity> T early(Class<T> cls, String kid) {
        // Only kid is set on the passed order; setup() runs the whole create-to-resume cycle, so
        // the screen's start-up work happens inside the caller's lock.
        MeOrderByStateData order = new MeOrderByStateData();
        order.kid = kid;
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(BaseAct.INTENT_DATA, order)).setup().get();
    }

    /**
     * Reads the state the server holds, which can differ from what the list still shows.
     */
    private static String state(String kid) {
        return order(kid).get("orderState").getAsString();
    }

    @Test
    public void eachOrderListShowsItsOrders() {
        HomeAty home = meTab("13800000001");
        MeOrderAllAty all = open(home, R.id.me_all_order, MeOrderAllAty.class);
        // The all list shows eight orders; each filtered list shows only the states it covers, for
        // example only the two pending-payment rows.
        assertEquals("退货中 已取消 拒绝退货 已完成 待收货 待发货 待付款 待付款", states(all));
        assertEquals("待付款 待付款", states(open(home, R.id.me_tv_wait_pay, MeOrderWaitPayAty.class)));
        assertEquals("待收货 待发货", states(open(home, R.id.me_tv_wait_goods, MeOrderWaitGoodsAty.class)));
        assertEquals("已完成", states(open(home, R.id.me_tv_success, MeOrderSuccessAty.class)));
    }

    @Test
    public void rowActionsChangeTheOrderAndReloadTheList() {
        MeOrderAllAty all = open(meTab("13800000001"), R.id.me_all_order, MeOrderAllAty.class);
        // On this pending order, the button with id order_remind_btn cancels it, which the toast
        // and the server state both confirm.
        tap(all, "201605010001", R.id.order_remind_btn);
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", state("201605010001"));

        // On a row that awaits shipment, order_canel_btn sends a reminder and stores it as the
        // server's first reminder; on the next two rows the same id confirms receipt and asks for
        // a return, so its effect depends on the row's state.
        tap(all, "201605030003", R.id.order_canel_btn);
        assertEquals("提醒发货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("201605030003", StubServer.db().reminders.get(0).get("orderId").getAsString());

        tap(all, "201605040004", R.id.order_canel_btn);
        assertEquals("已确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已完成", state("201605040004"));

        tap(all, "201605060006", R.id.order_canel_btn);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertEquals("退货中", state("201605060006"));
        // After the four actions, the reloaded list shows each order's new state.
        assertEquals("退货中 已取消 退货中 已完成 已完成 待发货 待付款 已取消", states(all));
    }

    @Test
    public void aListPagesAndAReloadAfterARowActionRepeatsNoRow() throws IOException {
        // Fifteen copies plus the eight seed orders make 23, so the first page fills to 20 and one
        // pull-up adds the last 3.
        copies("201605050005", 15, 0);
        MeOrderAllAty all = open(meTab("13800000001"), R.id.me_all_order, MeOrderAllAty.class);
        assertEquals(20, list(all).getAdapter().getCount());
        // a pull-up that fails on a network error leaves its page to the next pull
        pullUpOffline(all, R.id.me_order_swiprLayout);
        assertEquals(20, list(all).getAdapter().getCount());
        pullUp(all, R.id.me_order_swiprLayout);
        assertEquals(23, list(all).getAdapter().getCount());

        // The row action reloads the list, and kids() then fails if the reload appended rows that
        // were already shown.
        tap(all, "201605010001", R.id.order_remind_btn);
        kids(all);
    }

    @Test
    public void waitListsReloadFromTheirFirstPageAfterARowAction() {
        // Each wait list gets 20 extra orders, so its 2 seed orders plus 20 give 22 rows after one
        // pull-up.
        copies("201605020002", 20, 0);
        copies("201605030003", 20, 20);
        HomeAty home = meTab("13800000001");
        MeOrderWaitPayAty pay = open(home, R.id.me_tv_wait_pay, MeOrderWaitPayAty.class);
        MeOrderWaitGoodsAty goods = open(home, R.id.me_tv_wait_goods, MeOrderWaitGoodsAty.class);
        pullUp(pay, R.id.me_order_swiprLayout);
        pullUp(goods, R.id.me_order_swiprLayout);
        assertEquals(22, kids(pay).size());
        assertEquals(22, kids(goods).size());

        // Cancelling a pending order from the pay list drops both lists back to a first page of
        // 20, the goods list as well, even though none of its orders changed.
        tap(pay, "201605010001", R.id.order_remind_btn);
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(20, kids(pay).size());
        assertEquals(20, kids(goods).size());
    }

    @Test
    public void detailShowsAddressAndGoodsAndLogisticsTheShipment() {
        HomeAty home = meTab("13800000001");
        MeOrderWaitGoodsAty wait = open(home, R.id.me_tv_wait_goods, MeOrderWaitGoodsAty.class);
        // Row 0 is clicked as an item to open its detail; below, the shipped row is found by kid
        // instead.
        list(wait).performItemClick(list(wait).getChildAt(0), 0, 0);
        MeOrderDetailAty detail = next(wait, MeOrderDetailAty.class);
        assertTrue(text(detail, R.id.order_tv_man).endsWith("李师傅"));
        assertTrue(text(detail, R.id.order_tv_address).endsWith("北京市北京市海淀区中关村大街1号"));
        assertEquals("瓦尔塔蓄电池 60Ah", text(detail, R.id.detail_tv_goods_name));

        // order_tv_btn on the shipped row opens the logistics page for that order.
        row(wait, "201605040004").findViewById(R.id.order_tv_btn).performClick();
        settle();
        MeLogisticsAty log = next(wait, MeLogisticsAty.class);
        assertEquals("物流名称：顺丰速运", text(log, R.id.log_tv_name));
        assertEquals("物流单号：SF1000000001", text(log, R.id.log_tv_order));
    }

    @Test
    public void detailAndLogisticsTapsBeforeTheirAnswerOpenNothingAndAfterItWork() {
        // The dialog record is cleared so that the null check below sees only the dialogs from the
        // early taps.
        ShadowAlertDialog.reset();
        MeOrderDetailAty detail;
        MeLogisticsAty log;
        synchronized (StubServer.class) { // the server answers nothing while the test holds it
            detail = early(MeOrderDetailAty.class, "201605040004");
            log = early(MeLogisticsAty.class, "201605040004");
            // These three taps run while the lock is held, before the screens have any answer, and
            // must open nothing.
            detail.findViewById(R.id.detail_tv_boda).performClick();
            detail.findViewById(R.id.detail_tv_groom).performClick();
            log.findViewById(R.id.log_tv_phone).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the answers have arrived, the same taps work: the call button lists two items, the
        // other starts a chat, and the logistics phone shows its number.
        settle();
        click(detail, R.id.detail_tv_boda);
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        click(detail, R.id.detail_tv_groom);
        assertEquals(ChatAty.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        click(log, R.id.log_tv_phone);
        assertEquals("95338", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a shop with no numbers opens no empty dial list
        StubServer.db().companies.forEach(c -> c.addProperty("userPhones", ""));
        ShadowAlertDialog.reset();
        // A new screen is built after the change, because the first one got its data before the
        // change.
        MeOrderDetailAty bare = early(MeOrderDetailAty.class, "201605040004");
        settle();
        click(bare, R.id.detail_tv_boda);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void walletShowsTheTotalsAndIncomeAndExpensesPage() {
        MeWalletAty wallet = open(meTab("13800000001"), R.id.me_wallet_tv, MeWalletAty.class);
        // The total 1080.00 is the 1000.00 balance plus the red-packet balance of 80.
        assertEquals("1080.00", text(wallet, R.id.wallet_tv_all_money));
        assertEquals("余额：1000.00", text(wallet, R.id.wallet_tv_balance));
        assertEquals("红包余额：80", text(wallet, R.id.wallet_tv_red_money));

        click(wallet, R.id.wallet_tv_income);
        MeIncomeAndExpensesAty bills = next(wallet, MeIncomeAndExpensesAty.class);
        ListView lv = (ListView) bills.findViewById(R.id.income_list_lv);
        // Bills load 20 at a time: 20 rows on open and 22 after one pull-up.
        assertEquals(20, lv.getAdapter().getCount());
        pullUp(bills, R.id.income_swiprLayout);
        assertEquals(22, lv.getAdapter().getCount());
    }

    @Test
    public void topUpChecksTheAmountAndAlipayEndsNotPaid() throws Exception {
        MeWalletAty wallet = open(meTab("13800000001"), R.id.me_wallet_tv, MeWalletAty.class);
        click(wallet, R.id.wallet_ib_pay);
        MeWalletPayAty pay = next(wallet, MeWalletPayAty.class);
        // With no amount, the submit is refused before any payment starts.
        click(pay, R.id.money_btn);
        assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());

        type(pay, R.id.input_et_moeny, "100");
        // With 100 typed and the zhifubao_pay_ll option picked, the payment ends in the failure
        // toast.
        click(pay, R.id.zhifubao_pay_ll);
        click(pay, R.id.money_btn);
        awaitToast("支付失败!");
        // The server keeps one recharge that is still pending, and the user's money stays at 1000,
        // so a failed payment credits nothing.
        assertEquals("待支付", StubServer.db().recharges.get(0).get("state").getAsString());
        assertEquals(1000.0, StubServer.db().users.get(0).get("money").getAsDouble(), 0);
    }
}
