/*
 * Wraps the chart view supplied by a KGLChartInterfaceJson object in a LinearLayout and sizes it.
 * The constructor tags the chart with the given id and starts with wrap-content params. The
 * weight, width, height and margin setters edit that one params object. attachChart then fetches
 * the chart view, computes a height from the screen size unless lockHeight was called, and adds
 * the view. The two overridden size methods answer from DimensionLookup, with the height scaled by
 * the chart's percentage.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import app.image.DimensionLookup;
import app.image.Flaggable;

import com.syberix.chartInterfacejson.KGLChartInterfaceJson;

/**
 * Hosts one chart view and holds its layout params; the setters below edit those params, which
 * reach the view when attachChart applies them. Only the padding goes to this view at once.
 */
public final class ChartContainer extends LinearLayout implements Flaggable{

	private KGLChartInterfaceJson chart;
	private LinearLayout.LayoutParams layoutParams=null;
	/**
	 * Guards attachChart so that its work runs once; later calls do nothing.
	 */
	private boolean attached=false;
	private Rect padding=null;
	private Rect margins=null;
	/**
	 * Set by lockHeight; while false, attachChart overwrites any height set through setFullHeight.
	 */
	private boolean heightLocked=false;

	public ChartContainer(Context context,KGLChartInterfaceJson chart, String id) {
		super(context);
		this.context=context;
		this.layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.chart=chart;
		this.chart.SetWidgetID(id);
	}

	public void attachChart(){

		if(!this.attached){
    
			// The chart view is fetched on the first attach only and kept in the field.
			if(this.chartView==null)
				this.chartView=this.chart.getChartView(context);
			if(!heightLocked){
				float cheight;
				DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
				float scrheight = dm.heightPixels;
				float scrwidth = dm.widthPixels;
				// the chart height is a percentage of the longer screen side less 100 px
				if (scrheight > scrwidth) {
					cheight = scrheight - 100f;
				} else {
					cheight = scrwidth - 100f;
				}
	
				float chartheight=chart.GetChartHeight();
				// Worked example on a 1080x1920 screen: cheight is 1820, and a chart height of 50
				// gives 910 px. A value of 0, a negative value, or 100 and above fails this test,
				// so it falls back to 100 and the full 1820 px.
				if(!((chartheight/100)*cheight>0 && (chartheight/100)*cheight<cheight))
					chartheight=100.0f;
				cheight=(chartheight/100)*cheight;
	
				// The int cast drops any fractional pixel.
				layoutParams.height=(int)cheight;
			}
			// The same params object sizes this container and, below, the chart view inside it.
			this.setLayoutParams(layoutParams);
			if(this.chartView!=null)
				this.addView(chartView,layoutParams);
			this.attached=true;
		}
	}

	public void cleanUp(){
		chart.cleanUp();
	}

	public void setWeight(float weight){
		this.layoutParams.weight=weight;
	}

	public void setChartVisibility(int visibility){
		if(this.chartView!=null)
			this.chartView.setVisibility(visibility);
	}

	public void setFullWidth(boolean fullwidth) {
		this.layoutParams.width= (fullwidth) ?LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Expects at least four entries in left, top, right, bottom order; a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setMargins(int[] margins) {
		this.margins=new Rect();
		this.margins.left=margins[0];
		this.margins.top=margins[1];
		this.margins.right=margins[2];
		this.margins.bottom=margins[3];
		this.layoutParams.setMargins(this.margins.left,this.margins.top,this.margins.right,this.margins.bottom);
	}

	public void lockHeight() {
		heightLocked=true;
		
	}

	/**
	 * Unless lockHeight was called first, attachChart replaces this height with the screen-based
	 * one.
	 */
	public void setFullHeight(boolean fullHeight) {
		this.layoutParams.height=(fullHeight)?LayoutParams.FILL_PARENT:LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Uses the same four-entry order as setMargins, but calls View.setPadding at once instead of
	 * editing the params.
	 */
	public void setPadding(int[] padding) {
		this.padding=new Rect();
		this.padding.left=padding[0];
		this.padding.top=padding[1];
		this.padding.right=padding[2];
		this.padding.bottom=padding[3];
		setPadding(this.padding.left,this.padding.top,this.padding.right,this.padding.bottom);
	}

	private View chartView;
	private Context context;
	
	@Override
	public long getPreferredHeight() {
		long height;
		float chartHeight = chart.GetChartHeight();
		height = DimensionLookup.lookup("ChartHeight");
		// Only a percentage strictly between 0 and 100 scales the value; for example, 50 halves
		// the stored double. Any other percentage returns the looked-up bits unchanged.
		if (chartHeight > 0 && chartHeight < 100) {
			// the looked-up value holds the bits of a double; scale it by the height percentage
			height = Double.doubleToLongBits((Double.longBitsToDouble(height) * chartHeight) / 100);
		}
		return height;
	}

	@Override
	public long getPreferredWidth() {
		return DimensionLookup.lookup("ChartWidth");
	}
}
