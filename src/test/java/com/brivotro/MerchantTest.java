/*
 * Covers the merchant tab under Robolectric, with StubServer as the backend: majors and keyword
 * searches that open merchant lists, the merchant detail with collecting, calls, news and video,
 * detail requests raced against user actions, and the detail's goods tabs with price sorting,
 * paging and brand filtering. login writes the seed shop straight into MLAppDiskCache, so screens
 * start as that shop without a login request. rows, ids and prices read list items and skip null
 * positions, drag sends a hand-made touch sequence, and more taps a load-more footer. Two tests
 * hold the StubServer class lock so that requests stay unanswered while they act.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivotro.business.BusinessDetailAty;
import com.brivotro.business.BusinessFilterAty;
import com.brivotro.business.BusinessFilterTwoAty;
import com.brivotro.business.BusinessInfoAty;
import com.brivotro.business.BusinessInfoDetailAty;
import com.brivotro.business.BusinessVideoAty;
import com.brivotro.comment.HomeAty;
import com.brivotro.model.BusinessInfoData;
import com.brivotro.model.BusinessListData;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.MajorListData;
import com.brivotro.model.ShopHotTypeData;
import com.brivotro.model.UserInfoData;
import com.brivotro.shop.FilterDetailTwoAty;
import com.brivotro.shop.HotTypeOnllyFilterAty;
import com.brivotro.stub.StubServer;
import com.brivotro.widget.SiderBar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bc.base.BaseAct;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;

/** Merchant categories and lists, the merchant detail, and its goods tabs. */
public class MerchantTest extends AppTestBase {

    /** The seed shop 1, cached as its login caches it. */
    private static void login() {
        // The fields are set by hand to the seed shop's values, including its chat ids and a
        // certified flag of 1.
        UserInfoData u = new UserInfoData();
        u.id = 1;
        u.phone = "13800000001";
        u.pwd = "123456";
        u.hxKid = "k1";
        u.hxLoginId = "u1";
        u.isAuthenticate = 1;
        MLAppDiskCache.setUser(u);
    }

    /** The rows of a list, its headers and footers left out. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(AbsListView lv) {
        List<T> l = new ArrayList<>();
        // Positions whose item is null are dropped, such as headers and footers added without
        // data. Indexes in the result are therefore row indexes, not list positions.
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) != null) {
                l.add((T) lv.getItemAtPosition(i));
            }
        }
        return l;
    }

    private static List<Integer> ids(ListView lv) {
        List<Integer> l = new ArrayList<>();
        for (Object o : rows(lv)) {
            // Any row that is not a BusinessListData is cast to CategoryGoodsDetailData. ids thus
            // serves merchant lists and goods lists alike, and throws ClassCastException on any
            // other type.
            l.add(o instanceof BusinessListData ? ((BusinessListData) o).id : ((CategoryGoodsDetailData) o).id);
        }
        return l;
    }

    private static List<Double> prices(ListView lv) {
        List<Double> l = new ArrayList<>();
        for (Object o : rows(lv)) {
            l.add(((CategoryGoodsDetailData) o).price);
        }
        return l;
    }

    private static ListView list(Activity aty) {
        return (ListView) aty.findViewById(R.id.business_list_lv);
    }

    private static void tapRow(AbsListView lv, int position) {
        // The listener gets a null view and the position used as the id, so it can only rely on
        // the position.
        lv.performItemClick(null, position, position);
        settle();
    }

    /** A touch going down at the first y, through the middle ones, and up at the last. */
    private static void drag(View v, float x, float... ys) {
        // All events share one down time, and each event is stamped 10 ms after the one before, so
        // they read as a single gesture.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE. With two equal ys,
            // as in drag(v, x, y, y), the result is a tap at one spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, ys[i], 0));
        }
        settle();
    }

    /** A merchant list of 21: a pull at its end appends the 21st; its search button shows page 1 again. */
    private static void pageTwoThenSearch(Activity aty) {
        ListView lv = list(aty);
        assertEquals(20, lv.getCount());
        // The list sits in a ScrollView. Scrolling it by the list's height brings the list's end
        // into view before the upward drag.
        ScrollView sv = (ScrollView) lv.getParent();
        sv.scrollTo(0, lv.getHeight());
        View swipe = aty.findViewById(R.id.business_swiprLayout);
        float h = swipe.getHeight();
        // The finger moves from 90% to 20% of the swipe layout's height, an upward pull at the
        // list's end.
        drag(swipe, 10, h * 0.9f, h * 0.8f, h * 0.6f, h * 0.4f, h * 0.2f);
        assertEquals(21, lv.getCount());
        // The appended row is merchant 24.
        assertEquals(24, ids(lv).get(20).intValue());

        click(aty, R.id.business_btn_search);
        // The search shows only the first 20 again, starting with merchants 1, 5 and 6.
        assertEquals(20, lv.getCount());
        assertEquals(Arrays.asList(1, 5, 6), ids(lv).subList(0, 3));
    }

    private static BusinessListData company(int id) {
        BusinessListData d = new BusinessListData();
        d.id = id;
        return d;
    }

    private static BusinessDetailAty detail(int companyId) {
        return startWith(BusinessDetailAty.class, company(companyId));
    }

    @Test
    public void majorsAndKeywordsListTheirMerchantsPageByPage() {
        login();
        HomeAty home = start(HomeAty.class);
        tab(home, 1);
        ListView majors = (ListView) home.findViewById(R.id.filter_lv);

        // the side bar's J brings 机油保养 to the top, though the hot grid heads the list
        View bar = home.findViewById(R.id.filter_sidrbar);
        // The letters split the bar's height evenly, so 9.5 letter heights from the top is the
        // middle of the letter at index 9.
        float y = bar.getHeight() * 9.5f / SiderBar.LETTERS.length;
        drag(bar, 5, y, y);
        // After the touch, the first visible position is where that letter's majors begin, below
        // the hot grid header.
        int top = majors.getFirstVisiblePosition();
        assertEquals("机油保养", ((MajorListData) majors.getItemAtPosition(top)).name);

        // The hot grid's item 1 opens a merchant list holding only merchant 2.
        tapRow((AbsListView) home.findViewById(R.id.car_grid), 1);
        assertEquals(Collections.singletonList(2), ids(list(next(home, BusinessFilterAty.class))));

        tapRow(majors, top);
        BusinessFilterAty oil = next(home, BusinessFilterAty.class);
        pageTwoThenSearch(oil);

        // a row's dial button offers that row's phones and records that row's call
        ListView lv = list(oil);
        // getChildAt(2) is taken as position 2's row view, which holds only while the list's first
        // rows are the ones on screen.
        BusinessListData third = (BusinessListData) lv.getItemAtPosition(2);
        lv.getChildAt(2).findViewById(R.id.business_ib_phone).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's items, joined by ", " inside brackets, must equal the row's userPhones
        // string.
        assertEquals("[" + third.userPhones + "]", Arrays.toString(shadowOf(dlg).getItems()));
        shadowOf(dlg).clickOnItem(0);
        settle();
        assertEquals("tel:" + third.userPhones, shadowOf(oil).getNextStartedActivity().getDataString());
        // Calls starts empty in this test, so the first call record has to be this row's merchant.
        assertEquals(third.id, StubServer.db().calls.get(0).get("companyId").getAsInt());

        // Keyword searches open BusinessFilterTwoAty: one keyword finds only merchant 2, the next
        // a 21-merchant list checked by pageTwoThenSearch, and the last none.
        type(home, R.id.business_serach_et, "轮胎");
        click(home, R.id.business_btn_search);
        assertEquals(Collections.singletonList(2), ids(list(next(home, BusinessFilterTwoAty.class))));
        type(home, R.id.business_serach_et, "汽配");
        click(home, R.id.business_btn_search);
        pageTwoThenSearch(next(home, BusinessFilterTwoAty.class));
        type(home, R.id.business_serach_et, "无此商家");
        click(home, R.id.business_btn_search);
        assertEquals(0, list(next(home, BusinessFilterTwoAty.class)).getCount());
    }

    @Test
    public void aTapOnTheListHeaderWithNoHotMajorsOpensNothing() {
        for (JsonObject m : StubServer.db().majors) {
            // With no hot majors, the list header's grid has no cells.
            m.addProperty("isHot", 0);
        }
        login();
        HomeAty home = start(HomeAty.class);
        tab(home, 1);
        drag(home.findViewById(R.id.filter_lv), 20, 10, 10); // on the header: its title over an empty grid
        // The main looper runs through a further second of delayed work, so a late action from the
        // tap would have started its activity before the assertNull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static boolean collected(int companyId) {
        for (JsonObject o : StubServer.db().companyCollects) {
            // A collection counts only if it belongs to depot 1, the shop login() caches, and to
            // the given company.
            if (o.get("depotId").getAsInt() == 1 && o.get("companyId").getAsInt() == companyId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailShowsTheMerchantCollectsRecordsACallAndOpensNewsAndVideo() {
        login();
        BusinessDetailAty aty = detail(1);
        assertEquals("宏达汽配城", text(aty, R.id.business_tv_companyname));
        assertEquals("机油保养", text(aty, R.id.business_tv_major));
        assertTrue(text(aty, R.id.business_introduce_tv).startsWith("宏达汽配城主营"));

        // The title bar's right button toggles the collection: the first tap adds it and the
        // second removes it, each with its own toast.
        click(aty, R.id.business_titlebar_tv_right);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collected(1));
        click(aty, R.id.business_titlebar_tv_right);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(collected(1));

        click(aty, R.id.business_tv_phones);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the two phones is picked, so the dial and the call record both use the second
        // number.
        assertEquals("[13911110001, 13911110002]", Arrays.toString(shadowOf(dlg).getItems()));
        shadowOf(dlg).clickOnItem(1);
        settle();
        assertEquals("tel:13911110002", shadowOf(aty).getNextStartedActivity().getDataString());
        JsonObject call = StubServer.db().calls.get(0);
        assertEquals(1, call.get("companyId").getAsInt());
        assertEquals("13911110002", call.get("companyPhone").getAsString());
        // The call record holds the merchant, the chosen phone and the logged-in shop's phone from
        // login().
        assertEquals("13800000001", call.get("depotPhone").getAsString());

        click(aty, R.id.business_tv_info);
        BusinessInfoAty news = next(aty, BusinessInfoAty.class);
        ListView nl = (ListView) news.findViewById(R.id.info_lv_list);
        assertEquals(3, nl.getCount());
        BusinessInfoData first = (BusinessInfoData) nl.getItemAtPosition(0);
        tapRow(nl, 0);
        BusinessInfoDetailAty page = next(news, BusinessInfoDetailAty.class);
        // The news page URL ends in the tapped item's id.
        assertEquals("http://203.0.113.10:8080/app/webview/getInformationDetail?id=" + first.id,
                shadowOf((WebView) page.findViewById(R.id.business_info_car_type_wv)).getLastLoadedUrl());

        click(aty, R.id.business_ml_tv_video);
        BusinessVideoAty video = next(aty, BusinessVideoAty.class);
        // The video screen plays the merchant's video URL and shows its title.
        assertEquals("http://203.0.113.10:8080/app/video/c1.mp4",
                shadowOf((VideoView) video.findViewById(R.id.business_video)).getVideoURIString());
        assertEquals("宏达汽配城宣传片", text(video, R.id.video_name));
    }

    /** A merchant's detail, set up but not yet answered. */
    private static ActivityController<BusinessDetailAty> unanswered(int companyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailAty.class);
        // setup() takes the activity through create, start and resume. When called under the
        // StubServer lock, it returns before the detail's answer arrives.
        return Robolectric.buildActivity(BusinessDetailAty.class, intent.putExtra(BaseAct.INTENT_DATA, company(companyId))).setup();
    }

    @Test
    public void aCallBeforeTheAnswerIsRecordedAndTheNextMerchantShowsOnlyItsGoods() {
        login();
        ActivityController<BusinessDetailAty> one;
        // The phone dialog is opened and item 0 picked while the detail's answer is still held
        // back.
        synchronized (StubServer.class) { // the server answers nothing inside
            one = unanswered(1);
            one.get().findViewById(R.id.business_tv_phones).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        settle();
        // After the answer arrives, the call is recorded for merchant 1 even though the phone was
        // picked first.
        assertEquals(1, StubServer.db().calls.get(0).get("companyId").getAsInt());

        // back, then another merchant: until its answer, its tabs ask for no goods
        one.pause().stop().destroy();
        BusinessDetailAty two;
        synchronized (StubServer.class) {
            two = unanswered(2).get();
            // While merchant 2's detail is unanswered, only one request is pending, so its goods
            // tabs have not asked for goods yet.
            assertEquals(1, MLHttpRequestUtils.getPendingCount());
        }
        settle();
        // Once answered, the all-goods tab lists only merchant 2's goods, 30 to 33, with none left
        // over from merchant 1.
        assertEquals(Arrays.asList(30, 31, 32, 33), ids((ListView) two.findViewById(R.id.business_all_goods)));
    }

    @Test
    public void aVisitorSeesGoodsWithoutPricesAndAFullAdvantagePageLoadsMore() {
        for (JsonObject g : StubServer.db().goods) {
            // Marking every goods item as an advantage gives the advantage tab more than one page.
            g.addProperty("isAdvantage", 1);
        }
        // No login() here, so the detail is seen as a visitor.
        BusinessDetailAty aty = detail(1);
        ListView all = (ListView) aty.findViewById(R.id.business_all_goods);
        // The adapter builds row 0's view directly, so no layout is needed to read its price text.
        View row = all.getAdapter().getView(0, null, all);
        assertEquals("￥认证会员可见", ((TextView) row.findViewById(R.id.groom_tv_moeny)).getText().toString());
        ListView advantage = (ListView) aty.findViewById(R.id.business_super_goods);
        assertEquals(20, ids(advantage).size());
        more(advantage);
        // The advantage tab starts with 20 rows, and the footer tap loads the other 7.
        assertEquals(27, ids(advantage).size());
    }

    /** Taps the load-more footer. */
    private static void more(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // The adapter's last position is the load-more footer, and clicking its view asks for the
        // next page.
        a.getView(a.getCount() - 1, null, lv).performClick();
        settle();
    }

    @Test
    public void allGoodsSortLoadMoreAndFilterAndTheAdvantageTab() {
        login();
        BusinessDetailAty aty = detail(1);
        ListView all = (ListView) aty.findViewById(R.id.business_all_goods);
        // Without the extra advantage flags, only these six goods are in the advantage tab.
        assertEquals(Arrays.asList(1, 5, 9, 13, 16, 28), ids((ListView) aty.findViewById(R.id.business_super_goods)));
        assertEquals(20, ids(all).size());

        // The first tap on price sorts from the cheapest up, starting at 38.0.
        click(aty, R.id.choose_tv_money);
        List<Double> up = prices(all);
        assertEquals(20, up.size());
        assertEquals(38.0, up.get(0), 0);
        more(all);
        // After load-more, all 27 prices are still in ascending order, so page 2 continues the
        // same sort.
        up = prices(all);
        List<Double> sorted = new ArrayList<>(up);
        Collections.sort(sorted);
        assertEquals(27, up.size());
        assertEquals(sorted, up);

        // A second tap reverses the order and starts again from 20 rows, with 458.0 on top.
        click(aty, R.id.choose_tv_money);
        List<Double> down = prices(all);
        assertEquals(20, down.size());
        assertEquals(458.0, down.get(0), 0);
        more(all);
        assertEquals(27, ids(all).size());

        // a brand picked in the filter narrows the tab from page 1, still by price
        click(aty, R.id.choose_tv_filter);
        FilterDetailTwoAty filter = next(aty, FilterDetailTwoAty.class);
        click(filter, R.id.filter_ll_category);
        ListView brands = (ListView) next(filter, HotTypeOnllyFilterAty.class).findViewById(R.id.filter_lv);
        List<ShopHotTypeData> bs = rows(brands);
        // The brand is found by name among the brand list's rows and tapped at its row index.
        for (int i = 0; i < bs.size(); i++) {
            if (bs.get(i).name.equals("嘉实多")) {
                tapRow(brands, i);
            }
        }
        // Applying the filter narrows the all-goods tab to goods 9 to 12.
        click(filter, R.id.filter_btn);
        assertEquals(Arrays.asList(9, 10, 11, 12), ids(all));
    }
}
