/*
 * Owns an EGL display, context and window surface on a SurfaceTexture and drives a ChartRenderer
 * from one loop on this thread. Each pass takes at most one queued task under the thread's monitor
 * and runs it after releasing the lock. A pass with no task draws a frame and swaps buffers
 * instead. In RENDERMODE_WHEN_DIRTY with an empty queue the loop waits on the monitor until
 * notified, while in continuous mode it never waits. Once the loop ends, the context is released
 * and the surface and context are destroyed on the same thread that created them.
 */
package com.syberix.chartwidgetjson;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

/**
 * What GLSurfaceView's GL thread does, for a SurfaceTexture: sets up EGL on it, runs the tasks
 * queued in eventQueue and draws frames through a ChartRenderer, continuously in
 * RENDERMODE_CONTINUOUSLY and only when asked in RENDERMODE_WHEN_DIRTY, until stopRenderLoop.
 */
class RenderThread extends Thread {

    /** Guarded by this thread object; TextureChartView adds to it and calls notifyAll. */
    final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();

    private final SurfaceTexture surface;
    private final ChartRenderer renderer;

    /**
     * Read by the loop only under the monitor and cleared by stopRenderLoop under it, so a stop is
     * seen on the next pass.
     */
    private boolean running = true;
    /**
     * Starting continuous means frames are drawn from the first pass without any request, until a
     * task switches the mode to RENDERMODE_WHEN_DIRTY.
     */
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;

    RenderThread(SurfaceTexture surface, KGLChartControllerJson controller) {
        this.surface = surface;
        this.renderer = new ChartRenderer(controller);
    }

    @Override
    public void run() {
        // RGBA8888 with a 16-bit depth buffer and an ES 1 context, as the GL view asks for.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version is written to index 0 and the minor version to index 1.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Only one matching config is asked for, and configs[0] is used for both the context and
        // the surface; the returned count is discarded.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[] {EGL14.EGL_NONE}, 0);
        // From here the context is current on this thread, so onSurfaceCreated, every queued task
        // and every frame run with it bound.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        renderer.onSurfaceCreated(null, null);

        while (true) {
            Runnable task = null;
            synchronized (this) {
                // The loop waits only when no task is queued and the mode is
                // RENDERMODE_WHEN_DIRTY; a notifyAll after queueing a task or after stopRenderLoop
                // wakes it to recheck all three conditions.
                while (running && eventQueue.isEmpty() && renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A stop takes precedence over pending work: tasks still in eventQueue are left
                // unrun.
                if (!running) {
                    break;
                }
                if (!eventQueue.isEmpty()) {
                    // Taking from index 0 runs tasks in the order they were queued.
                    task = eventQueue.remove(0);
                }
            }
            // The task runs outside the lock so other threads can queue more meanwhile; a pass
            // that runs a task draws no frame.
            if (task != null) {
                task.run();
            } else {
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, eglSurface);
            }
        }

        // The context must be unbound from this thread before the surface and context it used are
        // destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
    }

    /**
     * This is called from another thread; notifyAll wakes a loop waiting in RENDERMODE_WHEN_DIRTY
     * so it sees running is false and exits.
     */
    synchronized void stopRenderLoop() {
        running = false;
        notifyAll();
    }

    /**
     * This and the methods below call the renderer on whichever thread invokes them; they run with
     * this thread's context current only when executed as queued tasks.
     */
    void loadFonts() {
        renderer.loadFontResources();
    }

    void reloadFonts() {
        renderer.reloadFontResources();
    }

    void sizeChanged(int w, int h) {
        renderer.onSurfaceChanged(null, w, h);
    }

    /** A GLSurfaceView render mode. Runs on this thread, as a queued task. */
    void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** Draws until the native chart calls stopContinuousPaint. */
    void startContinuousRender() {
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    }

    void touchChart(float x, float y, int phase) {
        renderer.onTouch(x, y, phase);
    }

    void setPinch(int state, float scale, float focusX, float focusY) {
        renderer.onPinch(state, scale, focusX, focusY);
    }
}
