/*
 * GLSurfaceView renderer that feeds the native chart through the controller's KLChartLib. Taps,
 * touches and long presses go straight to the library, but pinches are stored and replayed at the
 * next frame. Each onDrawFrame applies the data object's pending property and data changes, then
 * the stored pinch, then paints. The font loaders turn the library's list of names into a
 * deduplicated set and build one atlas per name with FontAtlasBuilder.
 */
package com.syberix.chartwidgetjson;

import android.opengl.GLSurfaceView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class ChartRenderer implements GLSurfaceView.Renderer {

    private KGLChartControllerJson controller;

    private Boolean pinchPending = false;
    private float pinchX;
    private float pinchY;
    private float pinchScale;
    private int pinchState;

    public ChartRenderer(KGLChartControllerJson controller) {
        this.controller = controller;
    }

    /**
     * Example: ["Arial-BOLD-12","Arial-BOLD-12"] strips to Arial-BOLD-12,Arial-BOLD-12, splits
     * into two equal names, and the HashSet keeps one. An empty list yields one empty name, which
     * buildFontTexture skips for having fewer than three dash-separated parts.
     */
    public final void loadFontResources() {
        // load fonts
        String fontList = controller.getNativeLib().fontResourcesToLoad();
        fontList = fontList.replace("[", "");
        fontList = fontList.replace("]", "");
        fontList = fontList.replace("\"", "");
        fontList = fontList.replace(";", "");
        String[] fontNames = fontList.split(",");

        Set<String> set = new HashSet<String>(Arrays.asList(fontNames));
        fontNames = set.toArray(new String[set.size()]);

        // A font that throws is logged and skipped so the others still load, and
        // didLoadFontResources is still called after the loop.
        for (int i = 0; i < fontNames.length; i++) {
            try {
                new FontAtlasBuilder().buildFontTexture(fontNames[i], controller.getNativeLib());
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // query image resources; the result is not used
        controller.getNativeLib().imageResourcesToLoad();

        controller.getNativeLib().didLoadFontResources();

    }

    public final void onLongPress(float x, float y) {
        controller.getNativeLib().handleLongPress((int) x, (int) y);
    }

    /**
     * The casts truncate, so 10.7 becomes 10; the tap, double-tap and long-press handlers do the
     * same.
     */
    public final void onTouch(float x, float y, int phase) {
        controller.getNativeLib().OnChartTouch((int) x, (int) y, phase);
    }

    // Stores the pinch so it is delivered on the GL thread in onDrawFrame
    public final void onPinch(int state, float scale, float x, float y) {
        pinchX = x;
        pinchY = y;
        pinchScale = scale;
        pinchState = state;
        pinchPending = true;
    }

    /**
     * Same parsing and deduplication as loadFontResources, but the names come from
     * fontResourcesToReLoad, and the library is told to rebind instead of being told that loading
     * finished.
     */
    public final void reloadFontResources() {
        String fontList = controller.getNativeLib().fontResourcesToReLoad();
        fontList = fontList.replace("[", "");
        fontList = fontList.replace("]", "");
        fontList = fontList.replace("\"", "");
        fontList = fontList.replace(";", "");
        String[] fontNames = fontList.split(",");

        Set<String> set = new HashSet<String>(Arrays.asList(fontNames));
        fontNames = set.toArray(new String[set.size()]);

        for (int i = 0; i < fontNames.length; i++) {
            try {
                new FontAtlasBuilder().buildFontTexture(fontNames[i], controller.getNativeLib());

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

        controller.getNativeLib().reBindFontResources();
    }

    public final void onTap(float x, float y) {
        controller.getNativeLib().handleTap((int) x, (int) y);
    }

    public final void onDoubleTap(float x, float y) {
        controller.getNativeLib().handleDoubleTap((int) x, (int) y);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {

        // Properties are applied before data, and each flag is cleared only after its native call
        // returns.
        if (controller.getData().setProperties == true) {
            controller.getNativeLib().ReinitChartParamsWithObject(
                    controller.getData());
            controller.getData().setProperties = false;
        }

        if (controller.getData().setData == true) {
            controller.getNativeLib().SetDataValues(
                    controller.getData().jsonDatalayer);
            controller.getData().setData = false;
        }

        if (pinchPending) {
            // The factor argument is always 0, and the midpoint is the one stored by onPinch.
            controller.getNativeLib().OnEventOnPinch(pinchState, pinchScale, 0, pinchX, pinchY);
            pinchPending = false;
        }

        controller.getNativeLib().Paint();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        controller.getNativeLib().OnSizeChanged(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        controller.getNativeLib().didCreateGLContext();
    }

}
