/*
 * Single shared list of open screens, filled and emptied by BaseAct's onCreate and onDestroy.
 * finishAllActivity finishes every listed screen that is not already finishing, then clears the
 * list. The methods that touch the list are synchronized on the instance.
 */
package cn.ml.base.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录 BaseAct 打开的界面，AppExit 关闭全部界面（进程保留）
 */
public class MLAppManager {

    private static final MLAppManager INSTANCE = new MLAppManager();

    private final List<Activity> mActivities = new ArrayList<Activity>();

    public static MLAppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized void finishAllActivity() {
        // Looping over a copy keeps the loop unaffected if the list changes while screens are
        // finishing.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    public void AppExit(Context context) {
        finishAllActivity();
    }
}
