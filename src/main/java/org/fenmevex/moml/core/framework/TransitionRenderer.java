/*
 * Renders one view-to-view transition on a GLSurfaceView from bitmaps of both views captured in
 * the constructor. onSurfaceChanged uploads the bitmaps as two textures and prepares the effect,
 * and onDrawFrame passes progress to it every frame. state moves from 0 (progress held at 0) to 1
 * (clock started by StartTransitionTask) to 2 (ShowNextTask posted). CleanupTask then frees
 * resources and calls the listener. View changes are posted to handler rather than made in the GL
 * callbacks.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.View;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLTransitionNative;

public final class TransitionRenderer implements GLSurfaceView.Renderer {
    long startTime;
    private static boolean useNativeTransition = true;
    private IntBuffer textures = null;
    private Bitmap fromBitmap = null;
    private Bitmap toBitmap = null;
    private MOMLTransitionNative transition = null;
    private long duration;
    TransitionListener listener = null;
    private float progress = 0;
    /**
     * 0 while waiting for the first frame, 1 while animating, 2 once finished.
     */
    int state;
    private static int frameDelay = 50;
    private int frameCount = 0;
    
    private String effectName;
    private String effectArgs;
    View fromView;
    View toView;
    GLSurfaceView glView;
    Handler handler;

    public TransitionRenderer(String effectName, String effectArgs, Handler handler, TransitionListener listener,  
    		GLSurfaceView glView,
    		View fromView, View toView) {
        this.effectName = effectName;
        this.effectArgs = effectArgs;

        this.fromView = fromView;
        this.toView = toView;
        this.handler = handler;
        this.glView = glView;
        
        // Both captures use the source view's size so the two textures match.
        int w = fromView.getWidth();
        int h = fromView.getHeight();
        
        fromBitmap = BitmapScaler.captureToPowerOfTwo(fromView, w, h);
        toBitmap = BitmapScaler.captureToPowerOfTwo(toView, w, h);

        this.listener = listener;
    }

    private void updateProgress() {
    	long now = System.currentTimeMillis();
        // With duration 1000 and 250 ms elapsed, progress is 0.25. Times before startTime clamp to
        // 0 and times past the end clamp to 1.
        progress = (float) (now - this.startTime) / (float) this.duration;
        progress = Math.max(progress, 0);
        progress = Math.min(progress, 1);
    }
    
    final void release() {
        fromBitmap.recycle();
        fromBitmap = null;
        toBitmap.recycle();
        toBitmap = null;
        transition.dispose();
    }

    public final void start(int durationMs) {
        this.state = 0;
        // A zero duration falls back to 1000 ms, so updateProgress does not divide by zero.
        this.duration = (durationMs == 0) ? 1000 : durationMs;
        this.startTime = System.currentTimeMillis() + 100;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0f);

     	
        ++this.frameCount;
        
        // In state 0 the clock is reset on every frame, so the animation holds at 0 until
        // StartTransitionTask switches to state 1.
        if (state == 0) {
            this.startTime = System.currentTimeMillis();
            progress = 0.0f;
        } else {
            updateProgress();
        }
        
        transition.setProgress(progress);
        transition.render();

        // Only after the first frame has rendered is the source view hidden, after frameDelay ms.
        if (this.frameCount == 1) {
            handler.postDelayed(new StartTransitionTask(this), frameDelay);
            frameDelay = 50;
        }

        // The state check posts ShowNextTask once, even though frames keep drawing at progress 1.
        if ((progress >= 1) && (state != 2)) {
            state = 2;
            handler.post(new ShowNextTask(this));
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int w, int h) {
        // Textures and the effect are created only on the first surface change. Later size changes
        // keep them as they are.
        if (textures == null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);

            textures = IntBuffer.allocate(2);
            gl.glGenTextures(2, textures);

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(0));

            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            if (fromBitmap != null) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, fromBitmap, 0);
            }
            
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.get(1));

            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            if (toBitmap != null) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, toBitmap, 0);
            }

            if (useNativeTransition) {
                transition = new MOMLTransitionNative();
                // Texture 0 holds the source view and texture 1 the destination, matching the
                // order of the two uploads above.
                transition.prepare(effectName, effectArgs, w, h, textures.get(0), textures.get(1));
            } else {
                FlipTransition flip = new FlipTransition();
                transition = flip;
                flip.initialize(gl, w, h, textures.get(0), textures.get(1));
            }
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0);
        gl.glClearDepthf(1.0f);
        // Depth testing and back-face culling stay on for every frame the effect draws.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }
}
