/*
 * Starts the app's launcher activity under Robolectric, lets the main looper run, then follows the
 * screens it starts until none is pending. With -Dphone on the login screen it types the
 * credentials, clicks login and follows again. start drives the run, follow drains the
 * started-activity queue, and print walks the final decor view before it is drawn to a bitmap.
 */
package com.brivotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotro.comment.LoginAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the app as Android starts it, against the stub server. Prints the
 * screen that comes up and writes target/screen.png; -Dphone and -Dpassword log in on the login
 * screen. Surefire's default run leaves it out; `mvn test -Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * Returns the last activity started, or aty itself when nothing was started;
     * getNextStartedActivity removes each intent it returns, and a new activity may start another,
     * so a whole chain is followed.
     */
    private Activity follow(Activity aty) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                // Only explicit intents work here: one without a component makes getComponent()
                // null and this line throw.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                aty = Robolectric.buildActivity(cls, intent).setup().visible().get();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            settle();
        }
        return aty;
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity aty = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Runs 2.1 s of main-looper time so posts delayed up to then fire before the queue is
        // followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
        aty = follow(aty);
        String phone = System.getProperty("phone");
        // Login is tried only when -Dphone is given and the screen reached is LoginAty; a missing
        // -Dpassword types an empty password.
        if (phone != null && aty instanceof LoginAty) {
            type(aty, R.id.login_et_name, phone);
            type(aty, R.id.login_et_pwd, System.getProperty("password", ""));
            click(aty, R.id.login_btn);
            aty = follow(aty);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        System.out.println("Screen: " + aty.getClass().getName());
        View root = aty.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // The hint stands in for empty text, so an empty input field prints its hint; newlines
            // are flattened to keep one view per line.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text.toString().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
