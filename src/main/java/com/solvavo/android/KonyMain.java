package com.solvavo.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.image.ImageJSLibrary;
import app.image.ImagingLibrary;
import app.image.RawBytesJSLibrary;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.ApplicationLibrary;
import com.solvavo.js.api.DataStoreLibrary;
import com.solvavo.js.api.KonyLibrary;
import com.solvavo.js.api.NetLibrary;
import com.solvavo.js.api.OSLibrary;
import com.solvavo.js.appsrc.PaaSLicenseSource;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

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
    /** The form as a widget: its view is the screen that shows the form, rendered once laid out. */
    final LuaWidget formWidget = new LuaWidget() {
        {
            setTable("id", "form");
        }

        @Override
        public View getWidget() {
            return (View) form.getParent();
        }
    };
    /** The app's life-cycle callbacks and initialization events, set by its scripts. */
    ApplicationLibrary application;

    public static Context getAppContext() {
        return appContext;
    }

    public static KonyMain getActContext() {
        return current;
    }

    public static KonyMain getActivityContext() {
        return current;
    }

    /** The form on the screen, as a widget. */
    public static LuaWidget getCurrentForm() {
        return current.formWidget;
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
        scroller.post(() -> formWidget.widgetState = LuaWidget.KONY_WIDGET_RENDERED);
        KonyJSVM.registerLibrary(new ImagingLibrary());
        KonyJSVM.registerJSLibrary("kony.image.Image", new ImageJSLibrary());
        KonyJSVM.registerJSLibrary("kony.types.RawBytes", new RawBytesJSLibrary());
        startScripts();
    }

    /**
     * Starts the VM with the platform libraries, loads the license script and the app's startup
     * script (assets/startup.js), and runs the app's postappinit.
     */
    private void startScripts() {
        KonyJSVM.registerLibrary(new KonyLibrary());
        KonyJSVM.registerLibrary(new OSLibrary());
        KonyJSVM.registerLibrary(new DataStoreLibrary());
        KonyJSVM.registerLibrary(application = new ApplicationLibrary());
        KonyJSVM.registerLibrary(new NetLibrary());
        KonyJSVM.start();
        KonyJSVM.setGlobal("constants", ApplicationLibrary.constants());
        KonyJSVM.load(new PaaSLicenseSource());
        try (InputStream in = getAssets().open("startup.js")) {
            KonyJSVM.evaluate(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), "startup.js");
        } catch (IOException e) {
            Log.e(TAG, "no startup script", e);
        }
        application.fire("postappinit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.fire("onforeground");
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.fire("onbackground");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            application.fire("onappterminate");
        }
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
