package com.solvavo.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvavo.api.ui.BackgroundSkin;
import com.solvavo.api.ui.TextBoxLayout;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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
    /** The text boxes of assets/textbox.json: a plain one and one suggesting the file's items. */
    TextBoxLayout textBox, autoCompleteBox;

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
        addTextBoxes();
    }

    /** Builds the two text boxes as the widget does (attachEditor) and adds them to the form. */
    private void addTextBoxes() {
        try (InputStream in = getAssets().open("textbox.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            textBox = new TextBoxLayout(this, 0);
            autoCompleteBox = new TextBoxLayout(this, 1);
            textBox.setHint(data.getJSONObject("plain").getString("hint"));
            JSONObject auto = data.getJSONObject("autoComplete");
            autoCompleteBox.setHint(auto.getString("hint"));
            JSONArray items = auto.getJSONArray("items");
            LuaTable table = new LuaTable();
            for (int i = 0; i < items.length(); i++) {
                table.list.add(items.getString(i));
            }
            autoCompleteBox.setAutoCompleteItems(table);
            // each skin is [background colour, font colour]
            JSONArray skin = data.getJSONArray("skin"), focusSkin = data.getJSONArray("focusSkin");
            JSONArray padding = data.getJSONArray("padding");
            for (TextBoxLayout box : new TextBoxLayout[] {textBox, autoCompleteBox}) {
                box.setUnfocusedStyle(new BackgroundSkin(Color.parseColor(skin.getString(0)),
                        Color.parseColor(skin.getString(1))));
                box.setFocusedStyle(new BackgroundSkin(Color.parseColor(focusSkin.getString(0)),
                        Color.parseColor(focusSkin.getString(1))));
                box.setPaddingRects(new int[] {padding.getInt(0), padding.getInt(1),
                        padding.getInt(2), padding.getInt(3)});
                box.setInputType(data.getInt("inputType"));
                box.setWidthMatchParent(true);
                box.attachEditor();
                form.addView(box);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("textbox.json", e);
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
