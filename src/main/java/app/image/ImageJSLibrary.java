/*
 * Exposes image operations to script code: createInstance wraps the first argument in an
 * ImageWrapper according to its type. execute runs the method whose position in methodNames
 * matches methodIndex on the wrapper passed first. Script numbers arrive as Double and are
 * narrowed before use.
 */
package app.image;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageJSLibrary extends JSLibrary {
	/**
	 * Each name's position is the methodIndex that execute switches on, so reordering entries
	 * remaps script calls.
	 */
	private static final String[] methodNames = {"getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect", "scale", "compress"};
	@Override
	public Object createInstance(Object[] args, long instanceId) {
		if(args==null||args.length==0){
			throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
		}
		Object source=args[0];
		ImageWrapper ret = null;
		 // Checks run in order and the first matching type wins; any other value, null included,
		 // reaches the error branch.
		 if (source instanceof ImageSource) {
				ret = new ImageWrapper((ImageSource) source, instanceId);
			} else if (source instanceof String) {
					ret = new ImageWrapper((String) source, instanceId);
			} else if (source instanceof ImageWrapper) {
					ret = new ImageWrapper((ImageWrapper) source, instanceId);
			}
			else if(source instanceof LuaWidget) {
				ret = new ImageWrapper((LuaWidget)source, instanceId);
			}else if (source instanceof Bitmap){
		    	  ret = new ImageWrapper((Bitmap)source, instanceId);
		           }
			 else{ 
				throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
				
			} 
		return ret;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] args) {
		ImageWrapper imgWrapper=null;
		if(args!=null&&args.length!=0){
			imgWrapper=(ImageWrapper) args[0];
		}
		if(imgWrapper == null) return null;
		
		Object result = null;
		Object[] retArray = null;	// All return values are currently wrapped in Object[]
		switch (methodIndex) {
		
		case 0: // getRawBytes
			int format = -1;
			if(args.length > 1) {
				// For example 1.0 becomes format 1, which getRawBytes treats as JPEG; an omitted
				// argument keeps -1.
				format = ((Double)args[1]).intValue();
			}
			result = imgWrapper.getRawBytes(format);
			break;
		
		case 1: // getWidth
			int width = imgWrapper.getWidth();
			result = new Double(width);
			break;
		
		case 2: // getHeight
			int height = imgWrapper.getHeight();
			result = new Double(height);
			break;
		
		case 3: // cropToRect
			LuaTable rectData = (LuaTable)args[1];
			@SuppressWarnings("unchecked")
			final Vector<Double> coordinates = rectData.list;
			imgWrapper.cropToRect(coordinates.get(0).intValue(), coordinates.get(1).intValue(),
					coordinates.get(2).intValue(), coordinates.get(3).intValue());
			break;
		
		case 4: // scale
			float scalingFactor = ((Double)args[1]).floatValue();
			imgWrapper.scale(scalingFactor);
			break;
		
		case 5: // compress withFormat compressionRatio
			float compressionRatio = ((Double)args[1]).floatValue();
			imgWrapper.compress(1, compressionRatio);
			break;
		
		default:
		}
		
		// Crop, scale and compress leave result null, so they return null rather than an empty
		// array.
		if (result != null) {
			retArray =  new Object[]{result};
		}
		return retArray;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.image";
	}
}
