/*
 * Flip effect drawn with fixed-function OpenGL ES 1.0: the source and destination textures go on
 * two quads half a turn apart about the x axis, like the two faces of a card. initialize must run
 * first, because it stores the GL handle and builds the projection and both vertex buffers that
 * render uses. setProgress then sets the angle and depth read by the next render.
 */
package org.fenmevex.moml.core.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.fenmevex.moml.framework.gl.MOMLTransitionNative;

final class FlipTransition extends MOMLTransitionNative {
    private float angle = 180;
    private float depth = 0;
    
    private GL10 gl;
    private int textureFrom;
    private int textureTo;
    private FloatBuffer texCoords;
    private FloatBuffer vertices;
    private float scale = 2.5f;
    
    /**
     * Sized for exactly 8 floats (32 bytes), which is one 2D coordinate for each of the strip's 4
     * vertices. The position is rewound so GL reads from the first float.
     */
    private static FloatBuffer toFloatBuffer(float[] array) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(32);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer r = buffer.asFloatBuffer();
        r.put(array);
        ((Buffer) r).position(0);
        
        return r;
    }
    
    @Override
    public final void render() {    	
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        
        gl.glLoadIdentity();
        
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureFrom);
        gl.glScalef(scale, scale, 1.0f);
        // The translation here is along z only, while the scale leaves z at 1, so swapping scale
        // and translate as the second quad does gives the same matrix.
        gl.glTranslatef(0, 0, -10.0f + depth);
        gl.glRotatef(angle, 1f, 0f, 0f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        
        gl.glPushMatrix();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureTo);
        gl.glTranslatef(0, 0, -10.0f + depth);
        gl.glScalef(scale, scale, 1.0f);
        gl.glRotatef(180 + angle, 1f, 0f, 0f);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
        
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final void setProgress(float process) {
        // The curve pulls the card back mid-flip: at progress 0.5, depth is -sin(pi/2) = -1 and
        // angle is 90, so the quads sit at z = -11. At 0 and 1, depth is 0 and they sit at z =
        // -10.
        depth = (float) -Math.sin(process * Math.PI);        
        angle = 180 * process;
    }

    public final void initialize(GL10 gl, int w, int h, int textureFrom, int textureTo) {
        this.gl = gl;
        this.textureFrom = textureFrom;
        this.textureTo = textureTo;
        
        // A height of zero is raised to 1 so the viewport is never empty.
        if (h == 0) {
            h = 1;
        }
        gl.glViewport(0, 0, w, h); 
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        
        // With near plane 0.1 and half-extent 0.025, the frustum at z = -10 spans 0.025 * 10 / 0.1
        // = 2.5 either way, matching scale, so a quad at rest fills the view.
        float frame = 0.025f;
        float left = -frame;
        float right = frame;
        float top = frame;
        float bottom = -frame;
        
        gl.glFrustumf(left, right, bottom, top, .1f, 20.0f);
        
        float wt = BitmapScaler.nextPowerOfTwo(w);
        float ht = BitmapScaler.nextPowerOfTwo(h);
        
        // wr and hr are the fractions of the power-of-two texture size taken by the w-by-h image,
        // so the texture coordinates stop there instead of at 1.
        float wr = w / wt;
        float hr = h / ht;
        
        vertices = toFloatBuffer(new float[] {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f,  1.0f, 1.0f, 1.0f});
        
        // The bottom vertices take t = hr and the top ones t = 0, so the bitmap's first row lands
        // at the top of the quad.
        texCoords = toFloatBuffer(new float[] {
            0.0f, hr, wr, hr, 0.0f, 0.0f, wr, 0.0f });
    }
}
