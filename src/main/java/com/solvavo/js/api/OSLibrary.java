/*
 * Both methods read from the device on each call and return a one-element array; any other index
 * returns null.
 */
package com.solvavo.js.api;

import android.os.Build;
import android.provider.Settings;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * Native library for namespace kony.os: deviceInfo (name, version, osversion, model, deviceid) and
 * userAgent.
 */
public final class OSLibrary implements Library {
    private static final String[] methodNames = {"deviceInfo", "userAgent"};

    @Override
    public Object[] execute(int methodID, Object[] params) {
        switch (methodID) {
        case 0: // deviceInfo
            LuaTable info = new LuaTable();
            info.setTable("name", "android");
            info.setTable("version", Build.VERSION.RELEASE);
            // version and osversion hold the same release string.
            info.setTable("osversion", Build.VERSION.RELEASE);
            info.setTable("model", Build.MODEL);
            // The device id is Settings.Secure ANDROID_ID, read through the app context's content
            // resolver.
            info.setTable("deviceid", Settings.Secure.getString(KonyMain.getAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            return new Object[] {info};
        case 1: // userAgent
            // The property may be unset; a null result reaches scripts as undefined.
            return new Object[] {System.getProperty("http.agent")};
        default:
            return null;
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.os";
    }
}
