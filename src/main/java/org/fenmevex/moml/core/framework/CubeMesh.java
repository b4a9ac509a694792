package org.fenmevex.moml.core.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * These data arrays represent the vertices and faces of the cube, and the
 * colors assigned to those faces.
 * 
 * The vertices are represented in fixed-point. They must be converted to float
 * by multiplying them by 1/65536.
 */

final class CubeMesh {

	/* GL buffers */
	private IntBuffer vertexBuffer;
	private IntBuffer colorBuffer;
	private ByteBuffer indexBuffer;

	/* model data */
	private int one = 0x10000;

	/**
	 * Eight cube corners in 16.16 fixed point, where 0x10000 is 1.0, so the cube spans -1 to 1 on
	 * each axis.
	 */
	private int vertices[] = { -one, -one, -one, one, -one, -one, one, one, -one, -one, one, -one, -one, -one, one, one, -one, one, one,
			one, one, -one, one, one,
	};

	/**
	 * One RGBA colour per vertex, 4 fixed-point values each, matching the 8 vertices.
	 */
	private int colors[] = { 0, 0, 0, one, one, 0, 0, one, one, one, 0, one, 0, one, 0, one, 0, 0, one, one, one, 0, one, one, one, one, one, one, 0, one, one, one,
	};

	/**
	 * 12 triangles times 3 indices gives the 36 passed to glDrawElements; every index must be
	 * under 8.
	 */
	private byte indices[] = { 0, 4, 5, 0, 5, 1, 1, 5, 6, 1, 6, 2, 2, 6, 7, 2, 7, 3, 3, 7, 4, 3, 4, 0, 4, 7, 6, 4, 6, 5, 3, 0, 1, 3, 1, 2, };

	public CubeMesh() {
		
		// Direct buffers in native byte order are needed for GL to read the arrays; position 0
		// makes drawing start at the first element.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asIntBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);

		
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asIntBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);

		
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);
	}

	/**
	 * The object own drawing function called from CubeGLControl 
	 */
	public final void draw(GL10 gl) {
		// Triangles are wound clockwise, so front faces are declared clockwise for culling to keep
		// the right sides.
		gl.glFrontFace(GL10.GL_CW);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}


}
