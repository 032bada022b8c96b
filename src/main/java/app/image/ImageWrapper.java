/*
 * Holds one image as an ImageSource and decodes it with BitmapFactory on demand to answer size,
 * format and pixel requests. All constructors except the widget snapshot one end in
 * validateSource, which rejects an image whose bounds cannot be read. scale, compress and
 * cropToRect replace the source with a new bitmap or encoded bytes and then set or reset the
 * cached size, so later calls see the new image. decodeBitmap is the one place that refreshes
 * width, height and mimeType; the static crop helpers return new wrappers made through the script
 * VM.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.KonyJSVM;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageWrapper extends KonyJSObject {
	private ImageSource source;
	private int width = -1;
	private int height = -1;
	private String mimeType;
	
	/**
	 * Constructors
	 */
	public ImageWrapper(Bitmap bitmap, long instanceId) {
		source = new ImageSource(bitmap, 0L);
		super.instanceId = instanceId;
		validateSource();
	}
	
	public ImageWrapper(LuaWidget widget, long instanceId) {
		// A widget still in the backup state has no drawn view to capture, so creation is refused.
		if(widget.getWidgetState() == LuaWidget.KONY_WIDGET_BACKUP){
			throw new LuaError(1001, "Error", "Cannot create image from widget that is not rendered already");
		}
		
		final View view = widget.getWidget();
		// The drawing cache is on only while a bitmap is built from it; no validateSource follows,
		// so sizes stay -1 until first asked.
		view.setDrawingCacheEnabled(true);
		final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		source = new ImageSource(bitmap, 0L);
		super.instanceId = instanceId;
	}
	
	public ImageWrapper(String resourceName, long instanceId) {
		Context context = KonyMain.getAppContext();
		// Everything from the first dot on is dropped, so "logo.png" and "logo.v2.png" both look
		// up the drawable "logo".
		int index = resourceName.indexOf('.');
		String imageName = null;
		int resID; 
		Uri residURI;
		if(index != -1) {
			imageName = resourceName.substring(0, index);
		}else {
			imageName = resourceName;
		}
		resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		residURI = Uri.parse("android.resource://" + context.getPackageName() + "/" + resID);
		source = new ImageSource(residURI, 0L);
		super.instanceId = instanceId;
		validateSource();
	}
	
	public ImageWrapper(ImageWrapper imageWrapper, long instanceId){
		// The source object is shared; the mutators here assign a new ImageSource to the field
		// instead of altering the shared one.
		source = imageWrapper.source;
		super.instanceId = instanceId;
		validateSource();
	}

	public ImageWrapper(ImageSource original, long instanceId){
		source = original;
		super.instanceId = instanceId;
		validateSource();
	}

	/**
	 * Always overwrites width, height and mimeType, so a failed stream open leaves -1, -1 and
	 * null. With boundsOnly true BitmapFactory only fills the options' out fields and returns no
	 * bitmap, while an already decoded bitmap is returned either way.
	 */
	private Bitmap decodeBitmap(final boolean boundsOnly) {
		int[] dims = new int[]{-1, -1};
		String mime = null;
		Bitmap bitmap = null;
		if(source != null) {
		
		switch(source.getType()) {
		// Bitmap sources carry no format, so mimeType ends up null for them.
		case 1004:	// already decoded bitmap
			bitmap = (Bitmap) source.getData();
			dims[0] = bitmap.getWidth();
			dims[1] = bitmap.getHeight();
			break;
			
		case 1005:	// encoded bytes
			final byte[] bytes = (byte[])source.getData();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = boundsOnly;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			dims[0] = options.outWidth;
			dims[1] = options.outHeight;
			mime = options.outMimeType;
			break;
			
		default:	// stream-backed source
			InputStream is = null;
			try {
				is = source.openStream();
				final BitmapFactory.Options optionsURI = new BitmapFactory.Options();
				optionsURI.inJustDecodeBounds = boundsOnly;
				bitmap = BitmapFactory.decodeStream(is, null, optionsURI);
				dims[0] = optionsURI.outWidth;
				dims[1] = optionsURI.outHeight;
				mime = optionsURI.outMimeType;
			} catch (IOException e) {
				if (KonyMain.imageDebugEnabled) Log.d("Image", "Unable to decode bitmap bounds: " + e);
			} finally {
				LuaValueUtil.closeQuietly(is);
			}
			break;
		}
	}	// End of if
		width = dims[0];
		height = dims[1];
		mimeType = mime;
		return bitmap;
	}
	
	/**
	 * Crops the given regions; each rect holds left, top, width and height.
	 */
	private static Bitmap[] cropRegions(final ImageSource imageSource, final Rect[] rects) {
		InputStream is = null;
		Bitmap bitmap = null;
		BitmapRegionDecoder bmpRegionDecoder = null;
		
		final int sourceType = imageSource.getType();
		// A decoded bitmap is cut with createBitmap; bytes and streams go through
		// BitmapRegionDecoder so only the requested regions are decoded.
		if(sourceType == 1004) {
			bitmap = (Bitmap) imageSource.getData();
		}else if(sourceType == 1005) {
			final byte[] data = (byte[]) imageSource.getData();
			try {
				bmpRegionDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
			} catch (IOException e) {
				if(KonyMain.imageDebugEnabled) Log.d("Image", "Failed to crop Image: " + e);
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			}
		}else {
			try {
				is = imageSource.openStream();
				bmpRegionDecoder = BitmapRegionDecoder.newInstance(is, true);
			} catch (IOException e) {
				if(KonyMain.imageDebugEnabled) Log.d("Image", "Failed to crop Image: " + e);
				throw new LuaError(1000, "Error", "Failed to crop iamge");
			}finally {
				LuaValueUtil.closeQuietly(is);
			}
		}
		
		if(bitmap == null && bmpRegionDecoder == null) {
			throw new LuaError(1000, "Error", "Failed to crop iamge");	
		}
		
		final int length = rects.length;
		final Bitmap[] bitmaps = new Bitmap[length];
		// The decoder's native memory is freed on every way out, a failed region too.
		try {
			for(int i=0; i<length; i++) {
				// Each rect carries width in right and height in bottom. The decoder path turns
				// them into edges, so (10, 20, 100, 50) becomes the region (10, 20)-(110, 70). The
				// bitmap path passes them to createBitmap as width and height.
				final Rect rect = rects[i];
				Bitmap bmp = null;
				if(bitmap != null) {
					// Getting from bitmap
					bmp = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right, rect.bottom);
				}else if(bmpRegionDecoder != null) {
					// Getting from BitmapRegionDecoder
					bmp = bmpRegionDecoder.decodeRegion(new Rect(rect.left, rect.top, rect.left + rect.right, rect.top + rect.bottom), null);
				}
				if(bmp == null) {
					throw new LuaError(1000, "Error", "Failed to crop iamge");	
				}
			
				bitmaps[i] = bmp;
			}
		} finally {
			if(bmpRegionDecoder != null) {
				bmpRegionDecoder.recycle();
			}
		}
		
		return bitmaps;
	}
	
	
	/**
	 * External API Helpers
	 * 
	 */
	public static ImageWrapper[] cropInTiles(final ImageWrapper image, int rows, int cols) {
		rows = (rows > 0) ? rows : 1;
		cols = (cols > 0) ? cols : 1;
		
		final int width = image.getWidth();
		final int height = image.getHeight();
		
		// Integer division drops leftover pixels: 1000 by 700 in 3 columns and 2 rows gives 333 by
		// 350 tiles, leaving a 1-pixel strip on the right.
		final int tileWidth = width / cols;
		final int tileHeight = height / rows;
		
		final int length = rows * cols;
		final Rect[] rects = new Rect[length]; 
		int index = 0;
		for(int i=0; i<rows; i++) {
			for(int j=0; j<cols; j++) {
				final Rect rect = new Rect();
				rect.left = j * tileWidth;
				rect.top = i * tileHeight;
				rect.right = tileWidth;
				rect.bottom = tileHeight;
				// Tiles are stored row by row, so tile (i, j) lands at index i * cols + j.
				rects[index++] = rect;
			}
		}
		
		return cropRects(image, rects);
	}
	
	public static ImageWrapper[] cropRects(final ImageWrapper image, final Rect[] rects) {
		ImageWrapper[] rawCropped = null;
		
		// A null image or an empty rect array yields null, not an empty array.
		if(image != null && rects.length != 0) {
			final Bitmap[] cropped = cropRegions(image.source, rects);
			rawCropped = new ImageWrapper[cropped.length];
			for(int i=0; i<cropped.length; i++) {
				// Each cropped bitmap is wrapped as raw bytes and then as an image through the
				// script VM rather than constructed directly.
				rawCropped[i] = (ImageWrapper)KonyJSVM.createJSObject("kony.image.Image", new Object[]{KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{cropped[i]})});
			}
		}
		
		return rawCropped;
	}
	
	private void validateSource() {
		boolean success = (source != null);
		int sourceType = source.getType();
		// Sources of this type are decoded into a bitmap right away
		if(sourceType == 1006) {
			// The source is swapped for the fully decoded bitmap; a failed decode rejects the
			// image.
			final Bitmap bitmap = decodeBitmap(false);
			
			if(bitmap != null) {
				source = new ImageSource(bitmap, 0L);
				success = (source != null);
			}else {
				success = false;
			}
		}else {
			// Other types are only measured, and both dimensions must come back known.
			decodeBitmap(true);
			success = (width != -1);
			success = success && (height != -1);
		}
		
		if(!success) {
			throw new LuaError(1000, "Error", "Unable to create image from given raw bytes");
		}
	}
	
	/**
	 * Image properties
	 * 
	 */
	public final Bitmap getBitmap() {
		return decodeBitmap(false);
	}
	
	/**
	 * Format -1 keeps the current encoding, 0 asks for PNG and 1 for JPEG. It re-encodes at full
	 * quality only when the decoded MIME type differs. When the type is unknown, as for a bitmap
	 * source, any format other than -1 re-encodes.
	 */
	public final ImageSource getRawBytes(final int format) {
		decodeBitmap(true);
		
		if(format == -1 || mimeType != null) {
			if(format == 0) {
				// PNG
				if(!mimeType.equalsIgnoreCase("image/png")) {
					compress(format, 1.0f);
				}
			}else if(format == 1) {
				// JPEG
				if(!mimeType.equalsIgnoreCase("image/jpeg") && !mimeType.equalsIgnoreCase("image/jpg")) {
					compress(format, 1.0f);
				}
			}
		}else {
			compress(format, 1.0f);
		}
		
		// Wraps whatever the source now holds, which for a bitmap source with format -1 is the
		// bitmap itself.
		return (ImageSource)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{source.getData()});
	}
	
	public final int getWidth() {
		if(width == -1) {
			decodeBitmap(true);
		}
		return width;
	}
	
	public final int getHeight() {
		if(height == -1) {
			decodeBitmap(true);
		}
		return height;
	}
	
	/**
	 * External API
	 * 
	 */
	public final void scale(float scalingFactor) {
		final Bitmap bitmap = decodeBitmap(false);
		if(bitmap == null) {
			throw new LuaError(1000, "Error", "Failed to scale image. Unable to decode source bitmap");	
		}
		
		final Matrix matrix = new Matrix();
		matrix.setScale(scalingFactor, scalingFactor);
		// A factor of 0.5 on a 200 by 100 bitmap yields 100 by 50; filtering smooths the result.
		final Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if(scaled == null) {
			throw new LuaError(1000, "Error", "Failed to scale image.");	
		}
		
		source = new ImageSource(scaled, 0L);
		
		width = scaled.getWidth();
		height = scaled.getHeight();
	}
	
	public final void compress(final int format, float quality) {
		final Bitmap bitmap = decodeBitmap(false);
		if(bitmap == null) {
			throw new LuaError(1000, "Error", "Failed to compress image. Unable to decode source bitmap");	
		}
		
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		if(format == 0) {
			compressFormat = Bitmap.CompressFormat.PNG;
		}
		
		// Quality is clamped to 0..1 and turned into a percentage, so 0.5 becomes 50; any format
		// other than 0 is encoded as JPEG.
		if(quality > 1) {
			quality = 1;
		}else if(quality < 0) {
			quality = 0;
		}
		
		final int percent = (int)(quality * 100);
		
		final boolean status = bitmap.compress(compressFormat, percent, os);
		if(!status) {
			throw new LuaError(1000, "Error", "Failed to compress image.");	
		}
		
		source = new ImageSource(os.toByteArray(), 0L);
		
		// The new bytes are measured only on the next decode, hence the reset.
		width = height = -1;
	}
	
	/**
	 * 
	 * @param left
	 * @param top
	 * @param cropWidth
	 * @param cropHeight
	 */
	public final void cropToRect(final int left, final int top, final int cropWidth, final int cropHeight) {
		
		// cropWidth and cropHeight go into the Rect's right and bottom unchanged, and cropRegions
		// reads those as width and height.
		final Bitmap[] cropped = cropRegions(source, new Rect[]{new Rect(left, top, cropWidth, cropHeight)});
		final Bitmap bmp = cropped[0];
		
		if(bmp == null) {
			throw new LuaError(1000, "Error", "Failed to crop image");	
		}

		// Later crops and scales work on this result, not on the original image.
		source = new ImageSource(bmp, 0L);
		
		width = bmp.getWidth();
		height = bmp.getHeight();
	}
}
