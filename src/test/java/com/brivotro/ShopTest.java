/*
 * Exercises the shop side: the home banner, category grid, recommended list and brand entries,
 * goods lists with their price sort, paging and filter, the more-categories and hot-brand pages,
 * search, goods detail, collect and cart. The helpers read adapters directly: goods() casts every
 * item to CategoryGoodsDetailData, ids() maps those to ids, and row() finds a position through a
 * public name field, so it works for any row model that has one. Some tests add goods to
 * StubServer.db() so that a list gets a second page, and one counts logged requests to show that a
 * sort tab sends exactly one.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotro.comment.HomeAty;
import com.brivotro.comment.LoginAty;
import com.brivotro.model.CategoryGoodsDetailData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.shop.CategoryFilterByCarAty;
import com.brivotro.shop.CategoryFilterByYearAty;
import com.brivotro.shop.CategoryFilterOnlyAty;
import com.brivotro.shop.CategoryFilterTypeAty;
import com.brivotro.shop.CategoryGoodsAty;
import com.brivotro.shop.CategoryGoodsTwoAty;
import com.brivotro.shop.CategoryMoreAty;
import com.brivotro.shop.FilterDetailAty;
import com.brivotro.shop.FilterDetailTwoAty;
import com.brivotro.shop.GoodsDetailAty;
import com.brivotro.shop.GroomCarTypeAty;
import com.brivotro.shop.ShopHotTypeAty;
import com.brivotro.shop.ShopSearchAty;
import com.brivotro.shop.ShopSlideAty;
import com.brivotro.stub.StubServer;
import com.brivotro.widget.SiderBar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bc.base.BaseAct;
import cn.ml.base.widget.slider1.AbSlidingPlayView;

public class ShopTest extends AppTestBase {

    private static void tap(Activity aty, int listId, int position) {
        ((AdapterView<?>) aty.findViewById(listId)).performItemClick(null, position, position);
        settle();
    }

    /** Position of the row whose model's name is the given one. */
    private static int row(Activity aty, int listId, String name) throws Exception {
        Adapter a = ((AdapterView<?>) aty.findViewById(listId)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // getField sees only public fields and throws if the model has no field called name,
            // which is why callers declare Exception; a null value compares as unequal.
            if (name.equals(item.getClass().getField("name").get(item))) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<CategoryGoodsDetailData> goods(Activity aty, int listId) {
        Adapter a = ((AdapterView<?>) aty.findViewById(listId)).getAdapter();
        List<CategoryGoodsDetailData> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            l.add((CategoryGoodsDetailData) a.getItem(i));
        }
        return l;
    }

    private static List<Integer> ids(Activity aty, int listId) {
        List<Integer> l = new ArrayList<>();
        for (CategoryGoodsDetailData g : goods(aty, listId)) {
            l.add(g.id);
        }
        return l;
    }

    private static void assertPriceOrder(List<CategoryGoodsDetailData> l, int dir) {
        for (int i = 1; i < l.size(); i++) {
            // dir 1 checks ascending order, -1 descending, and 0 checks nothing because 0 times
            // any difference is 0; prices 45 then 60 pass with 1 (1×15 ≥ 0) but fail with -1.
            assertTrue(dir * (l.get(i).price - l.get(i - 1).price) >= 0);
        }
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity hands out each started intent once, so a second call returns the
        // next intent or null.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void shopHomeOpensBannerCategoryRecommendedAndHotType() {
        HomeAty home = home("13800000001", "123456");
        AbSlidingPlayView slide = (AbSlidingPlayView) home.findViewById(R.id.main_slide);
        // Banner page 0 starts the goods detail for goods 5, read from the started intent; page 1
        // opens the ad page, which loads the ad with id 2.
        slide.mViewPager.getChildAt(0).performClick();
        assertEquals(5, ((GroomGoodsData) started(home).getSerializableExtra(BaseAct.INTENT_DATA)).id);
        slide.mViewPager.getChildAt(1).performClick();
        ShopSlideAty ad = next(home, ShopSlideAty.class);
        assertTrue(shadowOf((WebView) ad.findViewById(R.id.groom_car_type_wv)).getLastLoadedUrl().endsWith("getAdDetail?id=2"));

        // Grid cell 0 is a category whose first page holds 20 goods; cell 7 starts the
        // more-categories page.
        tap(home, R.id.main_grid, 0);
        assertEquals(20, goods(next(home, CategoryGoodsAty.class), R.id.oil_lv_detail).size());
        tap(home, R.id.main_grid, 7);
        assertEquals(CategoryMoreAty.class.getName(), started(home).getComponent().getClassName());
        tap(home, R.id.main_lv, 0);
        GoodsDetailAty detail = next(home, GoodsDetailAty.class);
        assertEquals("嘉实多金嘉护 10W-40 4L", text(detail, R.id.groom_detail_name));
        tap(home, R.id.main_grid_type, 0);
        CategoryGoodsTwoAty brand = next(home, CategoryGoodsTwoAty.class);
        // The first brand entry lists goods 1 to 4 and then 23, in that order.
        assertEquals(Arrays.asList(1, 2, 3, 4, 23), ids(brand, R.id.oil_lv_detail));
    }

    @Test
    public void categoryGoodsSortByPriceAndLoadPageTwo() {
        HomeAty home = home("13800000001", "123456");
        tap(home, R.id.main_grid, 0);
        CategoryGoodsAty list = next(home, CategoryGoodsAty.class);
        // The first price tap sorts ascending from 45; the second sorts descending from 458, each
        // on a page of 20.
        click(list, R.id.oil_rb_moeny);
        assertPriceOrder(goods(list, R.id.oil_lv_detail), 1);
        assertEquals(45.0, goods(list, R.id.oil_lv_detail).get(0).price, 0);
        click(list, R.id.oil_rb_moeny);
        List<CategoryGoodsDetailData> rows = goods(list, R.id.oil_lv_detail);
        assertEquals(20, rows.size());
        assertEquals(458.0, rows.get(0).price, 0);

        // Page two adds 5 rows, 25 in all, and keeps the descending order, so paging follows the
        // current sort.
        pullUp(list, R.id.big_category_swiprLayout);
        rows = goods(list, R.id.oil_lv_detail);
        assertEquals(25, rows.size());
        assertPriceOrder(rows, -1);

        // a new sort after a load-more starts again at page 1
        click(list, R.id.oil_rb_moeny);
        rows = goods(list, R.id.oil_lv_detail);
        assertEquals(20, rows.size());
        assertPriceOrder(rows, 1);
    }

    private static int sent() {
        // Counts how often the server logged the category-goods path, so a tab click can be shown
        // to send exactly one request.
        return Collections.frequency(StubServer.db().log, "/api/SHOPBIGCATEGORYDETAIL");
    }

    /** Twenty more 壳牌 goods, so its list has a second page. */
    private static void moreShellGoods() {
        // Copies the first goods record as ids 101 to 120; a brand list with 5 seed goods then has
        // 25 rows across two pages.
        for (int id = 101; id <= 120; id++) {
            JsonObject g = StubServer.db().goods.get(0).deepCopy();
            g.addProperty("id", id);
            StubServer.db().goods.add(g);
        }
    }

    /** After each load-more, a sort tab sends one request and shows page 1 again, in its order. */
    private static void sortsRestartAtPageOne(Activity list) {
        // Taps price, price again, then the combined tab, checked with directions 1, -1 and 0.
        // Each round first pulls up to 25 rows, so falling back to 20 shows that the sort dropped
        // page 2.
        int[] tabs = {R.id.oil_rb_moeny, R.id.oil_rb_moeny, R.id.oil_rb_zonghe};
        for (int k = 0; k < tabs.length; k++) {
            pullUp(list, R.id.big_category_swiprLayout);
            assertEquals(25, goods(list, R.id.oil_lv_detail).size());
            int sent = sent();
            click(list, tabs[k]);
            // Exactly one new request for each tab tap.
            assertEquals(sent + 1, sent());
            assertEquals(20, goods(list, R.id.oil_lv_detail).size());
            assertPriceOrder(goods(list, R.id.oil_lv_detail), new int[]{1, -1, 0}[k]);
        }
    }

    @Test
    public void sortTabsAfterALoadMoreRestartAtPageOne() {
        HomeAty home = home("13800000001", "123456");
        tap(home, R.id.main_grid, 0);
        sortsRestartAtPageOne(next(home, CategoryGoodsAty.class));
        // Goods are added only now, because the category list already pages to 25 while the brand
        // list needs the copies to reach a second page.
        moreShellGoods();
        tap(home, R.id.main_grid_type, 0);
        sortsRestartAtPageOne(next(home, CategoryGoodsTwoAty.class));
    }

    @Test
    public void filterPicksNarrowTheListThatOpenedIt() throws Exception {
        HomeAty home = home("13800000001", "123456");
        tap(home, R.id.main_grid, 0);
        CategoryGoodsAty list = next(home, CategoryGoodsAty.class);
        // The list is on page 2 when the filter opens, and the filter's result has to replace it.
        pullUp(list, R.id.big_category_swiprLayout);
        click(list, R.id.oil_rb_shaixuan);
        FilterDetailAty filter = next(list, FilterDetailAty.class);
        // Opening the filter starts no further screen from the list.
        assertNull(started(list));

        click(filter, R.id.filter_ll_car);
        CategoryFilterByCarAty cars = next(filter, CategoryFilterByCarAty.class);
        // Picks a car brand by name, its first model and then the second year; the filter's
        // summary then reads brand, model and year.
        tap(cars, R.id.filter_lv, row(cars, R.id.filter_lv, "奥迪"));
        tap(cars, R.id.shop_filter_list_car, 0);
        CategoryFilterByYearAty years = next(cars, CategoryFilterByYearAty.class);
        tap(years, R.id.shop_filter_list_lv, 1);
        assertEquals("奥迪 A4L 2018款", text(filter, R.id.filter_tv_car_right));

        click(filter, R.id.filter_ll_car_type);
        CategoryFilterOnlyAty cats = next(filter, CategoryFilterOnlyAty.class);
        tap(cats, R.id.more_lv_list, 0);
        // Big category 0 and its small category 0; picking the small one closes the picker.
        tap(cats, R.id.more_list_car, 0);
        assertTrue(cats.isFinishing());
        assertEquals("油品 机油", text(filter, R.id.filter_tv_car_type_right));

        click(filter, R.id.filter_ll_category);
        CategoryFilterTypeAty brands = next(filter, CategoryFilterTypeAty.class);
        tap(brands, R.id.filter_lv, row(brands, R.id.filter_lv, "嘉实多"));
        assertEquals("嘉实多", text(filter, R.id.filter_tv_category_right));

        click(filter, R.id.filter_btn);
        // Car, category and brand together leave goods 9 to 12, and the list's two pages are gone.
        assertEquals(Arrays.asList(9, 10, 11, 12), ids(list, R.id.oil_lv_detail));

        // the result is this list's alone: the next category opened is unfiltered
        tap(home, R.id.main_grid, 1);
        assertEquals(Arrays.asList(26, 27), ids(next(home, CategoryGoodsAty.class), R.id.oil_lv_detail));
    }

    @Test
    public void brandGoodsFilterKeepsTheBrand() throws Exception {
        // Added before home opens, so the hot brand's list has 25 rows.
        moreShellGoods();
        HomeAty home = home("13800000001", "123456");
        click(home, R.id.shop_main_tv_hot_type);
        ShopHotTypeAty hot = next(home, ShopHotTypeAty.class);
        tap(hot, R.id.filter_lv, row(hot, R.id.filter_lv, "壳牌"));
        CategoryGoodsTwoAty list = next(hot, CategoryGoodsTwoAty.class);
        pullUp(list, R.id.big_category_swiprLayout);
        assertEquals(25, goods(list, R.id.oil_lv_detail).size());
        click(list, R.id.oil_rb_shaixuan);
        FilterDetailTwoAty filter = next(list, FilterDetailTwoAty.class);
        assertNull(started(list));
        click(filter, R.id.filter_ll_car);
        CategoryFilterByCarAty cars = next(filter, CategoryFilterByCarAty.class);
        tap(cars, R.id.filter_lv, row(cars, R.id.filter_lv, "奥迪"));
        tap(cars, R.id.shop_filter_list_car, 0);
        tap(next(cars, CategoryFilterByYearAty.class), R.id.shop_filter_list_lv, 0);
        click(filter, R.id.filter_ll_car_type);
        CategoryFilterOnlyAty cats = next(filter, CategoryFilterOnlyAty.class);
        tap(cats, R.id.more_lv_list, 0);
        tap(cats, R.id.more_list_car, 1);
        click(filter, R.id.filter_btn);
        // The brand list's filter, using small category 1, leaves only goods 23 of that brand.
        assertEquals(Arrays.asList(23), ids(list, R.id.oil_lv_detail));
        // The seed goods fill indexes 0 to 32, as the search paging to 33 shows; clearing 33 to 52
        // removes the 20 copies before the home brand entry is checked.
        StubServer.db().goods.subList(33, 53).clear();

        // the result is this list's alone: the home's hot type opened next is unfiltered
        tap(home, R.id.main_grid_type, 0);
        assertEquals(Arrays.asList(1, 2, 3, 4, 23), ids(next(home, CategoryGoodsTwoAty.class), R.id.oil_lv_detail));
    }

    @Test
    public void moreCategoriesOpenASmallCategorysGoods() {
        HomeAty home = home("13800000001", "123456");
        tap(home, R.id.main_grid, 7);
        CategoryMoreAty more = next(home, CategoryMoreAty.class);
        // Seven big categories under one tab and three under the other; the first small category
        // of the first one lists only goods 33.
        assertEquals(7, ((AdapterView<?>) more.findViewById(R.id.more_lv_list)).getAdapter().getCount());
        click(more, R.id.more_rb_full);
        assertEquals(3, ((AdapterView<?>) more.findViewById(R.id.more_lv_list)).getAdapter().getCount());
        tap(more, R.id.more_lv_list, 0);
        tap(more, R.id.more_list_car, 0);
        assertEquals(Arrays.asList(33), ids(next(more, CategoryGoodsAty.class), R.id.oil_lv_detail));
    }

    @Test
    public void hotBrandsSideBarMovesTheListAndABrandOpensItsGoods() throws Exception {
        HomeAty home = home("13800000001", "123456");
        click(home, R.id.shop_main_tv_hot_type);
        ShopHotTypeAty hot = next(home, ShopHotTypeAty.class);
        ListView lv = (ListView) hot.findViewById(R.id.filter_lv);
        assertEquals(13, lv.getAdapter().getCount());
        SiderBar bar = (SiderBar) hot.findViewById(R.id.filter_sidrbar);
        // Each letter gets an equal cell of the bar's height; y is the middle of the letter's
        // cell, so a letter at index 10 is touched 10.5 cells down.
        float cell = (float) bar.getHeight() / SiderBar.LETTERS.length;
        // 长 and 壳 file under their common readings, chang and ke
        String[][] firsts = {{"K", "壳牌"}, {"C", "长城"}};
        for (String[] first : firsts) {
            long t = SystemClock.uptimeMillis();
            float y = cell * (Arrays.asList(SiderBar.LETTERS).indexOf(first[0]) + 0.5f);
            // A down and an up at the same point select the letter, and the list should then start
            // at the first brand filed under it.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
            settle();
            assertEquals(row(hot, R.id.filter_lv, first[1]), lv.getFirstVisiblePosition());
        }

        tap(hot, R.id.filter_lv, row(hot, R.id.filter_lv, "博世"));
        // The chosen brand opens a goods list holding 25, 30 and 32.
        assertEquals(Arrays.asList(25, 30, 32), ids(next(hot, CategoryGoodsTwoAty.class), R.id.oil_lv_detail));
    }

    @Test
    public void searchFindsAKeywordsGoodsAndNoneForNoMatch() {
        HomeAty home = home("13800000001", "123456");
        click(home, R.id.shop_btn_search);
        ShopSearchAty search = next(home, ShopSearchAty.class);
        // An empty keyword searches every goods: 20 rows, then all 33 after a pull-up; a brand
        // keyword finds goods 9 to 12, and a keyword with no match gives an empty list.
        click(search, R.id.shop_btn_search);
        assertEquals(20, goods(search, R.id.shop_search_list_lv).size());
        pullUp(search, R.id.shop_search_swiprLayout);
        assertEquals(33, goods(search, R.id.shop_search_list_lv).size());

        type(search, R.id.shop_serach_et, "嘉实多");
        click(search, R.id.shop_btn_search);
        assertEquals(Arrays.asList(9, 10, 11, 12), ids(search, R.id.shop_search_list_lv));
        type(search, R.id.shop_serach_et, "轮胎");
        click(search, R.id.shop_btn_search);
        assertEquals(0, goods(search, R.id.shop_search_list_lv).size());
    }

    private static GoodsDetailAty detail(HomeAty home) {
        tap(home, R.id.main_lv, 0);
        return next(home, GoodsDetailAty.class);
    }

    @Test
    public void goodsDetailShowsPriceToCertifiedOnlyAndStartsShareCallAndCarTypes() {
        // The second account sees a members-only text in place of the price, while the first sees
        // 138.00.
        assertEquals("￥认证会员可见", text(detail(home("13800000002", "123456")), R.id.detail_tv_price));

        GoodsDetailAty detail = detail(home("13800000001", "123456"));
        assertEquals("￥138.00", text(detail, R.id.detail_tv_price));
        click(detail, R.id.groom_share);
        assertEquals(Intent.ACTION_CHOOSER, started(detail).getAction());
        click(detail, R.id.detail_tv_boda);
        // Item 1 of the call dialog dials the shop's second number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent call = started(detail);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13911110002", call.getDataString());
        // a call tapped before another goods has loaded offers no phone, neither none nor this shop's
        GroomGoodsData other = new GroomGoodsData();
        other.id = 26;
        // Keeps the current dialog; if the early tap had opened one, the latest dialog would
        // differ from it.
        Object shown = ShadowAlertDialog.getLatestAlertDialog();
        GoodsDetailAty early;
        synchronized (StubServer.class) { // the server answers the detail only after the tap
            early = Robolectric.buildActivity(GoodsDetailAty.class, new Intent(RuntimeEnvironment.getApplication(),
                    GoodsDetailAty.class).putExtra(BaseAct.INTENT_DATA, other)).setup().get();
            early.findViewById(R.id.detail_tv_boda).performClick();
        }
        settle();
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
        // Once goods 26 has loaded, its call dialog offers that shop's own number.
        click(early, R.id.detail_tv_boda);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:13911110004", started(early).getDataString());
        // Car types load the suit-car page for the first detail's goods, id 11.
        click(detail, R.id.groom_tv_car_type);
        GroomCarTypeAty cars = next(detail, GroomCarTypeAty.class);
        assertTrue(shadowOf((WebView) cars.findViewById(R.id.groom_car_type_wv)).getLastLoadedUrl()
                .endsWith("getGoodsSuitCar?goodsId=11"));
    }

    private static boolean collected(int goodsId) {
        // True when depot 1 has a collect row for the goods; it scans every row.
        for (JsonObject o : StubServer.db().goodsCollects) {
            if (o.get("depotId").getAsInt() == 1 && o.get("goodsId").getAsInt() == goodsId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void collectThenUncollect() {
        GoodsDetailAty detail = detail(home("13800000001", "123456"));
        // The same button toggles, collecting first and uncollecting on the second tap.
        click(detail, R.id.groom_tv_collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(collected(11));
        click(detail, R.id.groom_tv_collect);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!collected(11));
    }

    private static int inCart(int goodsId) {
        // Quantity in depot 1's cart row for the goods, or 0 when there is no row.
        for (JsonObject o : StubServer.db().cart) {
            if (o.get("depotId").getAsInt() == 1 && o.get("goodsId").getAsInt() == goodsId) {
                return o.get("number").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void addToCartTwiceHoldsTheSumAndZeroIsRefused() {
        GoodsDetailAty detail = detail(home("13800000001", "123456"));
        // Buying at the starting quantity, then again after one add, leaves one cart row holding 1
        // + 2 = 3.
        click(detail, R.id.groom_detail_buy_btn);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.detail_iv_add);
        click(detail, R.id.groom_detail_buy_btn);
        assertEquals(3, inCart(11));

        // Two subtracts take the quantity from 2 to 0; the buy is refused and the cart stays at 3.
        click(detail, R.id.detail_iv_sub);
        click(detail, R.id.detail_iv_sub);
        click(detail, R.id.groom_detail_buy_btn);
        assertEquals("购买数量不能为0", ShadowToast.getTextOfLatestToast());
        assertEquals(3, inCart(11));

        // a cleared quantity counts as 0, and back still leaves
        type(detail, R.id.detail_et_buy_num, "");
        click(detail, R.id.money_btn);
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.detail_et_buy_num, "");
        click(detail, R.id.titlebar_tv_left);
        assertTrue(detail.isFinishing());
    }
}
