package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.util.MOMLColor;

public class MOMLUIPaintView$PaintView extends View
{
	
	private char drawing;
	Bitmap drawnBitmap;
	Bitmap previewBitmap;
	Canvas drawnCanvas;
	Canvas previewCanvas;
	private Path strokePath;
	Paint paint;
	private RectF shapeRect;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	public MaskFilter curMaskFilter;
	public MaskFilter mEmboss;
	public MaskFilter mBlurOut;
	public MaskFilter mBlurNor;
	private MOMLUIPaintView owner;
	
	public MOMLUIPaintView$PaintView(final MOMLUIPaintView owner, final Context context)
	{
		super(context);
		drawing = '\0';
		this.drawnBitmap = null;
		this.previewBitmap = null;
		this.drawnCanvas = null;
		this.previewCanvas = null;
		this.strokePath = null;
		this.paint = null;
		this.shapeRect = null;
		this.owner = owner;
		this.strokePath = new Path();
		this.strokePath.setFillType(Path.FillType.WINDING);
		this.mEmboss = new EmbossMaskFilter(new float[] { 1.0f, 1.0f, 1.0f }, 0.4f, 6.0f, 3.5f);
		this.mBlurOut = new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.OUTER);
		this.mBlurNor = new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL);
		this.onFinishInflate();
	}
	
	public void setBackGroundImg(final Drawable drawable) {
	}
	
	@Override
	protected void onSizeChanged(final int newWidth, final int newHeight, final int oldWidth, final int oldHeight) {
		if (newWidth != oldWidth && this.drawnBitmap == null) {
			if (this.drawnBitmap != null) {
				this.drawnBitmap.recycle();
				this.drawnBitmap = null;
			}
			this.drawnBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			if (this.previewBitmap != null) {
				this.previewBitmap.recycle();
				this.previewBitmap = null;
			}
			this.previewBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			this.drawnCanvas = new Canvas(this.drawnBitmap);
			this.previewCanvas = new Canvas(this.previewBitmap);
			this.drawnCanvas.drawColor(0);
			this.previewCanvas.drawColor(0);
			this.invalidate();
		}
	}
	
	public void setStrokeWidth(final int width) {
		paint.setStrokeWidth(width);
		onFinishInflate();
	}
	
	@Override
	protected void onFinishInflate() {
		this.paint = new Paint();
		this.shapeRect = new RectF();
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setColor(MOMLColor.parseColor(owner.colorHex));
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setMaskFilter(this.curMaskFilter);
		if (this.curMaskFilter != null && owner.thickness < 2) {
			this.paint.setStrokeWidth(2.0f);
		}
		else {
			this.paint.setStrokeWidth(owner.thickness);
		}
	}
	
	public void setDrawMode(final int mode) {
		owner.m_draw_mode = mode;
		this.onFinishInflate();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawBitmap(this.drawnBitmap, 0.0f, 0.0f, null);
		if (this.drawing != '\0') {
			if (owner.m_draw_mode == 0) {
				this.previewCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				this.previewCanvas.drawPath(this.strokePath, this.paint);
				canvas.drawBitmap(this.previewBitmap, 0.0f, 0.0f, null);
			}
			else if (owner.m_draw_mode == 1) {
				canvas.drawLine(this.startX, this.startY, this.endX, this.endY, this.paint);
			}
			else if (owner.m_draw_mode == 2) {
				canvas.drawRect(this.startX, this.startY, this.endX, this.endY, this.paint);
			}
			else if (owner.m_draw_mode == 3) {
				this.shapeRect.left = this.startX;
				this.shapeRect.top = this.startY;
				this.shapeRect.right = this.endX;
				this.shapeRect.bottom = this.endY;
				canvas.drawOval(this.shapeRect, this.paint);
			}
		}
	}
	
	public void setColor(final int color) {
		this.paint.setColor(color);
		this.onFinishInflate();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final float eventX = event.getX();
		final float eventY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (owner.m_draw_mode == 0) {
					this.strokePath.reset();
					this.strokePath.moveTo(eventX, eventY);
					this.drawnCanvas.drawPath(this.strokePath, this.paint);
				}
				else if (owner.m_draw_mode == 1 || owner.m_draw_mode == 2 || owner.m_draw_mode == 3) {
					
					endX = eventX;
					endY = eventY;
				}
				
				this.startX = eventX;
				this.startY = eventY;
				this.invalidate();
				this.drawing = '\u0001';
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (owner.m_draw_mode == 0) {
					final float x = (this.startX + eventX) / 2.0f;
					final float y = (this.startY + eventY) / 2.0f;
					this.strokePath.quadTo(this.startX, this.startY, x, y);
		            if (owner.erasing) {
		            	this.drawnCanvas.drawPath(this.strokePath, this.paint);
		            }
					this.startX = eventX;
					this.startY = eventY;
				}
				else if (owner.m_draw_mode == 1 || owner.m_draw_mode == 2 || owner.m_draw_mode == 3) {
					
					endX = eventX;
					endY = eventY;
				}
				this.invalidate();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if (owner.m_draw_mode == 0) {
					if (!this.strokePath.isEmpty() || this.startX != eventX || this.startY != eventY) {
						this.strokePath.quadTo(this.startX, this.startY, eventX, eventY);
						this.drawnCanvas.drawPath(this.strokePath, this.paint);
					}
					else {
						this.drawnCanvas.drawPoint(eventX, eventY, this.paint);
					}
				}
				else if (owner.m_draw_mode == 1) {
					this.drawnCanvas.drawLine(this.startX, this.startY, eventX, eventY, this.paint);
				}
				else if (owner.m_draw_mode == 2) {
					this.drawnCanvas.drawRect(this.startX, this.startY, eventX, eventY, this.paint);
				}
				else if (owner.m_draw_mode == 3) {
					this.shapeRect.left = this.startX;
					this.shapeRect.top = this.startY;
					this.shapeRect.right = eventX;
					this.shapeRect.bottom = eventY;
					this.drawnCanvas.drawOval(this.shapeRect, this.paint);
				}
				this.invalidate();
				this.drawing = '\0';
				return true;
			}
			default: {
				return false;
			}
		}
	}
	
	public void clear() {
		this.drawnCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		this.invalidate();
	}
}
