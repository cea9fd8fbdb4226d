/*
 * Drives the "me" tab and the screens it opens under Robolectric, with StubServer as the backend:
 * balance and certification state, avatar upload, the certification form, collections, addresses
 * and messages. Small helpers find a ListView by id, read or tap its rows, lay the window out at a
 * fixed size so list children exist, and write one-colour JPEGs. pick plays through the photo
 * dialog, the album or camera result and the crop result, and returns the crop file's bytes so a
 * test can compare them with what StubServer.db().uploads stored. After each step the tests check
 * screen text, toasts and StubServer.db() records.
 */
package com.brivotro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.brivotro.business.BusinessDetailAty;
import com.brivotro.comment.HomeAty;
import com.brivotro.me.MeAddAddressAty;
import com.brivotro.me.MeAddressAty;
import com.brivotro.me.MeCheckInfoAty;
import com.brivotro.me.MeCollectAty;
import com.brivotro.me.MeMsgAty;
import com.brivotro.me.MeMsgDetailAty;
import com.brivotro.me.MeUpdateAddressAty;
import com.brivotro.model.BusinessListData;
import com.brivotro.model.BusinessListDataTwo;
import com.brivotro.model.CollectGoodsData;
import com.brivotro.model.GroomGoodsData;
import com.brivotro.model.MeAddressData;
import com.brivotro.model.MessageData;
import com.brivotro.shop.BalanceAccountsAty;
import com.brivotro.shop.GoodsDetailAty;
import com.brivotro.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;

import javax.imageio.ImageIO;

import cn.ml.base.widget.citypop.MLCityPop;

public class MeTest extends AppTestBase {

    private static ListView list(Activity aty, int id) {
        return (ListView) aty.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T row(Activity aty, int id, int position) {
        // The adapter item is cast to T without a check, so a wrong type only fails, with
        // ClassCastException, where the caller assigns or casts the result.
        return (T) list(aty, id).getAdapter().getItem(position);
    }

    private static void tap(Activity aty, int id, int position) {
        // The shadow fires the list's item-click listener at that position, and settle() runs
        // before the caller checks what the tap started.
        shadowOf(list(aty, id)).performItemClick(position);
        settle();
    }

    private static void layout(Activity aty) {
        // A ListView creates its row views only after it has been measured and laid out. The exact
        // 480x800 size gives it room, so getChildAt(0) in the tests returns a row and not null.
        View root = aty.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void jpeg(File file, int rgb) throws Exception {
        // Every pixel gets the same colour, so picks made with different colours give different
        // JPEG bytes and one upload can be told from another.
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "jpg", file);
    }

    private static File output(Intent intent) {
        // The camera and crop intents name their target file in MediaStore.EXTRA_OUTPUT. Taking
        // that Uri's path lets the test write the image where the activity will look for it.
        return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /** Picks "相册" (0) or "拍照" (1) in the open dialog, answers that intent and the crop with images; the crop's bytes. */
    private static byte[] pick(Activity aty, int item, int rgb) throws Exception {
        // Item 0 of the dialog leads to the album branch below and item 1 to the camera branch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        IntentForResult asked = shadowOf(aty).getNextStartedActivityForResult();
        File picked = File.createTempFile("album", ".jpg");
        if (item == 0) {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // When a fragment starts an activity, the support library puts the fragment's index in
            // the upper 16 bits of the request code. Masking with 0xffff leaves the screen's own
            // 100 for the album, 101 for the camera and 102 for the crop.
            assertEquals(100, asked.requestCode & 0xffff);
            jpeg(picked, rgb);
            // The album result carries the picked file's Uri as its data, as a gallery answer
            // would.
            shadowOf(aty).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        } else {
            assertEquals(101, asked.requestCode & 0xffff);
            // For the camera, the image is written to the file the capture intent asked for, and
            // the result carries no data intent.
            picked = output(asked.intent);
            jpeg(picked, rgb);
            shadowOf(aty).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
        IntentForResult crop = shadowOf(aty).getNextStartedActivityForResult();
        assertEquals(102, crop.requestCode & 0xffff);
        // In both branches the crop must be asked to work on the file that was just picked or
        // shot.
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop output is written fresh at the crop intent's output path, so the bytes returned
        // below are the crop's and not the picked file's.
        jpeg(output(crop.intent), rgb);
        shadowOf(aty).receiveResult(crop.intent, Activity.RESULT_OK, null);
        settle();
        // The file is read after settle(), giving the bytes a test expects to find in StubServer's
        // uploads.
        return Files.readAllBytes(output(crop.intent).toPath());
    }

    private static byte[] upload(String name) {
        // Uploads are keyed by the file name stored in a record field, such as a user's logo or a
        // certification's doorPhoto.
        return StubServer.db().uploads.get(name);
    }

    private static String get(JsonObject o, String key) {
        // Throws NullPointerException if the record has no such key.
        return o.get(key).getAsString();
    }

    @Test
    public void meTabShowsBalanceAndStateAndANewAvatarBecomesTheLogo() throws Exception {
        HomeAty home = meTab("13800000001");
        // These texts come from the seeded data for the first shop: balance, red-packet balance,
        // approved status and shop name.
        assertEquals("余额：1000.00", text(home, R.id.me_tv_moeny));
        assertEquals("红包余额：80", text(home, R.id.me_tv_red_bag));
        assertEquals("审核通过", text(home, R.id.me_tv_check_status));
        assertEquals("汽修一号店", text(home, R.id.me_tv_confirm));

        click(home, R.id.info_iv_icon);
        byte[] first = pick(home, 0, 0x3366CC);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The same JsonObject is read again after the second pick, so that check passes only if
        // StubServer updates this record in place.
        JsonObject user = StubServer.db().users.get(0);
        // The user's logo field names the upload, and its bytes must equal the first crop exactly.
        assertArrayEquals(first, upload(get(user, "logo")));

        // a second change in the same tab uploads the new picture, not the first again
        click(home, R.id.info_iv_icon);
        // The camera branch with a different colour gives bytes unlike the first pick, so a
        // re-upload of the old picture would fail the check below.
        byte[] second = pick(home, 1, 0xCC3333);
        assertArrayEquals(second, upload(get(user, "logo")));
    }

    @Test
    public void certificationSubmitsTheFormWithItsPhotosAndReadsPending() throws Exception {
        HomeAty home = meTab("13800000002");
        assertEquals("未认证", text(home, R.id.me_tv_check_status));
        MeCheckInfoAty form = open(home, R.id.me_tv_check_status, MeCheckInfoAty.class);
        type(form, R.id.company_tv_right, "汽修二号店");
        type(form, R.id.man_tv_right, "李师傅");
        type(form, R.id.phone_tv_right, "13800000002");
        click(form, R.id.check_btn);
        // The form is rejected with a toast while the area is empty, even though the other fields
        // are filled.
        assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());

        click(form, R.id.tv_select_place);
        // The area picker is the latest popup window. Province row 1 and then OK fill in the
        // three-level area text checked below.
        MLCityPop pop = (MLCityPop) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(pop.mProvinceLv).performItemClick(1);
        pop.mOkTv.performClick();
        assertEquals("北京市 北京市 东城区", text(form, R.id.tv_select_place));
        type(form, R.id.et_add_detail, "朝阳路8号");

        click(form, R.id.check_iv_doorPhoto);
        // This first door photo is replaced by the next pick, and only the second one, door, must
        // reach the server.
        pick(form, 0, 0x22AA22);
        click(form, R.id.check_iv_doorPhoto);
        byte[] door = pick(form, 1, 0xAA22AA);
        click(form, R.id.check_iv_business);
        byte[] license = pick(form, 0, 0x2222AA);
        click(form, R.id.check_btn);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the form.
        assertTrue(form.isFinishing());

        // The newest certification record is the last one in the list, which is the one this
        // submit created.
        JsonObject cert = StubServer.db().certs.get(StubServer.db().certs.size() - 1);
        assertEquals(2, cert.get("depotId").getAsInt());
        assertEquals("北京市 北京市 东城区", get(cert, "area"));
        assertArrayEquals(door, upload(get(cert, "doorPhoto")));
        assertArrayEquals(license, upload(get(cert, "businessLicense")));
        // The home tab already shows the pending status when the form closes, without the tab
        // being reopened.
        assertEquals("名称认证中", text(home, R.id.me_tv_check_status));
    }

    @Test
    public void collectionsListWhatWasCollectedAndOpenTheirPages() {
        HomeAty home = meTab("13800000001");
        GroomGoodsData goods = new GroomGoodsData();
        goods.id = 5;
        // Goods 5 and company 3 are collected from their own detail pages before the collection
        // list is opened.
        click(startWith(GoodsDetailAty.class, goods), R.id.groom_tv_collect);
        BusinessListData company = new BusinessListData();
        company.id = 3;
        click(startWith(BusinessDetailAty.class, company), R.id.business_titlebar_tv_right);

        MeCollectAty collect = open(home, R.id.me_collect_tv, MeCollectAty.class);
        // Row 0 being goods 5 shows the collection made just now heads the list of two.
        assertEquals(2, list(collect, R.id.collect_lv_list).getAdapter().getCount());
        assertEquals(5, ((CollectGoodsData) row(collect, R.id.collect_lv_list, 0)).id);
        // The list must be laid out before getChildAt can reach a row view.
        layout(collect);
        assertEquals("销量:265", ((TextView) list(collect, R.id.collect_lv_list).getChildAt(0)
                .findViewById(R.id.groom_tv_guige)).getText().toString());
        tap(collect, R.id.collect_lv_list, 0);
        // The row is a CollectGoodsData, but the tap opens the goods detail with a GroomGoodsData
        // carrying the same id.
        assertEquals(5, ((GroomGoodsData) next(collect, GoodsDetailAty.class).getIntentData()).id);

        click(collect, R.id.collect_rb_bussiness);
        assertEquals(2, list(collect, R.id.collect_lv_list).getAdapter().getCount());
        // Merchant rows are BusinessListDataTwo, while a tap hands a BusinessListData to the
        // merchant detail (checked below).
        assertEquals(3, ((BusinessListDataTwo) row(collect, R.id.collect_lv_list, 0)).id);
        layout(collect);
        list(collect, R.id.collect_lv_list).getChildAt(0).findViewById(R.id.collect_ib_phone).performClick();
        // The row's phone button opens a dialog listing that merchant's phones.
        assertArrayEquals(new String[]{"13911110004", "13911110005"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        tap(collect, R.id.collect_lv_list, 1);
        assertEquals(2, ((BusinessListData) next(collect, BusinessDetailAty.class).getIntentData()).id);
    }

    @Test
    public void collectionTabsAndReloadsStartAtTheFirstPage() throws Exception {
        meTab("13800000001");
        // Adds twenty goods collections for shop 1, ids 10 to 29. Together with what shop 1
        // already has, the list totals 21, one more than a first page of 20.
        for (int g = 10; g < 30; g++) {
            JsonObject c = new JsonObject();
            c.addProperty("depotId", 1);
            c.addProperty("goodsId", g);
            c.addProperty("createTime", "2016-04-" + g + " 12:00:00");
            StubServer.db().goodsCollects.add(c);
        }
        MeCollectAty collect = start(MeCollectAty.class);
        ListView lv = list(collect, R.id.collect_lv_list);
        // The offline pull must leave paging intact, so the online pull after it still adds
        // exactly the 21st row.
        pullUpOffline(collect, R.id.collect_swiprLayout);
        pullUp(collect, R.id.collect_swiprLayout);
        assertEquals(21, lv.getAdapter().getCount());

        // Switching to the merchant tab and back reloads the goods tab at 20 rows, not the 21 that
        // had been loaded before.
        click(collect, R.id.collect_rb_bussiness);
        assertEquals(1, list(collect, R.id.collect_lv_list).getAdapter().getCount());
        click(collect, R.id.collect_rb_goods);
        // lv is the same ListView for both tabs, so it shows whichever tab's adapter is current.
        assertEquals(20, lv.getAdapter().getCount());

        // uncollecting on the detail page reloads the list from its first page
        pullUp(collect, R.id.collect_swiprLayout);
        tap(collect, R.id.collect_lv_list, 0);
        click(next(collect, GoodsDetailAty.class), R.id.groom_tv_collect);
        assertEquals(20, lv.getAdapter().getCount());
        // Back to 20 rows with goods 29 on top: the list was reloaded from page 1 after the
        // uncollect.
        assertEquals(29, ((CollectGoodsData) lv.getAdapter().getItem(0)).id);
    }

    @Test
    public void addressesAddEditSetDefaultDeleteAndPickForACheckout() {
        HomeAty home = meTab("13800000001");
        MeAddressAty addresses = open(home, R.id.me_goods_address, MeAddressAty.class);
        int lv = R.id.me_address_list_lv;
        // Shop 1 starts with two addresses, and the default one is listed first.
        assertEquals(2, list(addresses, lv).getAdapter().getCount());
        assertEquals(1, ((MeAddressData) row(addresses, lv, 0)).isDefault);

        MeAddAddressAty add = open(addresses, R.id.business_titlebar_tv_right, MeAddAddressAty.class);
        type(add, R.id.address_et_name, "李四");
        type(add, R.id.address_ev_phone, "13700000000");
        type(add, R.id.address_et_detail, "科技园1号");
        click(add, R.id.address_btn_submit);
        // The submit is refused with a toast while the area field is empty.
        assertEquals("不能为空值", ShadowToast.getTextOfLatestToast());
        // The area picker opens when the area field gains focus, not on a click.
        add.findViewById(R.id.address_et_select).requestFocus();
        MLCityPop pop = (MLCityPop) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 1 of the city list and then OK give the area text checked below.
        shadowOf(pop.mCityLv).performItemClick(1);
        pop.mOkTv.performClick();
        assertEquals("广东省 深圳市 南山区", text(add, R.id.address_et_select));
        click(add, R.id.address_btn_submit);
        assertTrue(add.isFinishing());
        // Back in the list there are three rows, with the new address last.
        assertEquals(3, list(addresses, lv).getAdapter().getCount());
        assertEquals("广东省 深圳市 南山区", ((MeAddressData) row(addresses, lv, 2)).area);

        tap(addresses, lv, 2);
        MeUpdateAddressAty edit = next(addresses, MeUpdateAddressAty.class);
        type(edit, R.id.update_address_et_name, "李五");
        // The edit is saved from the title bar, and row 2 already shows the new name when the list
        // is back in front.
        click(edit, R.id.update_titlebar_tv_right);
        assertEquals("李五", ((MeAddressData) row(addresses, lv, 2)).name);

        tap(addresses, lv, 2);
        click(next(addresses, MeUpdateAddressAty.class), R.id.update_address_btn_default);
        ok();
        // After setting the default and confirming it, the address moves to row 0 and the old
        // default's flag drops to 0.
        MeAddressData added = row(addresses, lv, 0);
        assertEquals("李五", added.name);
        assertEquals(1, added.isDefault);
        assertEquals(0, ((MeAddressData) row(addresses, lv, 1)).isDefault);

        tap(addresses, lv, 0);
        click(next(addresses, MeUpdateAddressAty.class), R.id.update_address_btn_delete);
        ok();
        assertEquals(2, list(addresses, lv).getAdapter().getCount());
        // The delete reached the server: StubServer also holds two addresses for depot 1.
        assertEquals(2, StubServer.db().addresses.stream().filter(a -> a.get("depotId").getAsInt() == 1).count());

        // pick mode: the checkout's address row opens the list, a tap hands the address back
        HashMap<String, Integer> buy = new HashMap<>();
        buy.put("goodsId", 3);
        buy.put("number", 1);
        // The checkout's intent data is a goodsId and a quantity, both stored as Integer values.
        BalanceAccountsAty checkout = startWith(BalanceAccountsAty.class, buy);
        MeAddressAty pickList = open(checkout, R.id.shop_balance_mllayout, MeAddressAty.class);
        MeAddressData other = row(pickList, lv, 1);
        tap(pickList, lv, 1);
        assertTrue(pickList.isFinishing());
        // The chosen address comes back to the checkout as its name and phone, with three spaces
        // between them.
        assertEquals(other.name + "   " + other.phone, text(checkout, R.id.accounts_tv_address_name));
    }

    @Test
    public void messagesPageAndOpenTheirPage() throws Exception {
        HomeAty home = meTab("13800000001");
        MeMsgAty msgs = open(home, R.id.me_msg_tv, MeMsgAty.class);
        // The first page holds 20 messages. The offline pull adds none, and the online pull adds
        // the remaining 2, for 22.
        assertEquals(20, list(msgs, R.id.msg_list_lv).getAdapter().getCount());
        pullUpOffline(msgs, R.id.msg_swiprLayout);
        assertEquals(20, list(msgs, R.id.msg_list_lv).getAdapter().getCount());
        pullUp(msgs, R.id.msg_swiprLayout);
        assertEquals(22, list(msgs, R.id.msg_list_lv).getAdapter().getCount());

        MessageData msg = row(msgs, R.id.msg_list_lv, 21);
        tap(msgs, R.id.msg_list_lv, 21);
        MeMsgDetailAty page = next(msgs, MeMsgDetailAty.class);
        String url = shadowOf((WebView) page.findViewById(R.id.groom_car_type_wv)).getLastLoadedUrl();
        // The detail's WebView loads a URL ending in this message's id.
        assertTrue(url.endsWith("msgId=" + msg.id));
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes the Scanner return the whole page as one token, and that
            // page must contain the message title.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(msg.title));
        }
    }
}
