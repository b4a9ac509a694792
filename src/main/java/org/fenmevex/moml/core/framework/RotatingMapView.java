/*
 * Shows a map image turned by a set angle, with marker views placed at positions turned by the
 * same angle about the view centre. Each draw rotates and sets the centre image. Then, for each
 * marker, it reads an "x,y" string, rotates that point about the centre and moves the marker there
 * with layout margins. Icons and coordinates are matched by index, so coordinates needs at least
 * as many entries as icons.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public final class RotatingMapView extends FrameLayout {

	private ImageView centerImage, overlayImage;
	private ArrayList coordinates;
	private ArrayList icons;

	/* rotation angle in degrees */
	private float rotation = 0.0F;

	public RotatingMapView(Context context, ArrayList icons, ArrayList coordinates) {
		super(context);

		this.icons = icons;
		this.centerImage = new ImageView(context);
		addView(this.centerImage);

		this.overlayImage = new ImageView(context);
		addView(this.overlayImage);

		this.coordinates = coordinates;
	}

	/* Image Map angle */
	public final void setAngle(float angle) {
		this.rotation = angle;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(this.rotation, this.getWidth() / 2, this.getHeight() / 2);

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				this.getResources().getIdentifier("note_mapimg", "drawable", getContext().getPackageName())); // the app's package holds the framework's images

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		/* rotate the map image */
		Matrix matrix = new Matrix();
		matrix.postRotate(this.rotation);

		// createBitmap with the rotation matrix returns a new bitmap sized to hold the turned
		// image, and the CENTER scale type shows it unscaled in the middle.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		BitmapDrawable b = new BitmapDrawable(resizedBitmap);
		this.centerImage.setImageDrawable(b);
		this.centerImage.setScaleType(ImageView.ScaleType.CENTER);


		/* place each marker at its rotated position */

		final int mapWidth = this.getWidth();
		final int mapHeight = this.getHeight();

		int cx = mapWidth / 2;
		int cy = mapHeight / 2;

		int count = this.icons.size();

		for (int i = 0; i < count; i++) {

			ImageView marker = (ImageView) this.icons.get(i);
			ViewGroup.LayoutParams current = marker.getLayoutParams();
			String coordinate = (String) this.coordinates.get(i);

			int poX = 0, poY = 0;
			int tempX = 0, tempY = 0;

			String[] coor = coordinate.split(",");
			tempX = Integer.parseInt(coor[0]);
			tempY = Integer.parseInt(coor[1]);

			/* center of the 10x10 marker */
			poX = tempX + 5;
			poY = tempY + 5;

			int distance = 0;

			/* distance from the center */
			distance = (int) Math.sqrt(Math.pow((double) (poX - cx), 2) + Math.pow((double) (poY - cy), 2));

			/* angle from the center plus the map rotation */
			double angle = Math.toRadians(this.rotation) + Math.atan2((double) (poX - cx), (double) -(poY - cy));


			LayoutParams param = new LayoutParams(10, 10);

			param.gravity = Gravity.LEFT | Gravity.TOP;

			// atan2(dx, -dy) measures the angle clockwise from straight up, so adding the map
			// angle and projecting back with sin and cos turns the point about the centre;
			// distance is truncated to whole pixels. Example: centre (100,100), marker centre
			// (100,50) and rotation 90 give distance 50 and angle 90 degrees, which lands at
			// (150,100).
			double ptX = cx + (distance * Math.sin(angle));
			double ptY = cy - (distance * Math.cos(angle));

			// Subtracting 5 turns the rotated centre back into the top-left corner of the 10x10
			// marker.
			int margin1 = (int) ptY - 5;
			int margin2 = (int) ptX - 5;


			param.topMargin = margin1;
			param.leftMargin = margin2;

			// New params request a layout, and with it another draw: set them only when the place changes.
			if (!(current instanceof LayoutParams) || ((LayoutParams) current).topMargin != margin1 || ((LayoutParams) current).leftMargin != margin2)
				marker.setLayoutParams(param);
		}
		canvas.restore();
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
