/*
 * Draws a swipeable, page-at-a-time image view from a Drawable array, with an optional row of page
 * dots along the bottom when the type is "dot". touchEvent turns a horizontal drag into
 * dragOffset, and onDraw uses it to paint the current image shifted, together with the neighbour
 * being pulled in. On release, touchEvent either posts a numbered message to the GalleryHandler
 * created in the constructor or snaps back to offset zero. The static accessors and setters expose
 * the private index, offset, fling distance, images and scroll view to code that holds a gallery.
 * scrollToPosition keeps an attached HorizontalScrollView in step with the index.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.fenmevex.moml.core.framework.GalleryHandler;
import org.fenmevex.moml.core.framework.ImageLoader;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIBaseGallery extends View {
	private Drawable[] drawables; 
	private ImageLoader listener;
	/**
	 * Created only for the "dot" type, and onDraw reads them only under the same check.
	 */
	private Paint backgroundPaint, dotPaint;
	
	// controller
	private MOMLUIGallery gallery;
	private HorizontalScrollView scroll;
	private MOMLContext momlContext;
	private Handler handler;
	
	private String[] imagePaths;
	private String type;
	private String scaleType;
	
	// control values
	private int dragOffset; // how many pixels to draw images offset
	private int flingDistance;
	private int index; // 현재 draw index
	/**
	 * Horizontal scroll step in pixels per slot, multiplied by the target slot in
	 * scrollToPosition; it stays 0 until setScrollMoveWidth is called, so earlier scrolls all go
	 * to x 0.
	 */
	private int scrollMoveWidth; 
	private float downX, downY;
	
	private boolean dragging;
	/**
	 * Gate for gestures: a down event arms a drag only while this is true, and a release clears
	 * it. A snap-back, setFlickingMoveControl or enableFlicking sets it again, so a later gesture
	 * is ignored until something re-arms it.
	 */
	private boolean flickingMoveControl;
	/**
	 * Number of dots drawn on the current group of ten; onDraw recomputes it once there are more
	 * than ten images.
	 */
	private int visibleDotCount;
	
	private long lastMoveTime, upTime, downTime;
	/**
	 * Pixels per millisecond between the last two move events, forced to 1 when it truncates to 0;
	 * on release it scales flingDistance.
	 */
	private float velocity;

	public MOMLUIBaseGallery(MOMLUIGallery gallery, String galleryType, ImageLoader listener, int backgroundColor) {
		super(gallery.getContext());
		this.flingDistance = 0; // drag값에 따른 fling distance
		this.index = 0;
		this.handler = new GalleryHandler(this);
		this.scrollMoveWidth = 0;
		this.flickingMoveControl = true;
		// type is compared with equals here, in onDraw and in scaleRect, so it must not be null.
		this.type = galleryType;
		this.listener = listener;
		this.gallery = gallery;
		this.momlContext = this.gallery.getMomlContext();
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		// paints for the page indicator dots
		if(type.equals("dot")){
			backgroundPaint = new Paint();
			dotPaint = new Paint();
			backgroundPaint.setColor(backgroundColor);
			
			visibleDotCount = 10;
		}
	}
	
	/**
	 * Static accessors let code outside the class read and change a gallery's private drag state;
	 * each one dereferences the gallery passed in.
	 */
	public static Handler getHandler(MOMLUIBaseGallery gallery) {
		return gallery.handler;
	}

	public static int getDragOffset(MOMLUIBaseGallery gallery) {
		return gallery.dragOffset;
	}

	public static int indexOf(MOMLUIBaseGallery gallery) {
		return gallery.index;
	}

	public static MOMLUIGallery getGallery(MOMLUIBaseGallery gallery) {
		return gallery.gallery;
	}

	public static int getFlingDistance(MOMLUIBaseGallery gallery) {
		return gallery.flingDistance;
	}

	public static ImageLoader getListener(MOMLUIBaseGallery gallery) {
		return gallery.listener;
	}

	public static String[] getImagePaths(MOMLUIBaseGallery gallery) {
		return gallery.imagePaths;
	}

	public static HorizontalScrollView getScroll(MOMLUIBaseGallery gallery) {
		return gallery.scroll;
	}

	public static MOMLContext getMomlContext(MOMLUIBaseGallery gallery) {
		return gallery.momlContext;
	}

	public static Drawable[] getDrawables(MOMLUIBaseGallery gallery) {
		return gallery.drawables;
	}

	public static void scrollTo(MOMLUIBaseGallery gallery, int index) {
		gallery.scrollToPosition(index);
	}

	public static void setIndexOf(MOMLUIBaseGallery gallery, int index) {
		gallery.index = index;
	}

	public static void setDragOffset(MOMLUIBaseGallery gallery, int dragOffset) {
		gallery.dragOffset = dragOffset;
	}

	public static void resetFlingDistance(MOMLUIBaseGallery gallery) {
		// Sets a fixed 50 pixels rather than the width/8 that a down event sets.
		gallery.flingDistance = 50;
	}

	public static void enableFlicking(MOMLUIBaseGallery gallery) {
		gallery.flickingMoveControl = true;
	}
	
	private void scrollToPosition(int position) {
		// Scrolls so the target sits two slots from the left edge where possible: position 5 with
		// a step of 100 px goes to x 300, while positions 0 to 2 all go to x 0.
		int scrollWidth = Math.max(position-2,0);
		if (this.scroll != null) {
			// Smooth scrolling is used only when the strip is visible and not animating; otherwise
			// the strip jumps directly.
			if (this.scroll.getVisibility() == View.VISIBLE && scroll.getAnimation() == null)
				this.scroll.smoothScrollTo(scrollWidth * scrollMoveWidth, 0);
			else
				this.scroll.scrollTo(scrollWidth * scrollMoveWidth, 0);
		}
	}

	/**
	 * Jumps straight to a page: clearing dragOffset makes onDraw take the single-image branch, and
	 * the attached scroll view is moved to match.
	 */
	public void goPostiton(int position) {
		this.index = position;
		this.dragOffset = 0;
		invalidate();
		if (this.scroll != null)
			scrollToPosition(this.index);
	}

	public boolean isFlickingMoveControl() {
		return this.flickingMoveControl;
	}

	public void setFlickingMoveControl(boolean flickingMoveControl) {
		this.flickingMoveControl = flickingMoveControl;
	}

	@Override
	protected void onDraw(Canvas canvas_origin) {
		super.onDraw(canvas_origin);
		// Nothing is drawn, dots included, when there are no images.
		if (drawables == null || drawables.length == 0)
			return;
		
		if( drawables != null ) {
			// Dragging left: the current image is shifted left by the offset and the next one
			// fills the gap on its right; with width 400 and offset -100 they span -100 to 300 and
			// 300 to 700.
			if (dragOffset < 0) {
				int drawLeft2 = dragOffset;
				int drawRight2 = dragOffset + this.getWidth();
				int drawTop2 = 0;
				int drawBottom2 = this.getHeight();

				if (index < drawables.length) {
					if (drawables[index] != null) {
						setScaledBounds(drawables[index], drawLeft2, drawTop2, drawRight2, drawBottom2);
						drawables[index].draw(canvas_origin);
					}
				}
				if (index + 1 < drawables.length) {
					if (drawables[index + 1] != null) {
						drawLeft2 = drawRight2;
						drawRight2 = drawRight2 + this.getWidth();
						setScaledBounds(drawables[index + 1], drawLeft2, drawTop2, drawRight2, drawBottom2);
						drawables[index + 1].draw(canvas_origin);
					}
				}
				
			}
			else if (dragOffset > 0) { 
				// Dragging right: the current image moves right by the offset and the previous one
				// sits just to its left; with width 400 and offset 100 they span 100 to 500 and
				// -300 to 100.
				int drawLeft2 = -getWidth() + dragOffset;
				int drawRight2 = 0 + dragOffset;
				int drawTop2 = 0;
				int drawBottom2 = this.getHeight();

				if( drawables.length > index ) {

					drawLeft2 = drawRight2;
					drawRight2 = drawRight2 + getWidth();
					drawTop2 = 0;
					drawBottom2 = getHeight();

					
					if (index < drawables.length && drawables[index] != null) {
						setScaledBounds(drawables[index], drawLeft2, drawTop2, drawRight2, drawBottom2);
						drawables[index].draw(canvas_origin);
					}

					if (index - 1 >= 0 && drawables[index - 1] != null) {
						drawLeft2 = -getWidth() + dragOffset;
						drawRight2 = 0 + dragOffset;
						drawTop2 = 0;
						drawBottom2 = this.getHeight();
						setScaledBounds(drawables[index - 1], drawLeft2, drawTop2, drawRight2, drawBottom2);
						drawables[index - 1].draw(canvas_origin);
					}
				}

			} else { // dragOffset == 0
				if (index <= drawables.length - 1 && drawables[index] != null) {
					setScaledBounds(drawables[index], 0, 0, getWidth(), getHeight());
					drawables[index].draw(canvas_origin);
				}
			}
			
		}
				
		// Page dots sit in a bar across the bottom tenth of the view, filled with the background
		// colour given to the constructor.
		if(this.type.equals("dot")){
			int height = this.getHeight()/10;
			int startTitle = this.getHeight()- (height);
			int titleCount = 20;
			int startX = 0;
			canvas_origin.drawRect(startX, startTitle, this.getWidth(),
								  this.getHeight(),
								  backgroundPaint);
			
			// Dot radius is width/80: with width 800 that gives radius 10, diameter 20 and gap 10,
			// so five dots span 130 px and start at x 335 to be centred.
			int dotRadis =  ( this.getWidth()/titleCount/4 );
			int dotSize = dotRadis << 1;
			int marginSize = dotRadis;
			// 기본 width = dotSize * this.drawables.length + marginSize*(this.drawables.length-1);
			int sizeX = dotSize * this.drawables.length+marginSize*(this.drawables.length -1);
			// Beyond ten images the dots are shown in groups of ten. With 23 images and index 21,
			// the view is on group 2 of groups 0 to 2, shows the 3 leftover dots and highlights
			// the second.
			if(this.drawables.length > 10) {
				int preIndex = this.drawables.length / 10;
				int extraIndex = this.drawables.length % 10;
				int multiIndex = index/10;   // 현재 페이지 ( index / 10 ) - 절대값 
				int index2 = index%10;      // 인피니티 페이지로부터 현재 페이지
				// extra값 setting
				if( index/10 == preIndex ) this.visibleDotCount = extraIndex;
				else this.visibleDotCount = 10;
				int drawVisibleCount = this.visibleDotCount;
				sizeX = dotSize * drawVisibleCount + marginSize * drawVisibleCount -1;
				for(int i = 0; i < this.visibleDotCount; i ++) {
					if(i == index2) dotPaint.setColor( Color.parseColor( "#cd1039" ) );
					else dotPaint.setColor( Color.WHITE );
					canvas_origin.drawCircle((getWidth()/2-( sizeX / 2 ))+(dotRadis+(dotSize+marginSize)*i) ,
						  startTitle+(height/2),
						  dotRadis, dotPaint);						
				}
				// Three small dots at the left or right edge show that earlier or later groups of
				// dots exist.
				dotPaint.setColor( Color.parseColor( "#cd1039" ) );
				for(int i=1 ; i<4 ; i++){
					if( multiIndex > 0 )
						canvas_origin.drawCircle( dotRadis*i,  startTitle+(height/2), dotRadis/2, dotPaint);
					if( multiIndex < preIndex )
						canvas_origin.drawCircle( this.getWidth() - dotRadis*i,  startTitle+(height/2), dotRadis/2, dotPaint);
				}
			} else {
				for(int i = 0; i < this.drawables.length; i ++) {
					if(i == index) dotPaint.setColor(Color.parseColor( "#cd1039" ) );
					else dotPaint.setColor( Color.WHITE );
					canvas_origin.drawCircle((getWidth()/2-( sizeX / 2 ))+(dotRadis+(dotSize+marginSize)*i) ,
							  												startTitle+(height/2),
							  												dotRadis, dotPaint);						
				}						
			}
		}
	}

	/**
	 * Stores the array as given. onDraw, touchEvent and setPrevImg index into it, and touchEvent
	 * reads its length during a drag, so it must be set before dragging starts.
	 */
	public void setDrawImg( Drawable[] drawables ) {
		this.drawables = drawables;
	}

	/**
	 * Fits an image of the given size into a target box according to scaleType: "fill" stretches
	 * it to the box, while "fitTop" and every other value go through MOMLMisc. scaleType must be
	 * set before the first bitmap is drawn, because equals is called on it.
	 */
	public Rect scaleRect(int rectWidth, int rectHeight, int drawLeft, int drawTop, int drawRight, int drawBottom) {
		if (this.scaleType.equals("fill")) {
			return new Rect(drawLeft, drawTop, drawRight, drawBottom);
		} else if (this.scaleType.equals("fitTop")) {
			return MOMLMisc.topFitRect(rectWidth, rectHeight, drawLeft, drawTop, drawRight, drawBottom);
		}
		Rect rect = MOMLMisc.centerFitRect(rectWidth, rectHeight, drawLeft, drawTop, drawRight, drawBottom);
		// Thumbnails are lifted toward the top by at most an eighth of the box height: in a 400 px
		// box, a centred image with an 80 px gap above it moves up 50 px.
		if (this.type.equals("thumbnail")) {
			int diff = rect.top - drawTop;
			if (diff > 0) {
				rect.offset(0, -Math.min(diff, ((drawBottom - drawTop) / 4/2)));
			}
		}
		return rect;
	}

	public void setScaleType(String type1) {
		this.scaleType = type1;
	}

	public void setScrollMoveWidth(int width) {
		this.scrollMoveWidth = width;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	public int getIndex(){
		return this.index;
	}
	
	public void setImgPath(String[] path) {
		this.imagePaths = path;
	}

	public String[] getImgPath() {
		return this.imagePaths;
	}
	
	
	public void setScroll(HorizontalScrollView scroll1) {
		this.scroll = scroll1;
	}

	public HorizontalScrollView getM_scroll() {
		return this.scroll;
	}

	public String getScaleType() {
		return this.scaleType;
	}

	/**
	 * Uses the current image as the background of the given view, so drawables must be set and
	 * index must be in range.
	 */
	public void setPrevImg(ImageView imageView) {
		imageView.setBackgroundDrawable(drawables[index]);
	}

	private void setScaledBounds(Drawable drawable, int x1, int y1, int x2, int y2)
	{
		// Only bitmaps are fitted with scaleRect; other drawables are stretched to the full box.
		// The top passed to scaleRect is 0, which matches every caller here.
		if( drawable instanceof BitmapDrawable ) {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap(); // only graphic
			Rect sRect = scaleRect(bitmap.getWidth(), bitmap.getHeight(), x1, 0, x2, y2);
			x1 = sRect.left;
			y1 = sRect.top;
			x2 = sRect.right;
			y2 = sRect.bottom;
		}
		drawable.setBounds( x1,  y1, x2, y2);		
	}

	public boolean touchEvent(MotionEvent event) {
		// Action codes are the MotionEvent constants: 0 down, 2 move, 1 up, 3 cancel.
		if (event.getAction() == 0) {
			// A down while flicking is disabled falls through to return false and leaves the
			// previous offset and timing untouched.
			if (this.flickingMoveControl) {
				// The base fling distance is an eighth of the width, and it is scaled by velocity
				// on release.
				this.flingDistance = this.getWidth() / 8;
				this.downTime = System.currentTimeMillis();
				this.dragOffset = 0;
				this.velocity = 1.0f;

				this.downX = event.getX();
				this.downY = event.getY();
				return false;
			}

		} else if (event.getAction() == 2) {
			if (!this.dragging) {
				float fDx = Math.abs(this.downX - event.getX());
				float fDy = Math.abs(this.downY - event.getY());
				
				// A drag begins only after more than 5 px of movement that is more horizontal than
				// vertical; until then moves return false and are not consumed.
				if (fDx > 5 && fDx > fDy)
					this.dragging = true;		
			}
			
			if (!this.dragging)
				return false;
			
			if (this.flickingMoveControl) {
			
				int offsetBefore = this.dragOffset;
				long lastTime = this.lastMoveTime;
				
				this.lastMoveTime = System.currentTimeMillis();
				// The offset is measured from the down point, not from the last move, so it is the
				// total drag distance.
				this.dragOffset = (int)(event.getX() - this.downX);
				
				this.velocity = Math.abs((float)(offsetBefore - dragOffset)
						/ (float)(this.lastMoveTime - lastTime));

				if ((int)this.velocity == 0)
					this.velocity = 1.0f;
									
				// At the first image pulled right or the last image pulled left, the offset is
				// halved to give resistance at the ends.
				if ((this.index == 0 && this.dragOffset > 0)
						|| (this.index == (this.drawables.length-1) && this.dragOffset  < 0)) {
					// slow down
					this.dragOffset /= 2;
				}
				
				this.invalidate();
			}
			return true;

		} else if (event.getAction() == 1 || event.getAction() == 3) {
			
			if (!this.dragging)
				return false;
			this.dragging = false;
			
			if (this.flickingMoveControl)
				this.flickingMoveControl = false; // 한번에 한번만 되도록 방어
			
			// Velocities over 10 drop to 5 before scaling, and int *= float truncates: with width
			// 480, the base of 60 times a velocity of 3.5 becomes 210.
			if (this.velocity > 10)
				this.velocity = 5;
			
			// handling
			this.flingDistance *= this.velocity;
			
			this.upTime = System.currentTimeMillis();
			long passed = this.upTime - this.downTime;
			// A drag past half the width, or one released within 200 ms of the down, counts as a
			// page change once it passes 5 px and posts message 0; a slower, shorter drag past 30
			// px posts message 3. The right-hand branch mirrors this with messages 1 and 2, and a
			// zero offset falls through to the snap-back.
			if (this.dragOffset < 0) { // moving next
				if ((this.dragOffset < -this.getWidth()/2 || passed < 200) && this.dragOffset < -5) {
					this.handler.sendEmptyMessage(0);
					return true;
				} else if (this.dragOffset < -30) {
					this.handler.sendEmptyMessage(3);
					return true;
				}
			} else { // moving prev
				if ((this.dragOffset > this.getWidth()/2 || passed < 200) && this.dragOffset > 5) {
					this.handler.sendEmptyMessage(1);
					return true;
				} else if (this.dragOffset > 30)  {
					this.handler.sendEmptyMessage(2);
					return true;
				}
			}
			
			// else, moving back to index
			this.dragOffset = 0;
			invalidate();
			this.flickingMoveControl = true;
			return true;
		}
		
		return false;	}	
	
}
