/*
 * Wraps one of three kinds of image data under a numeric type code fixed at construction, so a
 * reader checks getType before casting getData. Each public constructor picks the code and
 * delegates to one private constructor, which also writes the instance id inherited from
 * KonyJSObject.
 */
package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The image data behind an Image, and the script's kony.types.RawBytes: a decoded bitmap (type
 * 1004), encoded bytes (1005) or a content Uri read as a stream (1006, which ImageWrapper decodes
 * once when it takes the source).
 */
public final class ImageSource extends KonyJSObject {
	private final int type;
	/**
	 * Declared as Object, so its real class follows only from type.
	 */
	private final Object data;

	public ImageSource(Bitmap bitmap, long instanceId) {
		this(1004, bitmap, instanceId);
	}

	public ImageSource(byte[] bytes, long instanceId) {
		this(1005, bytes, instanceId);
	}

	public ImageSource(Uri uri, long instanceId) {
		this(1006, uri, instanceId);
	}

	private ImageSource(int type, Object data, long instanceId) {
		this.type = type;
		this.data = data;
		// The inherited id is assigned after the implicit super() call has run.
		super.instanceId = instanceId;
	}

	public int getType() {
		return type;
	}

	/**
	 * The Bitmap, the byte[] or the Uri, by type.
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Opens a fresh stream on the Uri through the content resolver; the caller closes it.
	 */
	public InputStream openStream() throws IOException {
		// Valid only for type 1006; for a Bitmap or byte[] source the cast throws
		// ClassCastException. Each call opens a new stream, so two calls never share a read
		// position.
		return KonyMain.getAppContext().getContentResolver().openInputStream((Uri) data);
	}
}
