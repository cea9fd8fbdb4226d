package com.brivotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotro.comment.HomeAty;
import com.brivotro.comment.LoginAty;
import com.brivotro.comment.SplashAty;
import com.brivotro.model.UserInfoData;
import com.brivotro.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bc.base.BaseAct;
import cn.bc.utils.MLAppDiskCache;
import cn.bc.utils.MLHttpRequestUtils;
import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric against the stub server, reached through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private final List<Activity> shown = new ArrayList<Activity>();

    /** Takes the test's windows away, so that no late answer or image draws into an ended test. */
    @After
    public void closeScreens() {
        settle();
        for (Activity aty : shown) {
            try {
                aty.getWindowManager().removeViewImmediate(aty.getWindow().getDecorView());
            } catch (RuntimeException ignored) {
                // never shown, or already gone
            }
        }
    }

    @Before
    public void watchScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                shown.add(a);
            }

            public void onActivityDestroyed(Activity a) {
                shown.remove(a);
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    @Before
    public void resetServer() {
        StubServer.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Idles the main looper until every request has answered and its callback has run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (MLHttpRequestUtils.getPendingCount() == 0 || System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        T aty = Robolectric.buildActivity(cls).setup().get();
        settle();
        return aty;
    }

    /** Starts the activity that {@code from} asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        org.junit.Assert.assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        T aty = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return aty;
    }

    /** Caches a seed user as a past login would have. */
    public static void cacheUser(String phone, String pwd) {
        UserInfoData user = new UserInfoData();
        user.phone = phone;
        user.pwd = pwd;
        MLAppDiskCache.setUser(user);
    }

    /** Starts the app at its splash screen and lets the splash's delay run out. */
    public static SplashAty splash() {
        SplashAty aty = Robolectric.buildActivity(SplashAty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
        return aty;
    }

    /** Starts a screen with the data another screen would hand it through startAct. */
    public static <T extends Activity> T startWith(Class<T> cls, Serializable data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(BaseAct.INTENT_DATA, data);
        T aty = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return aty;
    }

    /** Shows one of Home's five tabs. */
    public static void tab(HomeAty home, int index) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
    }

    /** Types a phone and password on the login screen and taps login. */
    public static LoginAty login(String phone, String pwd) {
        LoginAty aty = start(LoginAty.class);
        type(aty, R.id.login_et_name, phone);
        type(aty, R.id.login_et_pwd, pwd);
        click(aty, R.id.login_btn);
        return aty;
    }

    /** Logs a seed shop in on the login screen and returns Home. */
    public static HomeAty home(String phone, String pwd) {
        return next(login(phone, pwd), HomeAty.class);
    }

    /** Starts the app as a seed shop that logged in before, and shows the 我的 tab. */
    public static HomeAty meTab(String phone) {
        cacheUser(phone, "123456");
        HomeAty home = next(splash(), HomeAty.class);
        tab(home, 4);
        return home;
    }

    /** Taps the positive button of the dialog shown last. */
    public static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Waits for a toast that a pay stand-in's answer, coming back on a thread of its own, shows. */
    public static void awaitToast(String expected) {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            settle();
        }
        org.junit.Assert.assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a view that opens another screen, and returns that screen. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        return next(from, cls);
    }

    public static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    public static void type(Activity aty, int id, String text) {
        ((TextView) aty.findViewById(id)).setText(text);
    }

    public static void click(Activity aty, int id) {
        View v = aty.findViewById(id);
        v.performClick();
        settle();
    }

    /** Scrolls the refresh layout's content to its end and pulls up, asking for the next page. */
    public static void pullUp(Activity aty, int layoutId) {
        ViewGroup layout = (ViewGroup) aty.findViewById(layoutId);
        shadowOf(Looper.getMainLooper()).idle();
        layout.getChildAt(0).scrollTo(0, 100000);
        float from = layout.getHeight() - 5, to = 5;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int k = 1; k <= 4; k++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, from + (to - from) * k / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, to, 0));
        settle();
    }

    /** Pulls up while the proxy answers every request with a server error, as on a network failure. */
    public static void pullUpOffline(Activity aty, int layoutId) throws IOException {
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        try {
            pullUp(aty, layoutId);
        } finally {
            StubServer.start();
            down.stop(0);
        }
    }
}
