/*
 * Registers script entry points that create images and cut them into tiles. The creation calls
 * check the first argument's type, then build the image through the script VM. The tiling calls
 * turn script numbers and tables into ints and Rects. They pass these to ImageWrapper's static
 * crop helpers and return the resulting wrappers as one script list.
 */
package app.image;

import android.graphics.Rect;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImagingLibrary implements Library {
	/**
	 * Positions here are the methodID values execute switches on.
	 */
	private String[] methodNames = {"createImage", "createImageFromSnapShot", "cropImageInTiles", "cropImageInTilesForRects"};
	
	@Override
	public final Object[] execute(int methodID, Object[] params) {
		switch (methodID) {
		case 0:	// createImage
		{
			if(params == null || params.length == 0) {
				throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
			}
			Object source = params[0];
			LuaTable image = null;
			// Only these three types pass here; widgets must use the snapshot method, and anything
			// else is rejected before the VM is called.
			if ((source instanceof ImageSource) || (source instanceof String) || (source instanceof ImageWrapper)) {
				image = (ImageWrapper) KonyJSVM.createJSObject("kony.image.Image", params);
				return (image == null) ? null : new Object[]{image};
			} else {
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
			}
		}
		case 1: // createImageFromSnapShot
		{
			if(params == null || params.length == 0) {
				throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImageFromSnapshot()");
			}
			if(params[0] instanceof LuaWidget) {
				LuaTable image = (ImageWrapper) KonyJSVM.createJSObject("kony.image.Image", params);
				return (image == null) ? null : new Object[]{image};
			}else {
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
			}
		}
		case 2: // cropImageInTiles
		{
			final ImageWrapper imageWrapper = (ImageWrapper) params[0];
			
			// Counts arrive as Doubles and are truncated, so 2.7 rows becomes 2; zero or negative
			// counts are raised to 1 inside cropInTiles.
			final double rows = (Double)params[1];
			final double cols = (Double)params[2];
			
			LuaTable tiles = null;
			final ImageWrapper[] images = ImageWrapper.cropInTiles(imageWrapper, (int)rows, (int)cols);
			if(images != null && images.length > 0) {
				tiles = new LuaTable(images.length, 0);
				for(ImageWrapper image : images) {
					tiles.list.add(image);
				}
			}
			// A null or empty result returns null, not an empty table.
			return (tiles == null) ? null : new Object[]{tiles};
		}
		
		case 3: // cropImageInTilesForRects
		{
			final ImageWrapper imageWrapper = (ImageWrapper) params[0];
			
			final LuaTable rectInput = (LuaTable) params[1];
			@SuppressWarnings("unchecked")
			final Vector<LuaTable> rectTables = rectInput.list;
			
			final int length = rectTables.size();
			final Rect[] rects = new Rect[length];
			for(int i=0; i<length; i++) {
				final LuaTable rectTable = rectTables.get(i);
				
				@SuppressWarnings("unchecked")
				final Vector<Double> rectCoordinate = rectTable.list;
				rects[i] = new Rect(rectCoordinate.get(0).intValue(),
											rectCoordinate.get(1).intValue(),
											rectCoordinate.get(2).intValue(),
											rectCoordinate.get(3).intValue());
			}
			
			LuaTable tiles = null;
			final ImageWrapper[] images = ImageWrapper.cropRects(imageWrapper, rects);
			if(images != null && images.length > 0) {
				tiles = new LuaTable(images.length, 0);
				for(ImageWrapper image : images) {
					tiles.list.add(image);
				}
			}
			return (tiles == null) ? null : new Object[]{tiles};
		}
		default:
		}
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.imagingAPI";
	}
}
