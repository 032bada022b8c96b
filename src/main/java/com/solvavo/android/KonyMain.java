package com.solvavo.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvavo.api.ui.ChartContainer;
import com.solvavo.vm.Function;
import com.syberix.chartInterfacejson.KGLChartInterfaceJson;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The start: the activity the host launches. It sets the runtime going and shows the form, a
 * vertical layout holding the app's widgets.
 */
public class KonyMain extends FragmentActivity {

    private static final String TAG = "KonyMain";

    // Logging switches read by the widgets.
    public static boolean debugEnabled = true, loggingEnabled = true, g_2 = true;
    // The device's API level, under the names the widgets read it by.
    public static final int e_2 = Build.VERSION.SDK_INT, sdkVersion = e_2, apiLevel = e_2;

    private static Context appContext;
    private static KonyMain current;
    private static CallbackHandler handler;

    /** The function the activity reports back to, cleared with null. */
    Function callbackFunction;
    /** The form: a vertical layout holding one of each widget. */
    LinearLayout form;

    public static Context getAppContext() {
        return appContext;
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static KonyMain getActivityContext() {
        return current;
    }

    /** The handler that runs every callback message (what == 1) on the main thread. */
    public static Handler f() {
        return handler;
    }

    public static void postOnUiThread(Runnable task) {
        handler.post(task);
    }

    public void setCallbackFunction(Function function) {
        this.callbackFunction = function;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        current = this;
        handler = new CallbackHandler();
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(this);
        scroller.addView(form);
        setContentView(scroller);
        addChart();
    }

    /** The chart, made from its properties, data and events in assets/chart.json. */
    private void addChart() {
        try (InputStream in = getAssets().open("chart.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            ChartContainer chart = new ChartContainer(this, new KGLChartInterfaceJson(
                    json.getJSONObject("properties").toString(), json.getJSONObject("data").toString(),
                    json.getJSONObject("events").toString()), json.getString("id"));
            chart.attachChart();
            form.addView(chart);
        } catch (Exception e) {
            Log.e(TAG, "chart.json", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /**
     * Calls <code>((Function) msg.obj).execute({key0, key1, ...})</code> with the bundle's values as
     * they were put. A message flagged DropMultipleTaps is dropped while an earlier flagged one
     * is still waiting in the queue.
     */
    static final class CallbackHandler extends Handler {

        private boolean tapQueued;

        CallbackHandler() {
            super(Looper.getMainLooper());
        }

        private static boolean isTap(Message msg) {
            Bundle data = msg.peekData();
            return data != null && data.getBoolean("DropMultipleTaps");
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (isTap(msg)) {
                if (tapQueued) {
                    return false;
                }
                tapQueued = true;
            }
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            if (isTap(msg)) {
                tapQueued = false;
            }
            Bundle data = msg.getData();
            ArrayList<Object> args = new ArrayList<>();
            for (int i = 0; data.containsKey("key" + i); i++) {
                args.add(data.get("key" + i));
            }
            try {
                ((Function) msg.obj).execute(args.toArray());
            } catch (Exception e) {
                Log.e(TAG, "callback failed", e);
            }
        }
    }
}
