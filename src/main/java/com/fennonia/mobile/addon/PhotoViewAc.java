/*
 * Full-screen, title-less activity that loads the URL passed in the "image_url" extra into one
 * ImageView with Picasso, with a loading placeholder shown meanwhile. A tap on the image finishes
 * the activity.
 */
package com.fennonia.mobile.addon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.fennonia.mobile.R;

/**
 * Shows the photo of the extra "image_url" on the whole screen; a touch closes it.
 */
public class PhotoViewAc extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_view);

		ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		String imageUrl = getIntent().getStringExtra("image_url");
		// With a null or empty extra nothing loads and the view stays blank, but a tap still
		// closes it.
		if (imageUrl != null && !imageUrl.equals("")) {
			Picasso.with(this).load(imageUrl).placeholder(R.mipmap.loading).into(imgPhoto);
		}
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
