/*
 * Holds a controller and an events JSON string; when run, it hands the string to the native chart
 * through the controller's nativeLib and then asks the controller to render again.
 */
package com.syberix.chartwidgetjson;

final class ChartEventsRunnable implements Runnable {
    private KGLChartControllerJson controller; 
    private String eventsJson; 

    ChartEventsRunnable(KGLChartControllerJson controller, String eventsJson) { 
        this.controller = controller; 
        this.eventsJson = eventsJson; 
    }

    @Override
    public final void run() {
    	controller.nativeLib.SetChartEventsValue(eventsJson);
    	controller.RequestRender(); 
    }

}
