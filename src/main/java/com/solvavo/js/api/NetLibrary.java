/*
 * Both methods share post, which encodes the input as a form body, sends it as a POST (setDoOutput
 * selects that method) and turns the JSON reply into a LuaTable. The async method runs post on a
 * new thread and passes its result to the callback on the UI thread. The sync method runs post on
 * the caller's thread and returns the table as its only result.
 */
package com.solvavo.js.api;

import android.util.Log;

import app.image.LuaValueUtil;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Native library for namespace kony.net: invokeServiceAsync(url, input, callback) and
 * invokeServiceSync(url, input) post the input's entries (all but httpconfig) as a form to the
 * URL and give the service's JSON result; the callback gets status 400 and the result on the main
 * thread. A call that fails gives a result with a non-zero opstatus.
 */
public final class NetLibrary implements Library {
    private static final String[] methodNames = {"invokeServiceAsync", "invokeServiceSync"};
    private static final double NETWORK_ERROR = 1011;

    @Override
    public Object[] execute(int methodID, Object[] params) {
        // These casts run before any request, so a URL that is not a String or an input that is
        // not a LuaTable throws ClassCastException to the caller.
        final String url = (String) params[0];
        final LuaTable input = (LuaTable) params[1];
        switch (methodID) {
        case 0: // invokeServiceAsync
            final Function callback = (Function) params[2];
            // Each async call starts its own thread and returns at once, so several requests may
            // run together.
            new Thread(() -> {
                final LuaTable result = post(url, input);
                KonyMain.postOnUiThread(() -> {
                    try {
                        callback.execute(new Object[] {400.0, result});
                    } catch (Exception e) {
                        // An exception from the callback is logged and dropped here.
                        Log.e("kony.net", "service callback failed", e);
                    }
                });
            }).start();
            return null;
        case 1: // invokeServiceSync
            return new Object[] {post(url, input)};
        default:
            return null;
        }
    }

    private static LuaTable post(String url, LuaTable input) {
        try {
            final StringBuilder form = new StringBuilder();
            // Hashtable order is unspecified, so the field order may vary. Example: input {user:
            // u, httpconfig: h} gives "user=" followed by the encoded toJson text of u; httpconfig
            // is never sent, and "&" goes only before the second and later fields.
            for (Object key : input.map.keySet()) {
                if (!"httpconfig".equals(key)) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(LuaValueUtil.toJson(input.map.get(key))), "UTF-8"));
                }
            }
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A status of 400 or more is read from the error stream, so a service's JSON error
            // body is still parsed and returned.
            try (InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
                return (LuaTable) LuaValueUtil.fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            final LuaTable failed = new LuaTable();
            failed.setTable("opstatus", NETWORK_ERROR);
            failed.setTable("errmsg", String.valueOf(e));
            return failed;
        }
    }

    @Override
    public String[] getMethods() {
        return methodNames;
    }

    @Override
    public String getNameSpace() {
        return "kony.net";
    }
}
