// Stand-in for the Cocos2d-x engine's GL view: queueEvent runs the queued work on the main looper
// in place of the engine's GL thread.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {

    private static Cocos2dxGLSurfaceView instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized Cocos2dxGLSurfaceView getInstance() {
        // This stub never returns null, unlike the engine, whose getInstance is null until its
        // view is built.
        if (instance == null) {
            instance = new Cocos2dxGLSurfaceView();
        }
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        handler.post(runnable);
    }
}
