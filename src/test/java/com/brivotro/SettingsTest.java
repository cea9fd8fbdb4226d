/*
 * Covers the settings screen behind the me tab's gear button and the pages it leads to: the update
 * notice and APK download, the cache size and clearing, the about page, password change, feedback,
 * share and log-out. Each test signs in first, then checks both the screens and what
 * StubServer.db() recorded. The update test adds a newer version record before starting HomeAty
 * again, and it waits for the download by idling the main looper against a wall-clock limit.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivotro.comment.HomeAty;
import com.brivotro.comment.LoginAty;
import com.brivotro.comment.SplashAty;
import com.brivotro.me.MeAboutUsAty;
import com.brivotro.me.MeBackMessageAty;
import com.brivotro.me.MeSetUpAty;
import com.brivotro.me.MeUpdatePwdAty;
import com.brivotro.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.bc.utils.MLAppDiskCache;
import cn.ml.base.utils.MLStrUtil;
import cn.ml.base.utils.MLUpdateManager;

public class SettingsTest extends AppTestBase {

    /** Me tab, then the gear button. */
    private static MeSetUpAty settings(HomeAty home) {
        // Switches home to tab 4, where the gear button is, before clicking it.
        tab(home, 4);
        click(home, R.id.me_ib_set);
        return next(home, MeSetUpAty.class);
    }

    /**
     * Builds a version record numbered 3 for platform 1; the update test shows that isEnforce 1
     * makes the notice mandatory and 0 makes it optional.
     */
    private static void addVersion3(int isEnforce) {
        JsonObject v = new JsonObject();
        v.addProperty("id", 3);
        v.addProperty("version", 3);
        v.addProperty("platform", 1);
        v.addProperty("detail", "1. 新增订单提醒");
        v.addProperty("isEnforce", isEnforce);
        v.addProperty("downloadLink", "http://203.0.113.10:8080/app/download/brivotro-3.apk");
        StubServer.db().versions.add(v);
    }

    @Test
    public void olderClientGetsTheUpdateDialogAndDownloadsTheApk() throws Exception {
        home("13800000001", "123456");
        // Right after login no notice appears, so the seed versions offer nothing newer than the
        // client.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With version 3 added and enforced, the next HomeAty shows its detail text with no
        // negative button, and back does not dismiss it.
        addVersion3(1);
        HomeAty home = start(HomeAty.class);
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("1. 新增订单提醒", shadowOf(notice).getMessage().toString());
        assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        notice.onBackPressed();
        assertTrue(notice.isShowing());

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the latest dialog is
        // now the download one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog download = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(notice.isShowing());
        // Waits up to 10 seconds of wall time, sleeping 10 ms and idling the main looper on each
        // pass so that work posted to it runs; the assert after the loop fails if the dialog is
        // still up at the limit.
        long end = System.currentTimeMillis() + 10000;
        while (download.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(download.isShowing());
        // The server logged the APK path, and the install intent views the downloaded file with
        // the APK MIME type; the non-empty length shows that bytes were written.
        assertTrue(StubServer.db().downloads.contains("/app/download/brivotro-3.apk"));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(MLUpdateManager.APK_MIME, install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // Index 2 is taken to be the version added above; with its flag cleared, the notice gains
        // a negative button and back dismisses it.
        StubServer.db().versions.get(2).addProperty("isEnforce", 0);
        start(HomeAty.class);
        notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("以后再说", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        notice.onBackPressed();
        assertFalse(notice.isShowing());
    }

    @Test
    public void settingsShowVersionAndCacheClearsAndAboutPageOpens() throws Exception {
        HomeAty home = home("13800000001", "123456");
        // A 20 KB file (20 × 1024 = 20480 bytes) in the files directory makes the cache size read
        // in KB; after clearing it reads in bytes.
        FileOutputStream junk = new FileOutputStream(new File(home.getFilesDir(), "junk.bin"));
        junk.write(new byte[20 * 1024]);
        junk.close();

        MeSetUpAty set = settings(home);
        assertEquals("1.1", text(set, R.id.set_tv_version_right));
        String before = text(set, R.id.set_tv_clean_right);
        assertTrue(before, before.endsWith("KB"));
        click(set, R.id.set_ll_clean);
        String after = text(set, R.id.set_tv_clean_right);
        assertTrue(after, after.endsWith("Byte"));
        // Clearing keeps the cached user, id 1, so the login survives.
        assertEquals(1, MLAppDiskCache.getUser().id);

        click(set, R.id.set_about_us);
        MeAboutUsAty about = next(set, MeAboutUsAty.class);
        String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.groom_car_type_wv)).getLastLoadedUrl();
        // The about page's URL is fetched for real; the \A delimiter makes Scanner return the
        // whole body as one token.
        InputStream in = new URL(url).openStream();
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h3>关于我们</h3>"));
        in.close();
    }

    /**
     * Types the same new password into both new fields, so a mismatch between them is never tested
     * through this helper.
     */
    private static MeUpdatePwdAty submitPwd(MeUpdatePwdAty aty, String old, String pwd) {
        type(aty, R.id.old_et_pwd, old);
        type(aty, R.id.new_et_pwd, pwd);
        type(aty, R.id.new_two_et_pwd, pwd);
        click(aty, R.id.update_btn_pwd);
        return aty;
    }

    @Test
    public void passwordChangeChecksTheOldOneAndTheNewOneLogsIn() {
        MeSetUpAty set = settings(home("13800000002", "123456"));
        click(set, R.id.set_tv_update_pwd);
        MeUpdatePwdAty aty = next(set, MeUpdatePwdAty.class);

        // A wrong old password is refused; then a new password equal to the old one is refused,
        // and the stored hash stays the MD5 of the old one.
        submitPwd(aty, "111111", "654321");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        submitPwd(aty, "123456", "123456");
        assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());
        assertEquals(MLStrUtil.MD5("123456"), StubServer.db().users.get(1).get("pwd").getAsString());

        // A valid change finishes the screen and opens login with the new password filled in;
        // logging in with it reaches home, and a fresh splash then goes straight to home.
        submitPwd(aty, "123456", "654321");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());
        LoginAty login = next(aty, LoginAty.class);
        assertEquals("654321", text(login, R.id.login_et_pwd));
        click(login, R.id.login_btn);
        settle();
        next(login, HomeAty.class);

        SplashAty splash = splash();
        next(splash, HomeAty.class);
    }

    @Test
    public void feedbackIsStoredOnTheServer() {
        MeSetUpAty set = settings(home("13800000001", "123456"));
        click(set, R.id.set_tv_to_you);
        MeBackMessageAty aty = next(set, MeBackMessageAty.class);
        type(aty, R.id.message_et_con, "希望增加发票功能");
        click(aty, R.id.message_btn);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());
        // The last feedback row is the one just sent, and it carries depotId 1 for the signed-in
        // account.
        JsonObject row = StubServer.db().feedback.get(StubServer.db().feedback.size() - 1);
        assertEquals("希望增加发票功能", row.get("content").getAsString());
        assertEquals(1, row.get("depotId").getAsInt());
    }

    @Test
    public void shareSheetGetsTheServersTitleContentAndLink() {
        MeSetUpAty set = settings(home("13800000001", "123456"));
        click(set, R.id.set_tv_share);
        // Share starts a chooser that wraps an ACTION_SEND intent; its subject is the server's
        // title and its text contains the server's content and link.
        Intent chooser = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        JsonObject share = StubServer.db().share;
        assertEquals(share.get("title").getAsString(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(share.get("content").getAsString()));
        assertTrue(body, body.contains(share.get("link").getAsString()));
    }

    @Test
    public void logOutClosesEveryScreenAndTheNextStartGoesToLogin() {
        HomeAty home = home("13800000001", "123456");
        MeSetUpAty set = settings(home);
        // Log-out asks for confirmation; the positive button finishes both home and settings.
        click(set, R.id.set_up_btn);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(home.isFinishing());
        assertTrue(set.isFinishing());
        LoginAty login = next(set, LoginAty.class);
        // Login keeps the account name and leaves the password empty; a fresh splash then goes to
        // login, not home.
        assertEquals("13800000001", text(login, R.id.login_et_name));
        assertEquals("", text(login, R.id.login_et_pwd));

        SplashAty splash = splash();
        next(splash, LoginAty.class);
    }
}
