/*
 * Drives the app's start, login, register, password-reset, home-tab and city-popup screens through
 * their real views under Robolectric, against the stub server's seed data. Each test types and
 * clicks through AppTestBase helpers, calls settle() between steps, and checks the toast text, the
 * user kept by MLAppDiskCache, the chat user of the EMChatManager stub or the screen expected
 * next.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotro.comment.ForgetAty;
import com.brivotro.comment.HomeAty;
import com.brivotro.comment.LoginAty;
import com.brivotro.comment.RegisterAty;
import com.brivotro.comment.SplashAty;
import com.brivotro.widget.PopListView;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bc.utils.MLAppDiskCache;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensLoginWithoutACachedUserAndHomeWithOne() {
        SplashAty first = Robolectric.buildActivity(SplashAty.class).setup().get();
        // Idles 1.6 s of looper time before the splash's next screen is checked; no user has been
        // cached yet, so LoginAty is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
        next(first, LoginAty.class);

        // With phone 13800000001 and password 123456 cached, the splash is expected to reach
        // HomeAty, with user id 1 cached and u1 as the chat user.
        cacheUser("13800000001", "123456");
        SplashAty again = splash();
        next(again, HomeAty.class);
        assertEquals(1, MLAppDiskCache.getUser().id);
        assertEquals("u1", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void loginOpensHomeWithFiveTabsAndChecksEmptyFields() {
        // An empty password is refused with a toast and no user is cached.
        LoginAty aty = login("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(MLAppDiskCache.getUser());

        aty = login("13800000001", "123456");
        settle();
        // After a successful login the check flag is set and the entered password is kept with the
        // cached user.
        assertTrue(MLAppDiskCache.getCheck());
        assertEquals("123456", MLAppDiskCache.getUser().pwd);
        assertEquals("u1", EMChatManager.getInstance().getCurrentUser());
        HomeAty home = next(aty, HomeAty.class);
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals("商城", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.textview)).getText());
    }

    @Test
    public void registerLogsTheNewShopIn() {
        RegisterAty aty = start(RegisterAty.class);
        type(aty, R.id.register_et_phone, "13900000009");
        type(aty, R.id.register_et_pwd, "abcdef");
        type(aty, R.id.register_et_confirm_pwd, "abcdef");
        click(aty, R.id.register_btn_submit);
        // Submitting with the agreement box unticked is refused with a toast; after ticking it a
        // second submit caches the new phone and leads to HomeAty.
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) aty.findViewById(R.id.checkbox)).setChecked(true);
        click(aty, R.id.register_btn_submit);
        settle();
        assertEquals("13900000009", MLAppDiskCache.getUser().phone);
        next(aty, HomeAty.class);
    }

    @Test
    public void resetPasswordChecksAMismatchAndTheNewOneLogsIn() {
        ForgetAty aty = start(ForgetAty.class);
        type(aty, R.id.forget_et_phone, "13800000002");
        type(aty, R.id.forget_et_pwd, "654321");
        // 654320 differs from 654321 in its last digit, so the confirm step is refused with a
        // mismatch toast.
        type(aty, R.id.forget_et_confirm_pwd, "654320");
        click(aty, R.id.forget_btn_confirm);
        assertEquals("密码和确认密码不一样", ShadowToast.getTextOfLatestToast());

        type(aty, R.id.forget_et_confirm_pwd, "654321");
        click(aty, R.id.forget_btn_confirm);
        // On a match the activity shows the success toast and finishes, and the new password then
        // logs phone 13800000002 in as user id 2.
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(aty.isFinishing());

        next(login("13800000002", "654321"), HomeAty.class);
        assertEquals(2, MLAppDiskCache.getUser().id);
    }

    @Test
    public void eachHomeTabShowsTheServersData() {
        // cacheUser and splash() run first so a user is in place before HomeAty is started
        // directly.
        cacheUser("13800000001", "123456");
        splash();
        HomeAty home = start(HomeAty.class);
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);

        assertTrue(((ListView) home.findViewById(R.id.main_lv)).getAdapter().getCount() > 0);
        assertTrue(((android.widget.GridView) home.findViewById(R.id.main_grid)).getAdapter().getCount() > 0);

        // Each tab switch is followed by settle() before that tab's views are read; tab indexes
        // start at 0.
        tabs.setCurrentTab(1);
        settle();
        assertTrue(((ListView) home.findViewById(R.id.filter_lv)).getAdapter().getCount() > 0);

        tabs.setCurrentTab(2);
        settle();
        // The chat tab is only checked for being shown, not for its rows.
        assertTrue(home.findViewById(R.id.ease_conversation_lv).isShown());

        tabs.setCurrentTab(3);
        settle();
        // The stub server's data gives user 1 exactly two goods in the cart.
        assertEquals(2,
                ((ListView) home.findViewById(R.id.car_goods_lv)).getAdapter().getCount());

        tabs.setCurrentTab(4);
        settle();
        assertEquals("汽修一号店", ((TextView) home.findViewById(R.id.me_tv_confirm)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.me_tv_moeny)).getText().toString().contains("1000"));
    }

    @Test
    public void popListShowsItsListAndClosesOnATouchBelowIt() {
        Activity aty = start(LoginAty.class);
        PopListView pop = new PopListView(aty,
                new ArrayAdapter<String>(aty, android.R.layout.simple_list_item_1, new String[]{"北京", "上海"}), null);
        pop.showAtLocation(aty.getWindow().getDecorView(), 0, 0, 0);
        settle();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.pop_city);
        assertEquals(2, list.getAdapter().getCount());

        View content = pop.getContentView();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP events are sent: one a pixel above the list's bottom keeps the popup
        // showing, one 5 px below it dismisses it.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, list.getBottom() - 1, 0));
        assertTrue(pop.isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, list.getBottom() + 5, 0));
        assertFalse(pop.isShowing());
    }
}
