/*
 * Builds a bottom-bar style popup with three linked lists for province, city and district, all
 * filled from a JSON resource read once in the constructor. Picking a province refills the cities
 * and selects the first one. Picking a city refills the districts and selects the first one. The
 * three selected indexes are kept in fields. "确定" joins the selected names with spaces and passes
 * them to the caller's IEvent after dismissing.
 */
package cn.ml.base.widget.citypop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cn.ml.base.utils.IEvent;

import com.brivotro.R;

/**
 * Region picker: three lists (province, city, district) from res/raw/ml_city.json; "确定" reports
 * "province city district" (e.g. "广东省 深圳市 南山区") through IEvent.onEvent(this, region).
 */
public class MLCityPop extends PopupWindow {

    public final ListView mProvinceLv;
    public final ListView mCityLv;
    public final ListView mAreaLv;
    public final TextView mOkTv;
    public final TextView mCancelTv;

    private final Activity mActivity;
    /**
     * Array of provinces; each holds "name" and a "city" array, and each city holds "name" and an
     * "area" array of district strings.
     */
    private final JSONArray mData;
    private final ArrayAdapter<String> mProvinceAdapter;
    private final ArrayAdapter<String> mCityAdapter;
    private final ArrayAdapter<String> mAreaAdapter;
    /**
     * Indexes of the current province, city and district within their adapters; they are always
     * reset together down the chain.
     */
    private int mProvince, mCity, mArea;

    public MLCityPop(Activity activity, final IEvent<String> event) {
        mActivity = activity;
        // Must run before the lists are built, because the province adapter is filled from it
        // within this constructor.
        mData = readData();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFFF2F2F2);
        mCancelTv = barText("取消", Gravity.LEFT | Gravity.CENTER_VERTICAL);
        TextView title = barText("选择地区", Gravity.CENTER);
        title.setTextColor(0xFF333333);
        mOkTv = barText("确定", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Equal weights split the bar into thirds: cancel on the left, title in the middle,
        // confirm on the right.
        bar.addView(mCancelTv, new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(title, new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(mOkTv, new LinearLayout.LayoutParams(0, dp(44), 1));
        root.addView(bar);

        LinearLayout lists = new LinearLayout(activity);
        mProvinceLv = newList(lists);
        mCityLv = newList(lists);
        mAreaLv = newList(lists);
        // The three lists share a fixed 240dp height, each taking one third of the width.
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));

        mProvinceAdapter = newAdapter(mProvinceLv);
        mCityAdapter = newAdapter(mCityLv);
        mAreaAdapter = newAdapter(mAreaLv);
        mProvinceAdapter.addAll(names(mData, "name"));
        // Selecting the first province also fills the city and district lists, so the confirm
        // button always has all three values.
        selectProvince(0);

        mProvinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince(position);
            }
        });
        mCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position);
            }
        });
        mAreaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index changes here; lower lists do not exist for districts, so nothing
                // else needs refilling.
                mArea = position;
                mAreaLv.setItemChecked(position, true);
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads names from the adapters at the stored indexes, e.g. province 0, city 2,
                // area 1 gives "<p0> <c2> <a1>".
                String region = mProvinceAdapter.getItem(mProvince) + " " + mCityAdapter.getItem(mCity)
                        + " " + mAreaAdapter.getItem(mArea);
                dismiss();
                // Dismisses before reporting, so the listener can open another popup or window
                // without this one still showing.
                event.onEvent(MLCityPop.this, region);
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus plus outside touch plus a background drawable let a tap outside or the back key
        // dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    private void selectProvince(int position) {
        // Set before the cities() call below, which looks up the city array through mProvince.
        mProvince = position;
        mProvinceLv.setItemChecked(position, true);
        mCityAdapter.clear();
        mCityAdapter.addAll(names(cities(), "name"));
        // Selecting city 0 resets the district list, so stale indexes from the old province never
        // remain.
        selectCity(0);
    }

    private void selectCity(int position) {
        mCity = position;
        mCityLv.setItemChecked(position, true);
        // Throws if the city has no "area" array, since optJSONArray then returns null.
        JSONArray areas = cities().optJSONObject(position).optJSONArray("area");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < areas.length(); i++) {
            list.add(areas.optString(i));
        }
        mAreaAdapter.clear();
        mAreaAdapter.addAll(list);
        // Resets the district index to match the refilled list's first entry.
        mArea = 0;
        mAreaLv.setItemChecked(0, true);
    }

    private JSONArray cities() {
        return mData.optJSONObject(mProvince).optJSONArray("city");
    }

    /**
     * Collects the given string key from each object in order; a missing key gives an empty
     * string.
     */
    private static List<String> names(JSONArray array, String key) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i).optString(key));
        }
        return list;
    }

    /**
     * Reads the whole raw resource into memory and parses it; a missing resource or bad JSON
     * aborts construction with a RuntimeException.
     */
    private JSONArray readData() {
        try {
            InputStream in = mActivity.getResources().openRawResource(R.raw.ml_city);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private TextView barText(String text, int gravity) {
        TextView tv = new TextView(mActivity);
        tv.setText(text);
        tv.setGravity(gravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(0xFFE8453C);
        tv.setPadding(dp(15), 0, dp(15), 0);
        return tv;
    }

    private ListView newList(LinearLayout parent) {
        ListView lv = new ListView(mActivity);
        // Single-choice mode with the activated list item layout highlights the checked row.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        parent.addView(lv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return lv;
    }

    private ArrayAdapter<String> newAdapter(ListView lv) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        lv.setAdapter(adapter);
        return adapter;
    }

    private int dp(int v) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 15dp at density 1.5 gives 22.5 + 0.5 =
        // 23px.
        return (int) (v * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
