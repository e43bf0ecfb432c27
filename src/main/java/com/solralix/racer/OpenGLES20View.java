package com.solralix.racer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 view whose renderer runs the game through NativeInterface; touches on it go to
 * NativeInterface.queueEvent.
 */
public class OpenGLES20View extends GLSurfaceView implements GLSurfaceView.Renderer {

    private boolean drawn = false;

    public OpenGLES20View(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setOnTouchListener(new TouchListener());
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NativeInterface.gameInit();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeInterface.graphicsInit(width, height);
    }

    public void onDrawFrame(GL10 gl) {
        NativeInterface.step();
        // The splash hides the game until this view's first frame is drawn.
        if (!drawn) {
            drawn = true;
            EntryActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    ((EntryActivity) EntryActivity.instance).mSplashDialog.dismiss();
                }
            });
        }
    }
}
