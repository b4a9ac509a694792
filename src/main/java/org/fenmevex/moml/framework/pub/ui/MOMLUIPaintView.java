package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

public class MOMLUIPaintView extends AttributedFrameLayout {
	public final static boolean D = 	true;
	
	public static ObjectApiInfo objApiInfo;
	MOMLUIPaintView.PaintView paintView;
	String colorHex = "#000000";
	int thickness = 1;
	boolean erasing = false;
	
	private Drawable backDrawable = null;
	
	private Bitmap drawingCache;
	
	public int m_draw_mode = 0;
	public int m_filter_mode = 0;
	
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	
	private String fileName = null;
	private String filePath = null;
	private String paintDataBase64 = null;	// base64 encoded paint data
	
	private String savedFilePath;

	public MOMLUIPaintView(MOMLContext momlContext, MOMLUIFrameLayout momlUIWindow, ComponentElement uiElement) {
		super(momlContext, momlUIWindow, uiElement);
		
		paintView = new MOMLUIPaintView.PaintView(this, getWindowContext());
	
	}
	
	/**
	 * Sets the view background to the back image, or transparent if there is none, before the
	 * drawing cache is built, so the exported PNG carries that background.
	 */
	private String exportDrawingToFile() {
		if (backDrawable != null)
			paintView.setBackgroundDrawable(backDrawable);
		else
			paintView.setBackgroundColor(0);
		
		paintView.setDrawingCacheEnabled(true);
		paintView.buildDrawingCache();
		drawingCache = paintView.getDrawingCache();

		return saveBitmapToFile(drawingCache);
	}
	
	private String saveBitmapToFile(Bitmap drawingCache) {
		String savePath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath("storage:");
		FileUtils.makeParentDirs(savePath);
		
		// The name has second resolution, so two saves within the same second write to the same
		// file and the second overwrites the first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis()); 
		String filename = formatter.format(date);
		
		try {
			File file = new File(savePath + "/" + filename + ".png");
			FileOutputStream fileOut = new FileOutputStream(file);
			drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
			paintView.destroyDrawingCache();
			fileOut.close();
	
			savedFilePath = file.getAbsolutePath();
		} catch (Exception e){
			e.printStackTrace();
		}
			
		// If writing fails, this returns whatever an earlier save stored, or null if nothing was
		// ever saved.
		return savedFilePath;
	}
	
	
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		return null;
	}
	
	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        // These are the raw LayoutParams values, not the measured size. Preview bitmaps are later
        // created from them, and createBitmap rejects zero or negative sizes.
        layoutWidth = getLayoutParams().width;
        layoutHeight = getLayoutParams().height;
        
	    addView(paintView, new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));
	}

	@Override
	public void initialUpdate() {
		super.initialUpdate();
	}
	
	@Override
	protected final void preVisibility(AttributedFrameLayout parent, int prevVisibility, int currVisibility, int changeVisibility) {
		super.preVisibility(parent, prevVisibility, currVisibility, changeVisibility);

		// On hide, the drawing is written to external storage as <fileName>.png and the bitmaps
		// are freed. On any other visibility change, that file is read back if it exists.
		if(paintView.drawnBitmap != null) {
			if(currVisibility == View.INVISIBLE) {
				saveViewAsPng(paintView);
				// The bitmaps are kept when the drawing could not be written.
				if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png").exists())
					return;
				
				// Canvases are detached before their bitmaps are recycled, so no canvas is left
				// pointing at a recycled bitmap.
				paintView.drawnCanvas.setBitmap(null);
				paintView.previewCanvas.setBitmap(null);
				
				paintView.drawnBitmap.recycle();
				paintView.drawnBitmap = null;
				paintView.previewBitmap.recycle();
				paintView.previewBitmap = null;
				
				paintView.drawnCanvas = null;
				paintView.previewCanvas = null;
				
				// Returning here keeps the reload branch below from running on the same hide.
				return;
			}

			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
			File file = new File(filePath);
			if (file.exists()) {
				
				//canvas reset
				if(paintView.drawnBitmap != null) {
					paintView.drawnCanvas.setBitmap(null);
					paintView.previewCanvas.setBitmap(null);
				}

				if(paintView.drawnBitmap != null) {
					paintView.drawnBitmap.recycle();
					paintView.drawnBitmap = null;
				}
				
				Bitmap loadBitmap = BitmapFactory.decodeFile(filePath);
				// decodeFile gives an immutable bitmap, and a Canvas needs a mutable one. Hence
				// the ARGB_8888 copy, after which the decoded original is recycled.
				paintView.drawnBitmap = loadBitmap.copy(Bitmap.Config.ARGB_8888, true);
				loadBitmap.recycle();
				
				if (paintView.previewBitmap != null) {
					paintView.previewBitmap.recycle();
					paintView.previewBitmap = null;
				}
				
				// The preview layer starts empty and uses the size captured in onInitialUpdate,
				// not the loaded image's size.
				loadBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
				paintView.previewBitmap = loadBitmap.copy(Bitmap.Config.ARGB_8888, true);
				paintView.drawnCanvas = new Canvas(paintView.drawnBitmap);
				loadBitmap.recycle();
				
				paintView.previewCanvas = new Canvas(paintView.previewBitmap);
				paintView.drawnCanvas.drawColor(Color.TRANSPARENT);
				paintView.previewCanvas.drawColor(Color.TRANSPARENT);

				invalidate();
			}
		}
		else {
			// No bitmaps are held, for example after a hide freed them. The drawing is restored
			// from the same file only if it exists.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
			File file = new File(path);
			if (file.exists()) {
				
				//canvas reset
				if(paintView.drawnBitmap != null) {
					paintView.drawnCanvas.setBitmap(null);
					paintView.previewCanvas.setBitmap(null);
				}
				
				Bitmap loadBitmap = BitmapFactory.decodeFile(path);
				paintView.drawnBitmap = loadBitmap.copy(Bitmap.Config.ARGB_8888, true);
				loadBitmap.recycle();
				
				loadBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
				paintView.previewBitmap = loadBitmap.copy(Bitmap.Config.ARGB_8888, true);
				loadBitmap.recycle();
				
				paintView.drawnCanvas = new Canvas(paintView.drawnBitmap);
				paintView.previewCanvas = new Canvas(paintView.previewBitmap);
				paintView.drawnCanvas.drawColor(Color.TRANSPARENT);
				paintView.previewCanvas.drawColor(Color.TRANSPARENT);

				invalidate();
			}
		}
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		String backImgPath = getAttrValue("backImg");
		
		// A new millisecond timestamp on every attribute pass. The hide-time save, the reload and
		// the delete in destroyView all use this name.
		fileName = Long.toString(System.currentTimeMillis());
		
		applyColor(getAttrScriptResult("color"));
		setMode(getAttrScriptResult("mode"));
		applyThickness(getAttrScriptResult("thickness"));
		applyEffect(getAttrScriptResult("effect"));
		
		if (MOMLMisc.isNotEmpty(backImgPath)) {
			String url = MOMLMisc.resolveUrl(uiElement.getRelativePath(), getAttrValue("backImg"));
			if (url != null && !url.equals("")) {
				imgCache.loadImage(getMomlContext(), url, "paintImg", getWidth(), getHeight(), "SHOW");
			}
		}
	}
	
	@Override
	public void updateImage(String url, Drawable bitmapDrawable,String src) {
		super.updateImage(url, bitmapDrawable, src);
		backDrawable = bitmapDrawable;
		if (backDrawable != null)
			paintView.setBackGroundImg(backDrawable);
		else
			paintView.setBackgroundColor(0);
	}
	
	/**
	 * Acts as a toggle. Passing the filter already on the paint removes it and restores thickness,
	 * while another filter replaces it. The call is ignored in erase mode.
	 */
	private void applyMaskFilter(MaskFilter mf) {
		if (erasing)
			return;

		if (paintView.paint.getMaskFilter() != mf) {
			paintView.paint.setMaskFilter(mf);
			// Strokes under a mask filter are at least 2 px wide, matching the rule in
			// onFinishInflate.
			if(thickness < 2) {
				paintView.paint.setStrokeWidth(2);
			}
			
			paintView.curMaskFilter = mf;
		}
		else {
			paintView.paint.setMaskFilter(null);
			paintView.paint.setStrokeWidth(thickness);

			paintView.curMaskFilter = null;
		}
	}
	
	private void saveViewAsPng(View view)
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		if (bitmap != null) {
			try 
			{
				File file = new File(path + "/" + fileName + ".png");
				
				paintView.paint.setMaskFilter(null);
				paintView.paint.setXfermode(null);

				Canvas c = new Canvas(bitmap);
				c.drawColor(Color.TRANSPARENT);
				c.drawBitmap(bitmap, 0, 0, null);
				view.draw(c);
				FileOutputStream fos;
				fos = new FileOutputStream(file); 
				boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				bitmap.recycle();
				fos.close();		
				if (!saved)
					file.delete();
			}
			catch(Exception e)
			{
				// the view is left unsaved
				e.printStackTrace();
				new File(path + "/" + fileName + ".png").delete();
			}
		}
	}
	
	private void applyEffect(String effect) {
		setAttrValue("effect", effect);
		
		if (effect != null && effect.equals("emboss")) {
			applyMaskFilter(paintView.mEmboss);
		}
		else if (effect != null && effect.equals("blurNor")) {
			applyMaskFilter(paintView.mBlurNor);
		}
		else if (effect != null && effect.equals("blurOut")) {
			applyMaskFilter(paintView.mBlurOut);
		}
	}
	
	public void setColor(String color) {
		erasing = false;
		colorHex = color;
		paintView.setColor(MOMLColor.parseColor(colorHex));
	}
	
	public String getColor() {
		return colorHex;
	}
	
	public void setMode(String mode) {
		setAttrValue("mode", mode);
		if (mode != null && mode.equals("pen")) {
			erasing = false;
			paintView.setDrawMode(0);
		}
		else if (mode != null && mode.equals("line")) {
			erasing = false;
			paintView.setDrawMode(1);
		}
		else if (mode != null && mode.equals("rectangle")) {
			erasing = false;
			paintView.setDrawMode(2);
		}
		else if (mode != null && mode.equals("circle")) {
			erasing = false;
			paintView.setDrawMode(3);
		}
		else if (mode != null && mode.equals("erase")) {
			erasing = true;
			paintView.setDrawMode(0);
			// Alpha 0 with a CLEAR xfermode turns strokes into transparent pixels in the drawn
			// bitmap. The width is fixed at 10 until thickness is set again.
			paintView.paint.setAlpha(0);
			paintView.paint.setStrokeWidth(10);
			paintView.paint.setMaskFilter(null);
			paintView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paintView.paint.setAntiAlias(true);
		}
		else {
			// Null or unknown modes fall back to pen drawing but leave the erasing flag as it was.
			paintView.setDrawMode(0);
		}
	}
	
	private void applyColor(String color) {
		setAttrValue("color", color);
		// Only the hex string is stored. The paint picks it up the next time PaintView rebuilds
		// it, and a null color keeps the previous one.
		if (color != null) {
			colorHex = color;
		}
	}
	
	private void applyThickness(String thick) {
		setAttrValue("thickness", thick);
		if (thick != null) {
			// Integer.parseInt throws NumberFormatException for non-numeric text.
			thickness = Integer.parseInt(thick);
			setThickness(thick);
		}
	}
	
	// 속성 및 method 등록
	public static ObjectApiInfo getObjectApiInfo() {
		
		// create
		if (objApiInfo == null) {
			// Built once on first call and shared by every instance. Each registered method name
			// maps a script call to the Java method named beside it.
			objApiInfo = ObjectApiInfo.createObjectApiInfo("PAINT", "1.0.0", "1.0.0", "", MOMLUIPaintView.class.getSuperclass());
			objApiInfo.registerProperty("color", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("thickness", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("effect", null, "1.0.0", "1.0.0", "");
			objApiInfo.registerProperty("paintData", null, "1.0.0", "1.0.0", ""); 
			
			objApiInfo.registerMethod("pen", "penMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("line", "lineMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("rectangle", "rectangleMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("circle", "circleMode", 0, "1.0.0", "1.0.0", "");

			objApiInfo.registerMethod("save", "saveMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("load", "loadMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("erase", "eraseMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("emboss", "embossMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("blurNor", "blurNorMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("blurOut", "blurOutMode", 0, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("clear", "clear", 0, "1.0.0", "1.0.0", "");
		}

		return objApiInfo;
	}
	
	public void setThickness(String param) {
		thickness = Integer.parseInt(param);
		// Outside erase mode, the paint is rebuilt from owner state. In erase mode only the width
		// changes, so the CLEAR xfermode and zero alpha survive.
		if (erasing == false)
			paintView.setStrokeWidth(thickness);
		else
			paintView.paint.setStrokeWidth(thickness);
	}
	
	public int getThickness() {
		return thickness;
	}
	
	public void penMode() {		
		erasing = false;
		// Unlike the other mode methods, pen mode also drops any active mask filter effect.
		paintView.paint.setMaskFilter(null);
		paintView.paint.setStrokeWidth(thickness);

		paintView.curMaskFilter = null;
		paintView.setDrawMode(0);
	}
	
	public void lineMode() {
		erasing = false;
		paintView.setDrawMode(1);
	}
	
	public void rectangleMode() {
		erasing = false;
		paintView.setDrawMode(2);
	}

	public void circleMode() {
		erasing = false;
		paintView.setDrawMode(3);
	}

	public void setPaintData(String data) {
		byte[] byteArray = Base64.decode(data, Base64.DEFAULT);
		Bitmap compressedBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray) );
		if(compressedBitmap != null) {
			// The decoded image is scaled to the layout size, then copied to a mutable ARGB_8888
			// bitmap so a Canvas can draw on it. Undecodable data leaves the drawing unchanged.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(compressedBitmap, getLayoutParams().width, getLayoutParams().height, true);
			compressedBitmap.recycle();
			paintView.drawnBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			resizedBitmap.recycle();
			
			resizedBitmap = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
			paintView.previewBitmap = resizedBitmap.copy(Bitmap.Config.ARGB_8888, true);
			resizedBitmap.recycle();
			
			paintView.drawnCanvas = new Canvas(paintView.drawnBitmap);
			paintView.previewCanvas = new Canvas(paintView.previewBitmap);
			paintView.drawnCanvas.drawColor(Color.TRANSPARENT);
			paintView.previewCanvas.drawColor(Color.TRANSPARENT);
		}
	}
	
	public String saveMode() {
		erasing = false;
		return exportDrawingToFile();
	}
	
	public void loadMode() {
		erasing = false;
	}
	
	public void eraseMode() {
		erasing = true;
		paintView.setDrawMode(0);
		paintView.paint.setAlpha(0);
		paintView.paint.setStrokeWidth(10);
		paintView.paint.setMaskFilter(null);
		paintView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paintView.paint.setAntiAlias(true);
	}
	
	public void embossMode() {	

		applyMaskFilter(paintView.mEmboss);
	}
	
	public void blurOutMode() {

		applyMaskFilter(paintView.mBlurOut);
	}
	
	public void blurNorMode() {

		applyMaskFilter(paintView.mBlurNor);
	}
	
	public void clear() {
		paintView.clear();
	}
	
	public String getPaintData() {
		paintView.setDrawingCacheEnabled(true);
		paintView.buildDrawingCache();
		Bitmap drawingCache = paintView.getDrawingCache();
		
		if(drawingCache != null){
			try {
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			    drawingCache.compress(Bitmap.CompressFormat.PNG, 100, bos);
			    paintView.destroyDrawingCache();
			    bos.close();
			    // Base64.DEFAULT inserts line breaks in the output. An empty string is returned
			    // when there is no drawing cache or encoding fails.
			    paintDataBase64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			    return paintDataBase64;
			} catch(Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		
		return "";
	}
	
	@Override
	public void destroyView() {
		super.destroyView();
		
		// Deletes the file saved on hide. Bitmap references are dropped only when that file
		// exists.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + ".png";
		File file = new File(filePath);
		if (file.exists()) {
			paintView.drawnBitmap = null;
			paintView.previewBitmap = null;
			paintView.drawnCanvas = null;
			paintView.previewCanvas = null;
			
			file.delete();
		}
	}

	@Override
	public void remove() {

		paintView.drawnBitmap = null;
		paintView.previewBitmap = null;
		paintView.drawnCanvas = null;
		paintView.previewCanvas = null;
		super.remove();
	}

	public static class PaintView extends View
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
	
		public PaintView(final MOMLUIPaintView owner, final Context context)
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
}
