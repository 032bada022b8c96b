/*
 * Robolectric tests for the imaging API as script sees it, calling it through the VM's execute
 * method with a class name and a method index. Each test starts from a freshly set-up main
 * activity, so its segment widget exists. Images are made from a resource name, from raw bytes,
 * from another image, from a bitmap built here, or from a rendered widget. The tests then check
 * sizes, encodings, crop, scale, compress, tiling, rectangle cutting and the error codes thrown to
 * the caller.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Native graphics mode gives bitmaps real pixels, which the colour checks and the PNG and JPEG
 * decoding below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageApiTest {

    /**
     * As the tests use them, API index 0 makes an image from a source, 1 from a widget, 2 cuts
     * tiles and 3 cuts rectangles; IMAGE index 0 gets raw bytes, 1 and 2 get width and height, 3
     * crops, 4 scales and 5 compresses.
     */
    private static final String API = "kony.ui.imagingAPI", IMAGE = "kony.image.Image";
    @Before
    public void setUp() {
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    private static Object call(String name, int method, Object... args) {
        // Only the first return value is kept; a null result array becomes null, as it does for
        // methods that return nothing.
        Object[] result = KonyJSVM.execute(name, method, args);
        return result == null ? null : result[0];
    }

    private static ImageWrapper create(Object source) {
        return (ImageWrapper) call(API, 0, source);
    }

    private static LuaTable table(Object... values) {
        LuaTable table = new LuaTable();
        table.list.addAll(Arrays.asList(values));
        return table;
    }

    private static void assertSize(int width, int height, ImageWrapper image) {
        // Sizes come back as Double, the script's number type, so the expected ints are boxed as
        // Double before comparing.
        assertEquals(Double.valueOf(width), call(IMAGE, 1, image));
        assertEquals(Double.valueOf(height), call(IMAGE, 2, image));
    }

    /** A 200x100 image, red on the left half and blue on the right. */
    private static ImageWrapper twoColours() {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The right half is painted from x 100, so columns 0 to 99 stay red and columns 100 to 199
        // are blue.
        new Canvas(bitmap).drawRect(100, 0, 200, 100, blue);
        return (ImageWrapper) KonyJSVM.createJSObject(IMAGE, new Object[] {bitmap});
    }

    private static void assertError(int code, Runnable job) {
        try {
            job.run();
            // fail throws an AssertionError, which the catch does not take, so a job that throws
            // no LuaError fails the test.
            fail("no error " + code);
        } catch (LuaError e) {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void imagesAreMadeFromEachSource() {
        ImageWrapper fromResource = create("placeholder.png");
        // placeholder.png is expected to be 40x30, and that size must survive a round trip through
        // raw bytes in format 0 and a copy made from another image.
        assertSize(40, 30, fromResource);
        assertSize(40, 30, create(call(IMAGE, 0, fromResource, 0.0)));
        assertSize(40, 30, create(fromResource));
        assertSize(200, 100, twoColours());
        // Idling the main looper lets layout finish, so the segment's width and height are final
        // before an image is taken from it.
        ShadowLooper.idleMainLooper();
        LuaWidget segment = KonyMain.getActivityContext().segment;
        assertSize(segment.getWidget().getWidth(), segment.getWidget().getHeight(), (ImageWrapper) call(API, 1, segment));
    }

    @Test
    public void rawBytesAsPngAndJpegDecodeToTheSameSize() {
        ImageWrapper image = twoColours();
        // Format 0 must give PNG and format 1 JPEG; decoding with default Options still fills in
        // outMimeType and the bounds.
        for (double format : new double[] {0, 1}) {
            byte[] bytes = (byte[]) ((ImageSource) call(IMAGE, 0, image, format)).getData();
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            assertEquals(format == 0 ? "image/png" : "image/jpeg", options.outMimeType);
            assertEquals(200, options.outWidth);
            assertEquals(100, options.outHeight);
        }
    }

    @Test
    public void cropScaleAndCompressChangeTheImage() {
        ImageWrapper image = twoColours();
        // Crop takes x, y, width and height, returns nothing and changes the image in place: 50,
        // 10, 100, 80 gives 100x80.
        assertNull(call(IMAGE, 3, image, table(50.0, 10.0, 100.0, 80.0)));
        assertSize(100, 80, image);
        // Scaling by 0.5 halves both sides, so 100x80 becomes 50x40.
        call(IMAGE, 4, image, 0.5);
        assertSize(50, 40, image);
        call(IMAGE, 5, image, 0.5);
        // After compressing, the raw bytes report type 1005 while the pixel size stays 50x40.
        assertEquals(1005, ((ImageSource) call(IMAGE, 0, image)).getType());
        assertSize(50, 40, image);
    }

    @Test
    public void tilesAreCutInRowOrderAndRectsByPosition() {
        // One row and two columns of a 200x100 image give two 100x100 tiles in row order, the left
        // one red and the right one blue.
        LuaTable tiles = (LuaTable) call(API, 2, twoColours(), 1.0, 2.0);
        assertEquals(2, tiles.list.size());
        for (int i = 0; i < 2; i++) {
            ImageWrapper tile = (ImageWrapper) tiles.list.get(i);
            assertSize(100, 100, tile);
            assertEquals(i == 0 ? Color.RED : Color.BLUE, tile.getBitmap().getPixel(50, 50));
        }
        // Each rectangle is x, y, width, height; the first starts at x 150, inside the blue half,
        // so its corner pixel is blue.
        LuaTable rects = (LuaTable) call(API, 3, twoColours(),
                table(table(150.0, 0.0, 20.0, 30.0), table(0.0, 50.0, 60.0, 50.0)));
        ImageWrapper first = (ImageWrapper) rects.list.get(0);
        assertSize(20, 30, first);
        assertEquals(Color.BLUE, first.getBitmap().getPixel(0, 0));
        assertSize(60, 50, (ImageWrapper) rects.list.get(1));
    }

    @Test
    public void checkedErrorsReachTheCaller() {
        // As checked here, 100 is a missing argument, 101 an argument of the wrong kind, 1000
        // bytes or a name that make no image, and 1001 a widget with nothing rendered.
        assertError(100, () -> call(API, 0));
        assertError(100, () -> KonyJSVM.createJSObject(IMAGE, new Object[0]));
        assertError(101, () -> call(API, 0, 1.0));
        assertError(101, () -> call(API, 1, "placeholder"));
        assertError(1000, () -> create(KonyJSVM.createJSObject("kony.types.RawBytes", new Object[] {new byte[] {1, 2, 3}})));
        assertError(1000, () -> create("nosuchimage"));
        // a start that is created but not yet shown has no rendered widget
        Robolectric.buildActivity(KonyMain.class).create();
        assertError(1001, () -> call(API, 1, KonyMain.getActivityContext().segment));
    }
}
