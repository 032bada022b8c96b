/*
 * Hosts the whole app in one activity. onCreate records the static context, activity and callback
 * handler, builds a vertical form inside a ScrollView and fills it with widgets configured from
 * JSON asset files. Only then does it start the JS VM, so the scripts find every widget already in
 * place. Other code reaches the activity statically through getActContext, getCurrentForm,
 * postOnUiThread and the callback handler, which runs script functions posted as messages on the
 * main thread. The life-cycle methods fire the application's events, and onDestroy releases the
 * recorder and the chart containers.
 */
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.image.ImageJSLibrary;
import app.image.ImagingLibrary;
import app.image.LuaValueUtil;
import app.image.PullEvent;
import app.image.RawBytesJSLibrary;

import com.solvavo.api.ui.BackgroundSkin;
import com.solvavo.api.ui.ChartContainer;
import com.solvavo.api.ui.FieldController;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Tab;
import com.solvavo.api.ui.TabLayout;
import com.solvavo.api.ui.TextBoxLayout;
import com.solvavo.api.ui.TextStyle;
import com.solvavo.api.ui.VideoRecorderView;
import com.solvavo.js.api.ApplicationLibrary;
import com.solvavo.js.api.DataStoreLibrary;
import com.solvavo.js.api.KonyLibrary;
import com.solvavo.js.api.NetLibrary;
import com.solvavo.js.api.OSLibrary;
import com.solvavo.js.appsrc.PaaSLicenseSource;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;
import com.syberix.chartInterfacejson.KGLChartInterfaceJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start: the activity the host launches. It sets the runtime going and shows the form, a
 * vertical layout holding the app's widgets.
 */
public class KonyMain extends FragmentActivity {

    private static final String TAG = "KonyMain";

    // Logging switches read by the widgets.
    public static boolean debugEnabled = true, loggingEnabled = true, imageDebugEnabled = true;
    // The device's API level, under the names the widgets read it by.
    public static final int sdkVersion = Build.VERSION.SDK_INT, apiLevel = sdkVersion;

    /**
     * The application context, which outlives this activity. It is set in onCreate and is null
     * before the first activity is created.
     */
    private static Context appContext;
    /**
     * The most recently created activity. onDestroy clears it only while it still refers to that
     * activity, so a newer instance that has already replaced it stays set.
     */
    private static KonyMain current;
    /**
     * Replaced by a new handler in every onCreate. All of these handlers use the main looper, so
     * messages already queued on an older one still run.
     */
    private static CallbackHandler handler;

    /** The function the activity reports back to, cleared with null. */
    Function callbackFunction;
    /** The form: a vertical layout holding one of each widget. */
    LinearLayout form;
    /** The form's segment, fed from assets/segment.json. */
    public PullEvent segment;
    /** The form's check group, fed from assets/tabs.json. */
    public TabLayout tabs;
    /** The form's controller: the group's items and the form's text fields report to it. */
    public FieldController controller;
    /** The video recorder on the form. */
    VideoRecorderView recorder;
    /** The web widget, showing the page in assets/web.html. */
    KonyWeb web;
    /** The form as a widget: its view is the screen that shows the form, rendered once laid out. */
    final LuaWidget formWidget = new LuaWidget() {
        {
            // This runs as the anonymous class's initializer, so the id is set before any caller
            // can see the widget.
            setTable("id", "form");
        }

        @Override
        public View getWidget() {
            // The form's parent is the ScrollView made in onCreate, so the widget's view is the
            // scroller, not the LinearLayout. Before onCreate, form is null and this throws.
            return (View) form.getParent();
        }
    };
    /** The app's life-cycle callbacks and initialization events, set by its scripts. */
    ApplicationLibrary application;
    /** Whether the activity has been resumed before. */
    private boolean resumed;

    public static Context getAppContext() {
        return appContext;
    }

    public static KonyMain getActContext() {
        return current;
    }

    /**
     * Returns the same thing as getActContext: the latest activity, or null once onDestroy has
     * cleared it.
     */
    public static KonyMain getActivityContext() {
        return current;
    }

    /** The form on the screen, as a widget. */
    public static LuaWidget getCurrentForm() {
        // Needs a current activity. After onDestroy has cleared it, current is null and this
        // throws NullPointerException.
        return current.formWidget;
    }

    /** The handler that runs every callback message (what == 1) on the main thread. */
    public static Handler getCallbackHandler() {
        return handler;
    }

    public static void postOnUiThread(Runnable task) {
        // Runs the task on the main thread. Before the first onCreate the handler is null and this
        // throws.
        handler.post(task);
    }

    /**
     * Passing null clears the function, which gives the back key its default behaviour again.
     */
    public void setCallbackFunction(Function function) {
        this.callbackFunction = function;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are set before any widget is built, so static lookups from the widgets, such
        // as KonyWeb's use of getActivityContext, find this activity.
        appContext = getApplicationContext();
        current = this;
        handler = new CallbackHandler();
        form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // The form sits in a ScrollView so that a form taller than the screen can scroll. This
        // scroller is what formWidget returns as its view.
        ScrollView scroller = new ScrollView(this);
        scroller.addView(form);
        setContentView(scroller);
        try {
            // segment.json must hold a JSON object. It is converted to a LuaTable for the
            // PullEvent, and the segment's view is the first child of the form.
            segment = new PullEvent(this, (LuaTable) LuaValueUtil.fromJson(new JSONObject(readAsset("segment.json"))));
            form.addView(segment.getWidget());
            // The order of these calls is the order in which the widgets appear on the form.
            // addTabGroup must run before addTextBoxes, because it creates the controller that the
            // text fields are registered with.
            addTabGroup();
            addTextBoxes();
            addRecorder();
            addWeb();
            addChart();
            // The scripts start last, after every widget exists.
            startScripts();
        } catch (IOException | JSONException e) {
            // A missing or malformed asset stops the activity with an unchecked exception that
            // carries the original cause.
            throw new IllegalStateException("the app's asset files", e);
        }
    }

    /**
     * Starts the VM with the platform libraries, loads the license script and the app's startup
     * script (assets/startup.js), and runs the app's postappinit.
     */
    private void startScripts() throws IOException {
        // Every library is registered before KonyJSVM.start. The two JS libraries are bound to the
        // constructor names the scripts use.
        KonyJSVM.registerLibrary(new ImagingLibrary());
        KonyJSVM.registerJSLibrary("kony.image.Image", new ImageJSLibrary());
        KonyJSVM.registerJSLibrary("kony.types.RawBytes", new RawBytesJSLibrary());
        KonyJSVM.registerLibrary(new KonyLibrary());
        KonyJSVM.registerLibrary(new OSLibrary());
        KonyJSVM.registerLibrary(new DataStoreLibrary());
        // The ApplicationLibrary is also kept in a field, so that the life-cycle methods can fire
        // its events.
        KonyJSVM.registerLibrary(application = new ApplicationLibrary());
        KonyJSVM.registerLibrary(new NetLibrary());
        KonyJSVM.start();
        // The global is set after start but before any script runs, so startup.js can already read
        // constants.
        KonyJSVM.setGlobal("constants", ApplicationLibrary.constants());
        // The license script loads before the app's own startup script.
        KonyJSVM.load(new PaaSLicenseSource());
        KonyJSVM.evaluate(readAsset("startup.js"), "startup.js");
        // postappinit fires only after startup.js has run, so any handlers that script sets are in
        // place.
        application.fire("postappinit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onforeground is for a return to the foreground, not for the launch itself
        if (resumed) {
            application.fire("onforeground");
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This fires on every pause, including the one before the activity is destroyed.
        application.fire("onbackground");
    }

    /** The text of a data file in the app's assets. */
    String readAsset(String name) throws IOException {
        // try-with-resources closes the asset stream even when reading throws. The whole file is
        // read at once and decoded as UTF-8.
        try (InputStream in = getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Adds the check group built from assets/tabs.json: its items, a page each, and its styles. */
    private void addTabGroup() throws IOException, JSONException {
        // tabs.json needs singleSelect, items and the three style objects. height is optional and
        // gives -1 when absent.
        JSONObject data = new JSONObject(readAsset("tabs.json"));
        tabs = new TabLayout(this);
        // The controller is made with the layout before any Tab, since each Tab is given both.
        controller = new FieldController(tabs);
        tabs.setSingleSelect(data.getBoolean("singleSelect"));
        tabs.setTabHeight(data.optInt("height", -1));
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            TextView page = new TextView(this);
            page.setText(item.getString("page"));
            // The new Tab is neither stored nor added here; it only receives the layout and the
            // controller when it is constructed.
            Tab tab = new Tab(tabs, controller, item.getString("key"), item.getString("title"), page);
            tab.setEnabled(item.optBoolean("enabled", true));
            // optBoolean without a default gives false, so an item is unselected unless it is
            // marked.
            tab.setSelected(item.optBoolean("selected"));
        }
        TextStyle[] styles = new TextStyle[3];
        String[] names = {"normal", "selected", "disabled"};
        // styles[0..2] follow names: normal, selected, disabled. Each colour must be a string
        // Color.parseColor accepts, such as "#FF0000", or it throws IllegalArgumentException.
        for (int i = 0; i < 3; i++) {
            JSONObject style = data.getJSONObject(names[i]);
            styles[i] = new TextStyle(Color.parseColor(style.getString("background")),
                    Color.parseColor(style.getString("text")));
        }
        tabs.applyStyles(styles[0], styles[1], styles[2]);
        // applyLayoutParams is called only after the tab view has been added to the form and has a
        // parent.
        form.addView(tabs.getTabView());
        tabs.applyLayoutParams();
    }

    /**
     * Builds the two text boxes as the widget does (attachEditor), adds them to the form and has
     * their editors report focus to the form's controller.
     */
    private void addTextBoxes() throws IOException, JSONException {
        JSONObject data = new JSONObject(readAsset("textbox.json"));
        // The second argument differs between the two boxes: 0 for the plain one and 1 for the one
        // that is given auto-complete items below.
        TextBoxLayout textBox = new TextBoxLayout(this, 0);
        TextBoxLayout autoCompleteBox = new TextBoxLayout(this, 1);
        textBox.setHint(data.getJSONObject("plain").getString("hint"));
        JSONObject auto = data.getJSONObject("autoComplete");
        autoCompleteBox.setHint(auto.getString("hint"));
        JSONArray items = auto.getJSONArray("items");
        LuaTable table = new LuaTable();
        // Each item string is appended to the table's list in array order.
        for (int i = 0; i < items.length(); i++) {
            table.list.add(items.getString(i));
        }
        autoCompleteBox.setAutoCompleteItems(table);
        // each skin is [background colour, font colour]
        JSONArray skin = data.getJSONArray("skin"), focusSkin = data.getJSONArray("focusSkin");
        JSONArray padding = data.getJSONArray("padding");
        // Both boxes get the same skins, padding and input type.
        for (TextBoxLayout box : new TextBoxLayout[] {textBox, autoCompleteBox}) {
            box.setUnfocusedStyle(new BackgroundSkin(Color.parseColor(skin.getString(0)),
                    Color.parseColor(skin.getString(1))));
            box.setFocusedStyle(new BackgroundSkin(Color.parseColor(focusSkin.getString(0)),
                    Color.parseColor(focusSkin.getString(1))));
            // Exactly four padding values are read, and a shorter array throws JSONException.
            box.setPaddingRects(new int[] {padding.getInt(0), padding.getInt(1),
                    padding.getInt(2), padding.getInt(3)});
            box.setInputType(data.getInt("inputType"));
            box.setWidthMatchParent(true);
            // attachEditor runs after every style is set, and the box is added to the form only
            // after that.
            box.attachEditor();
            form.addView(box);
            // The editor is cast to TextView so the controller can track its focus. addField's
            // setOnFocusChangeListener replaces any focus listener the editor already had.
            controller.addField((TextView) box.getEditor());
        }
    }

    /** Puts the video recorder on the form, set from assets/video.json, with its status line. */
    private void addRecorder() throws IOException, JSONException {
        JSONObject data = new JSONObject(readAsset("video.json"));
        recorder = new VideoRecorderView(this);
        recorder.outputType = data.getInt("outputType");
        String text = data.getString("buttonText");
        // One text colour serves both the idle skin and the recording skin.
        int textColor = Color.parseColor(data.getString("buttonTextColor"));
        TextStyle skin = new TextStyle(Color.parseColor(data.getString("buttonColor")), textColor);
        recorder.setButtonText(text);
        recorder.setButtonSkin(skin);
        recorder.setRecordingButtonText(data.getString("recordingButtonText"));
        recorder.setRecordingSkin(new TextStyle(Color.parseColor(data.getString("recordingColor")), textColor));
        // buildLayout runs after the button texts and skins are set, and applyOrientation runs
        // after buildLayout.
        recorder.buildLayout();
        recorder.applyOrientation(data.getInt("orientation"));
        // the line below the recorder shows what its listeners got
        TextView recorderStatus = new TextView(this);
        // A recording leaves its text and skin on the button: the listeners set the idle ones back.
        recorder.resultListener = (success, uri) -> {
            // text and skin are captured from the lines above, so the idle look is restored
            // exactly as it was first set.
            recorder.setButtonText(text);
            recorder.setButtonSkin(skin);
            recorderStatus.setText("Recorded: " + uri);
        };
        recorder.errorListener = code -> {
            recorder.setButtonText(text);
            recorder.setButtonSkin(skin);
            recorderStatus.setText("Recorder error " + code);
        };
        // recorder.root is the view that buildLayout made. Its height is taken from the JSON and,
        // like all LayoutParams sizes, is in pixels.
        form.addView(recorder.root, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, data.getInt("height")));
        form.addView(recorderStatus);
    }

    /** Adds the web widget showing the page in assets/web.html. */
    private void addWeb() throws IOException {
        web = new KonyWeb(this);
        web.setHtml(readAsset("web.html"));
        // The width fills the form and the height is a fixed 200 pixels.
        form.addView(web, LinearLayout.LayoutParams.MATCH_PARENT, 200);
    }

    /**
     * The chart, made from its properties, data and events in assets/chart.json, with the line
     * below it that shows the last event the chart sent.
     */
    private void addChart() throws IOException, JSONException {
        JSONObject json = new JSONObject(readAsset("chart.json"));
        // The chart receives its three JSON sections as strings.
        KGLChartInterfaceJson chart = new KGLChartInterfaceJson(json.getJSONObject("properties").toString(),
                json.getJSONObject("data").toString(), json.getJSONObject("events").toString());
        TextView chartStatus = new TextView(this);
        // Each event name gets its own handler, which writes that name and the arguments to
        // chartStatus. For example, onSwipe with arguments 1 and 2 shows "onSwipe [1, 2]", and a
        // later event overwrites the line.
        for (String event : new String[] {"onCallback", "onPinch", "onSwipe", "onScrollDidReachEnd", "onScrollDidReachBegin"}) {
            chart.setEventHandler(event, new Function() {
                @Override
                public Object[] execute(Object[] args) {
                    chartStatus.setText(event + " " + Arrays.toString(args));
                    return null;
                }
            });
        }
        ChartContainer container = new ChartContainer(this, chart, json.getString("id"));
        // attachChart runs before the container is added to the form.
        container.attachChart();
        form.addView(container);
        form.addView(chartStatus);
    }

    /** While a callback function is set (a page's full-screen view), the back key goes to it. */
    @Override
    public void onBackPressed() {
        if (callbackFunction == null) {
            super.onBackPressed();
            return;
        }
        try {
            // The callback is called with no arguments, and super is skipped, so the activity
            // stays open. Any exception it throws is logged instead of reaching the activity.
            callbackFunction.execute(new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "back key callback failed", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells a real exit apart from a destroy for a configuration change, and
        // onappterminate fires only on a real exit.
        if (isFinishing()) {
            application.fire("onappterminate");
        }
        // recorder is still null if onCreate threw before addRecorder ran.
        if (recorder != null) {
            recorder.cleanup();
        }
        // Only direct children of the form are checked for ChartContainer; nested containers are
        // not searched.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof ChartContainer) {
                ((ChartContainer) form.getChildAt(i)).cleanUp();
            }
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

        /**
         * Set when a flagged message is queued and cleared when it is handled, so at most one
         * flagged message is pending at a time.
         */
        private boolean tapQueued;

        CallbackHandler() {
            super(Looper.getMainLooper());
        }

        private static boolean isTap(Message msg) {
            Bundle data = msg.peekData();
            // peekData does not create a Bundle, so a message without data never counts as a tap.
            return data != null && data.getBoolean("DropMultipleTaps");
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            if (isTap(msg)) {
                if (tapQueued) {
                    // Returning false tells the sender that the message was not queued.
                    return false;
                }
                tapQueued = true;
            }
            // sendMessage and sendMessageDelayed both end up here, so the tap check covers them
            // too.
            return super.sendMessageAtTime(msg, uptimeMillis);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what != 1) {
                return;
            }
            if (isTap(msg)) {
                // The flag is cleared before the callback runs, so a tap posted during the
                // callback is accepted.
                tapQueued = false;
            }
            Bundle data = msg.getData();
            ArrayList<Object> args = new ArrayList<>();
            // Arguments are read as key0, key1 and so on until the first missing index. A gap ends
            // the list: key0, key1 and key3 give two arguments.
            for (int i = 0; data.containsKey("key" + i); i++) {
                args.add(data.get("key" + i));
            }
            try {
                ((Function) msg.obj).execute(args.toArray());
            } catch (Exception e) {
                // A failing callback is logged, and the handler goes on to later messages.
                Log.e(TAG, "callback failed", e);
            }
        }
    }
}
