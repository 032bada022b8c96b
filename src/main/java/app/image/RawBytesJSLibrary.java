/*
 * Plugs the RawBytes type into the JS VM. The VM calls createInstance with the constructor's
 * arguments and gets back an ImageSource, and the runtime type of the first argument decides which
 * ImageSource constructor is used.
 */
package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solvavo.libintf.JSLibrary;

/**
 * JS class kony.types.RawBytes: its instances are ImageSources made from args[0], a Bitmap, a
 * byte[] or a Uri. It has no methods.
 */
public final class RawBytesJSLibrary extends JSLibrary {
	private static final String[] methodNames = {};

	@Override
	public Object createInstance(Object[] args, long instanceId) {
		final Object data = args[0];
		if (data instanceof Bitmap) {
			return new ImageSource((Bitmap) data, instanceId);
		} else if (data instanceof byte[]) {
			return new ImageSource((byte[]) data, instanceId);
		}
		// Anything that is neither a Bitmap nor a byte[] is cast to Uri. Any other type throws
		// ClassCastException, and null passes the cast.
		return new ImageSource((Uri) data, instanceId);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.types";
	}
}
