/*
 * Robolectric tests that start KonyMain and check three things. The activity registers itself as
 * the activity context, sets an app context and attaches its form. Messages posted to its callback
 * handler run the Function carried in the message, with the bundle values as arguments in key
 * order, and a second queued tap is dropped. A LuaTable reads a missing key, or one set to
 * LuaNil.nil, as LuaNil.nil.
 */
package com.solvavo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KonyMainTest {

    /**
     * Every argument array the recorder receives is kept here in call order, so the tests can
     * check how many calls ran and with what.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final Function recorder = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            calls.add(args);
            return null;
        }
    };

    /**
     * Builds the message the callback handler expects: what 1, obj the function to run, and the
     * arguments under "key0", "key1" and so on, so the index fixes the argument order. Each
     * argument must be Serializable, or the cast throws ClassCastException.
     */
    private static Message tap(Function fn, Object... keys) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = fn;
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            bundle.putSerializable("key" + i, (java.io.Serializable) keys[i]);
        }
        // Every tap carries this flag; the test below shows that with it, a tap queued while an
        // earlier one is still pending never reaches the function.
        bundle.putSerializable("DropMultipleTaps", true);
        message.setData(bundle);
        return message;
    }

    @Test
    public void startShowsTheForm() {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().visible().get();
        assertSame(main, KonyMain.getActivityContext());
        assertNotNull(KonyMain.getAppContext());
        assertNotNull(main.form.getParent());
    }

    @Test
    public void callbackMessagesReachTheFunctionInKeyOrderAndSecondQueuedTapIsDropped() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable widget = new LuaTable();
        KonyMain.getCallbackHandler().sendMessage(tap(recorder, widget, 2, 5, Boolean.TRUE));
        KonyMain.getCallbackHandler().sendMessage(tap(recorder, widget, 3, 6, Boolean.FALSE));
        // sendMessage only queues on the main looper, so nothing has run before the looper is
        // idled.
        assertEquals(0, calls.size());
        ShadowLooper.idleMainLooper();
        // Both taps were queued before the idle, and only the first was delivered, with its four
        // values in key order.
        assertEquals(1, calls.size());
        assertArrayEquals(new Object[] {widget, 2, 5, Boolean.TRUE}, calls.get(0));
        // once the first tap has run, the next one goes through
        KonyMain.getCallbackHandler().sendMessage(tap(recorder, widget, 3, 6, Boolean.FALSE));
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls.size());
    }

    @Test
    public void missingKeyReadsAsNil() {
        LuaTable table = new LuaTable();
        table.setTable("a", 1.0);
        assertSame(LuaNil.nil, table.getTable("b"));
        // Setting an existing key to nil makes it read the same as a key never set.
        table.setTable("a", LuaNil.nil);
        assertSame(LuaNil.nil, table.getTable("a"));
    }
}
