/*
 * Draws a squashed 3D pie chart of the first series. Slices start at the top (canvas angle 270)
 * and run clockwise, and while progress is below 1 only progress * 360 degrees are drawn. Depth is
 * a stack of offset filled arcs, cached in a bitmap once progress reaches 1 and reused until the
 * size or selection changes. Outlines, the selected fill, the blink highlight, the pulse sweep and
 * the percentage labels are drawn over the depth on every frame. A touch picks a slice by angle,
 * selects it so it is pulled outward, and starts a SliceBlinkTask thread whose blink calls toggle
 * the slice's style and queue redraws through handler2 and ChartInvalidateTask.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class PieChartView extends ChartView {
	/**
	 * -1 means no slice is selected, which also results from touches that miss the pie.
	 */
	private int selectedIndex = -1;
	private Bitmap cacheBitmap;
	private boolean cacheValid;
	/**
	 * Depth of the pie as a fraction of its height; 0.1 on a 200-pixel pie gives 20 layers.
	 */
	private Float depthRatio = 0.1f;
	/**
	 * Vertical scale applied to the canvas in onDraw and divided back out in sliceIndexAt.
	 */
	private Float squashRatio = 0.8f;
	/**
	 * A Handler made with no arguments posts to the looper of the thread that built the view,
	 * which lets blink, running on a worker thread, get redraws done there.
	 */
	private Handler handler2 = new Handler();
	/**
	 * Set when a redraw is posted and cleared by ChartInvalidateTask after it invalidates, so
	 * repeated blink calls do not stack posts.
	 */
	boolean animating;
		
	public PieChartView(final Context context) {
		super(context);
		paints.labelPaint.setColor(Color.rgb(0,0,0));
		setDisplayMode(1);
		hideAxis();
	}

	/**
	 * Largest square centred in the bounds, with sides truncated to whole pixels; 300x200 at the
	 * origin gives a 200 square with left 50 and top 0.
	 */
	private static RectF squareBounds(final RectF bounds) {
		RectF squaredBounds = new RectF();
		final int w = (int) bounds.width();
		final int h = (int) bounds.height();
		final int length = Math.min(w, h);
		squaredBounds.left = bounds.left + (w - length)/2;
		squaredBounds.top = bounds.top + (h - length)/2;
		squaredBounds.right = squaredBounds.left + length;
		squaredBounds.bottom = squaredBounds.top + length;
		return squaredBounds;
	}
	
    /**
     * Returns the index in the first series of the slice under a touch, or -1. The hit test
     * ignores the selected slice's outward shift and the intro progress.
     */
    private int sliceIndexAt(final float xEventLocation, final float yEventLocation) {
    	int result = -1;
    	if (series.size() == 0 || series.get(0).values.size() == 0) {
    		return result;
    	}
    	ArrayList<DataValue> entries = series.get(0).values;
    	
		final RectF bounds = new RectF(), ticksYBounds = new RectF(), ticksXBounds = new RectF();
    	computeLayout(bounds, ticksYBounds, ticksXBounds);
    	RectF sqrArea = squareBounds(bounds);
    	
    	// undo the vertical squash applied while drawing
    	float yEvent = (float)(yEventLocation / squashRatio);
		if (!sqrArea.contains(xEventLocation, (float)yEvent)) {
			return result;
		}
		
		// atan2(dx, -dy) measures clockwise from the top, matching the drawing start of 270; a
		// touch straight right of centre gives 90.
		double angle = (double)(Math.toDegrees(Math.atan2(xEventLocation - sqrArea.centerX(), -(yEvent - sqrArea.centerY()))));
		if (angle < 0) {
			angle += 360;
		}

		float total = getTotal();
		float runningAngle = 0;
    	for (int i = 0; i < entries.size(); i++) {
    		DataValue entry = entries.get(i);	
            if (!Float.isNaN(entry.value)) {
        		float arcAngle = (float)(entry.value / total) * 360.0f;	
        		// Comparisons are strict, so a touch exactly on a slice edge matches no slice.
        		if (angle > runningAngle && angle < (runningAngle + arcAngle)) {
        			result = i;
        			break;
        		}     			
        		runningAngle += arcAngle;
            } 
    	}    	
    	return result;
    } 
    
	/**
	 * The cache holds the selected slice's offset depth layers, so it must be redrawn when the
	 * selection changes.
	 */
	private void setSelectedIndex(final int index) {
		cacheValid = false;
		selectedIndex = index;
		invalidate();
	}

	private DataValue getEntry(final int index) {
		if (series.size() == 0) {
			return null;
		}
		ArrayList<DataValue> dataValues = series.get(0).values;
		return (index < 0 || index >= dataValues.size()) ? null : dataValues.get(index);
	}
	
	/**
	 * Index -1 or an out-of-range index starts no blink; otherwise every touch starts a new
	 * thread.
	 */
	private void animateSlice(final int index) {
		final DataValue entry = getEntry(index);
		if (entry == null) return;
		new Thread(new SliceBlinkTask(this).withIndex(index)).start();	
	}
	
	/**
	 * Sum of the first series' non-NaN values, which every slice angle divides by; empty data
	 * gives 0.
	 */
	private float getTotal() {
    	if (series.size() == 0 || series.get(0).values.size() == 0) {
    		return 0;
    	}
    	ArrayList<DataValue> dataValues = series.get(0).values;

    	float total = 0;
        for (int i = 0; i < dataValues.size(); i++) {
        	float value = dataValues.get(i).value;
        	if (!Float.isNaN(value)) {
        		total += value;	
        	}
        }   	
        return total;
	}

	private int getSelectedIndex() {
		return selectedIndex;
	}
	
	private void scheduleBlinkRedraw() {
		if (!animating) {
			animating = true;
			handler2.post(new ChartInvalidateTask(this));		
		}
	}
	
	/**
	 * Runs on a worker thread. It sets the slice style's visible flag for onPeriod ms and clears
	 * it for offPeriod ms, requesting a redraw after each change. Being interrupted ends the cycle
	 * early.
	 */
	void blink(final int selectedIndex, final long onPeriod, final long offPeriod) {
		try {
			final SeriesStyle style = entries.get(selectedIndex);
			if (style != null) {
				style.visible = true;
				scheduleBlinkRedraw();
				Thread.sleep(onPeriod);
				style.visible = false;
				scheduleBlinkRedraw();
				Thread.sleep(offPeriod);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the cache so the intro sweep is drawn live instead of showing the finished pie.
	 */
	@Override
	public void startAnimation() {
		cacheValid = false;
		super.startAnimation();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		final RectF bounds = new RectF(), ticksYBounds = new RectF(), ticksXBounds = new RectF();
    	computeLayout(bounds, ticksYBounds, ticksXBounds);
    	
    	// The legend is drawn before the empty-data check, so it appears even with no values.
    	drawLegend(canvas, ticksYBounds);
    	
    	if (series.size() == 0 || series.get(0).values.size() == 0) {
    		return;
    	}
    	// the cache bitmap is sized from the layout bounds, the pie from the square inside them
    	final float layoutRight = bounds.right;
    	final float layoutBottom = bounds.bottom;
    	bounds.set(squareBounds(bounds)); 
    	if (bounds.width() < 0 || bounds.height() < 0) {
    		return;
    	}
    	ArrayList<DataValue> entries = series.get(0).values;
    	
    	// Everything drawn after this, including the cached bitmap and the labels, is squashed by
    	// the same ratio.
    	canvas.scale(1, squashRatio);

    	final float total = getTotal();
    	// Distance the selected slice is pulled out; a 300-pixel pie gives 20.
    	final float visualShift = bounds.width() / 15;
    	final int currentPieDepth = (int)(bounds.height()* depthRatio);
    	
    	// The cache extends below the layout by the depth and the shift so that offset layers and
    	// a pulled-out slice are not clipped.
    	int w = (int) layoutRight;
    	int h = (int) (layoutBottom + currentPieDepth + visualShift);
    	
    	if (cacheBitmap != null) {
	    	if (w != cacheBitmap.getWidth() || h != cacheBitmap.getHeight()) {
	    		cacheValid = false;
	    	} 	
    	}
    	
		// Depth layers go straight to the screen on every frame during the intro. At progress 1
		// they go to the cache bitmap instead and cacheValid is set, so later frames only blit it.
		if (!cacheValid) {
			Canvas canvasCache = canvas;
	    	if (progress == 1) {
	    		cacheValid = true;
	    		
    			if (cacheBitmap != null) {
    		    	if (w != cacheBitmap.getWidth() || h != cacheBitmap.getHeight()) {
    		    		cacheBitmap.recycle();
    		    		cacheBitmap = null;
    		    	} 	    				
    			}

	    		if (cacheBitmap == null) {
	    			cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    		}
	    		// Clears a reused bitmap to transparent before the layers are redrawn.
	    		cacheBitmap.eraseColor(0);
	    		canvasCache = new Canvas(cacheBitmap);
	    	}
	    	
			// Layers are drawn from the deepest up, so shallower arcs cover deeper ones. Each is
			// shifted down by its depth and right by depth / 30 in integer steps, so 20 layers get
			// no horizontal shift.
			for(int pieDepth = currentPieDepth; pieDepth > 0; pieDepth--) {
				float angleSum = 270F;
		    	for (int i = 0; i < series.get(0).values.size(); i++) {
		    		final DataValue entry =series.get(0).values.get(i);
		    		SeriesStyle style = this.entries.get(i);

		            if (!Float.isNaN(entry.value)) {
		    			RectF arcBounds = new RectF(bounds);
		    			final float arcAngle = (float)(entry.value / total) * 360.0f;		    	
		            	if (i == selectedIndex && progress == 1) {
		    				// Middle of the slice in half-turns from the top; a slice from 0 to 90
		    				// degrees gives 0.25, which moves it up and to the right by 0.707 of
		    				// the shift.
		    				float midAngle = (angleSum - 270F + arcAngle/2.0f) / 180.0f;
		    				arcBounds.offset((float) Math.sin(Math.PI * midAngle) * visualShift, -visualShift * (float) Math.cos(Math.PI * midAngle));
		    	        }	
		            			            	  
			            RectF fillBounds = new RectF(arcBounds);
		            	
		            	final int offset = pieDepth;
		            	fillBounds.offset(offset / 30, offset);
		            	
	            		// Degrees swept so far from the top; the slice being crossed is drawn only
	            		// up to that angle.
	            		final float limit = progress * 360f;
	            		if (limit > angleSum - 270F) {
	                		float passedAngle = Math.min(arcAngle, (progress * 360f) - (angleSum - 270F)); 
	            			canvasCache.drawArc(fillBounds, angleSum, passedAngle, true, style.fillPaint);
	            		}
		    					    				    			
		    			angleSum += arcAngle;
		            } 	    			    			    			
		    	}		    
			}
		}
		
		// The bitmap was drawn unscaled, so blitting it onto the scaled canvas squashes it to
		// match.
		if (cacheValid) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		
		// Surface pass: each slice gets its outline, the selected slice gets its fill once
		// progress is 1, and the highlight paint is drawn while blink has the style visible.
		float angleSum = 270F;
    	for (int i = 0; i < entries.size(); i++) {
    		final DataValue entry = entries.get(i);
    		SeriesStyle style = this.entries.get(i);
    		
            if (!Float.isNaN(entry.value)) {
    			final float arcAngle = (float)(entry.value / total) * 360.0f;
    			
    			RectF surfaceBounds = new RectF(bounds);
    			
            	if (i == selectedIndex && progress == 1) {
    				final float midAngle = (angleSum - 270F + arcAngle/2.0f) / 180.0f;
    				surfaceBounds.offset((float) Math.sin(Math.PI * midAngle) * visualShift, -visualShift * (float) Math.cos(Math.PI * midAngle));
    	        }		            
    			
            	final float limit = progress * 360f;
        		if (limit >= angleSum - 270F) {
            		float passedAngle = Math.min(arcAngle, (progress * 360f) - (angleSum - 270F));            		
            		// Circle Line
            		canvas.drawArc(surfaceBounds, angleSum, passedAngle, true, style.linePaint);
    				if (progress == 1 && getSelectedIndex() == i){
    					canvas.drawArc(surfaceBounds, angleSum, passedAngle, true, style.paint);
    				}		
    				if (style.visible) {
        				canvas.drawArc(surfaceBounds, angleSum, passedAngle, true, paints.highlightPaint);    					
    				}
        		}
               
        		if (pulseLevel > 0 && pulseLevel < 1) {
        			final float limitX = pulseLevel * 360;
        			float interval = 180.0f / surfaceBounds.width();
        			for (float s = 0; s < 30; s += interval) {
        				final float k = limitX - s;
        				
        				if (limitX >= angleSum - 270F && limitX < angleSum + arcAngle - 270F) {
            			    float radius = surfaceBounds.width() / 2;
            			    final float x = (float) Math.sin(Math.PI * (k / 180)) * radius;
            			    final float y = -radius * (float) Math.cos(Math.PI * (k / 180));
            				 
            			    final float steps = 30;
            			    final int alpha = 0;
            			    
            			    paints.highlightPaint.setAlpha((int)((steps - s) * 155.0f / steps) + alpha);
        					canvas.drawLine(surfaceBounds.centerX(), surfaceBounds.centerY(), surfaceBounds.centerX() + x, surfaceBounds.centerY() + y, paints.highlightPaint);
        				}
        			}
        			// Restores the highlight alpha that the fan lines overwrote.
        			paints.highlightPaint.setAlpha(128);

        		}
    					    				    			
    			angleSum += arcAngle;
            }
		}
    	
		// Label pass: only slices fully swept, or all slices at progress 1, get labels, and slices
		// under 1% get none.
		angleSum = 270F;
    	for (int i = 0; i < entries.size(); i++) {
    		final DataValue entry = entries.get(i);
    		
            if (!Float.isNaN(entry.value)) {
    			final float arcAngle = (entry.value / total) * 360.0f;
    			
    			RectF labelsBounds = new RectF(bounds);
    			
            	if (i == selectedIndex && progress == 1) {
    				final float midAngle = (angleSum - 270F + arcAngle/2.0f) / 180.0f;
    				labelsBounds.offset((float) Math.sin(Math.PI * midAngle) * visualShift, -visualShift * (float) Math.cos(Math.PI * midAngle));
    	        }	
            	
            	final float limit = progress * 360f;
        		if (limit >= angleSum - 270F) { 
            		float passedAngle = Math.min(arcAngle, (progress * 360f) - (angleSum - 270F));  
	            	if (progress == 1 || passedAngle >= arcAngle) {
		            	if (entry.value/total >= 0.01f) {
			            	// Labels sit two thirds of the way out along the slice's middle angle.
			            	final float labelRadius = (labelsBounds.width() / 2) * 2 / 3;
			            	final float labelX = labelsBounds.centerX() + (float) Math.sin(Math.PI * ((angleSum - 270F + arcAngle / 2.0f) / 180.0f)) * labelRadius;
			            	final float labelY = (labelsBounds.centerY() - labelRadius * (float) Math.cos(Math.PI * ((angleSum - 270F + arcAngle / 2.0f) / 180.0f)));		            			            	
			            	
			            	// Text grows with the slice's share: on a 300-pixel pie a quarter
			            	// slice gets 10 * (1 + 1.5) = 25.
			            	final float textSize = (labelsBounds.width() / 30) * (1.0f + 6.0f * (arcAngle / 360.0f));
			            	// The angle is converted back to a rounded percentage, so 90 degrees
			            	// becomes 25%.
			            	final String text = (int)(100.0f * arcAngle / 360.0f + 0.5) + "%";
	
			            	final float Y = labelY + textSize/2;
	
			            	paints.labelPaint.setTextSize(textSize);
			            	paints.labelShadowPaint.setTextSize(textSize);
	
			            	// The shadow is offset by (1, 2) and drawn first so the main text sits
			            	// on top of it.
			            	canvas.drawText(text, labelX + 1, Y + 2, paints.labelShadowPaint);
			            	canvas.drawText(text, labelX, Y, paints.labelPaint);
		            	}
	            	}
            }
            angleSum += arcAngle;
            }
    	}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
        	case MotionEvent.ACTION_DOWN:  {
				// Selection is set even when the touch misses, which clears it with -1.
				final int index = sliceIndexAt(event.getX(), event.getY());
				setSelectedIndex(index);
				animateSlice(index);
        	} break;
		}
        return super.onTouchEvent(event);
	}	
	
}
