/*
 * Not a check: it starts the license server stub, launches KonyMain, prints the visible view tree
 * with sizes and texts, and draws the window into a PNG. The qualifiers give a 400dp by 1300dp
 * screen, so a tall form is laid out at full length. Native graphics mode makes the drawing
 * produce actual pixels.
 */
package com.solvavo.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.stubs.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: launches KonyMain as the host does, prints what the screen shows
 * and saves it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1300dp")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The stub server is started before the activity is built, so it is already up while
        // KonyMain starts.
        LicenseServer.start();
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().visible().get();
        // Runs posted work so the view tree has settled before it is printed and drawn.
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // a text view shows its text, or its hint while it has none
        String text = "";
        if (view instanceof TextView) {
            TextView shown = (TextView) view;
            // For example, an empty field with hint "Your name" prints "Your name", while an empty
            // field with no hint prints "".
            text = " \"" + (shown.length() > 0 || shown.getHint() == null ? shown.getText() : shown.getHint()) + "\"";
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + text);
        // Children are printed depth first, two more spaces of indent per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
