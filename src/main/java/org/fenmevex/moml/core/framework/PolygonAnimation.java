/*
 * Distorts a view by mapping its four corners to moved corners with Matrix.setPolyToPoly on every
 * frame. initialize records the view size and, for a known direction, recomputes all eight corner
 * offsets from the two values given to the constructor as offsetX and offsetY. applyTransformation
 * scales those offsets by the interpolated time. For types 31 and 33 they grow from none to full;
 * for other types they shrink from full to none.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class PolygonAnimation extends Animation
{
	private int type;
	private String direction;
	/**
	 * Each pair is one corner's offset from its rest position: offset for left-top, start for
	 * right-top, end for right-bottom and extra for left-bottom.
	 */
	private float offsetX;
	private float offsetY;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float extraX;
	private float extraY;
	private int viewWidth;
	private int viewHeight;

	public PolygonAnimation(int type, String direction, float offsetX, float offsetY,
			float startX, float startY,
			float endX, float endY,
			float extraX, float extraY)
	{
		super();

		this.type = type;
		this.direction = direction;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.extraX = extraX;
		this.extraY = extraY;
	}

	/**
	 * offset and offset2 are the constructor's offsetX and offsetY. For left, right, top and
	 * bottom, offset2 sets the length of that edge and offset shifts it. For example, with "left",
	 * viewHeight 100, offset 0 and offset2 40, temp is -30, so left-top moves down 30 and
	 * left-bottom up 30, leaving a 40-high left edge centred. Corner directions move just that
	 * corner by (offset, offset2), and an unmatched direction keeps the constructor values.
	 */
	private void setDefaultPosition(String direction, float offset, float offset2)
	{
		if(direction.equals("left"))
		{
			float temp = (offset2 - this.viewHeight) / 2f;	

			this.offsetX = 0;
			this.offsetY = -temp + offset;
			this.startX = 0;
			this.startY = 0;		
			this.endX = 0;
			this.endY = 0;
			this.extraX = 0;
			this.extraY = temp + offset;
		}
		else if(direction.equals("right"))
		{
			float temp = (offset2 - this.viewHeight) / 2f;			
			this.offsetX = 0;
			this.offsetY = 0;
			this.startX = 0;
			this.startY = -temp + offset;
			this.endX = 0;
			this.endY = temp + offset;
			this.extraX = 0;
			this.extraY = 0;
		}
		else if(direction.equals("top"))
		{
			float temp = (offset2 - this.viewWidth) / 2f;
			this.offsetX = -temp + offset;
			this.offsetY = 0;
			this.startX = temp + offset;
			this.startY = 0;
			this.endX = 0;
			this.endY = 0;
			this.extraX = 0;
			this.extraY = 0;
		}
		else if(direction.equals("bottom"))
		{
			float temp = (offset2 - this.viewWidth) / 2f;	
			this.offsetX = 0;
			this.offsetY = 0;
			this.startX = 0;
			this.startY = 0;
			this.endX = temp + offset;
			this.endY = 0;
			this.extraX = -temp + offset;
			this.extraY = 0;
		}
		
		else if(direction.equals("leftTop"))
		{
			this.offsetX = offset;
			this.offsetY = offset2;
			this.startX = 0;
			this.startY = 0;
			this.endX = 0;
			this.endY = 0;
			this.extraX = 0;
			this.extraY = 0;
		}
		else if(direction.equals("rightTop"))
		{
			// This moves startX/startY, the right-top corner.
			this.offsetX = 0;
			this.offsetY = 0;
			this.startX = offset;
			this.startY = offset2;
			this.endX = 0;
			this.endY = 0;
			this.extraX = 0;
			this.extraY = 0;
		}
		
		else if(direction.equals("leftBottom"))
		{
			this.offsetX = 0;
			this.offsetY = 0;
			this.startX = 0;
			this.startY = 0;
			this.endX = 0;
			this.endY = 0;
			this.extraX = offset;
			this.extraY = offset2;
		}		
		else if(direction.equals("rightBottom"))
		{
			this.offsetX = 0;
			this.offsetY = 0;
			this.startX = 0;
			this.startY = 0;
			this.endX = offset;
			this.endY = offset2;
			this.extraX = 0;
			this.extraY = 0;
		}
		
	}


	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		// delta is computed by interpolatedTime
		super.applyTransformation(interpolatedTime, transformation);  
		
		// Types 31 and 33 scale the offsets by interpolatedTime, so the view starts undistorted
		// and ends fully distorted.
		if(this.type == 31 || this.type == 33)
		{
			// The source quad is the view's own rectangle in local coordinates, in the same corner
			// order as dst.
			float[] src = {
					0f, 0f, // left-top
					this.viewWidth, 0f, // right-top
					this.viewWidth, this.viewHeight, // right-bottom
					0f, this.viewHeight // left-bottom
			};
			float[] dst = {
					this.offsetX * interpolatedTime,
					this.offsetY * interpolatedTime, // left-top
					this.viewWidth + this.startX * interpolatedTime, 
					this.startY * interpolatedTime, // right-top
					this.viewWidth + this.endX * interpolatedTime,
					this.viewHeight + this.endY * interpolatedTime, // right-bottom
					this.extraX * interpolatedTime,
					this.viewHeight + this.extraY * interpolatedTime// left-bottom
			};
			Matrix matrix = transformation.getMatrix();
			matrix.setPolyToPoly(src, 0, dst, 0, 4);
		}		
		else
		{
			// Other types scale by 1 minus interpolatedTime, starting fully distorted and
			// returning to the plain rectangle.
			float[] src = {
					0f, 0f, // left-top
					this.viewWidth, 0f, // right-top
					this.viewWidth, this.viewHeight, // right-bottom
					0f, this.viewHeight // left-bottom
			};
			
			float[] dst = new float[8];					
			dst[0] = this.offsetX * (1.0f - interpolatedTime);
			dst[1] = this.offsetY * (1.0f - interpolatedTime); // left-top					
			dst[2] = this.viewWidth + this.startX * (1.0f - interpolatedTime);
			dst[3] = this.startY * (1.0f - interpolatedTime); // right-top					
			dst[4] = this.viewWidth + this.endX * (1.0f - interpolatedTime); 
			dst[5] = this.viewHeight + this.endY * (1.0f - interpolatedTime); // right-bottom					
			dst[6] = this.extraX * (1.0f - interpolatedTime);
			dst[7] = this.viewHeight + this.extraY * (1.0f - interpolatedTime); // left-bottom
			
			
			Matrix matrix = transformation.getMatrix();
			matrix.setPolyToPoly(src, 0, dst, 0, 4);								
		}
		
	}
	
	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// setDefaultPosition needs the view size, which is only known once the framework calls
		// initialize; before that both size fields are zero.
		this.viewWidth = width;
		this.viewHeight = height;
		setDefaultPosition(this.direction, this.offsetX, this.offsetY);
		
	}	
}
