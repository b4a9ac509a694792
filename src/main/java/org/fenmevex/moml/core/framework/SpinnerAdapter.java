/*
 * Array adapter that shows each spinner item in the platform simple_spinner_item layout and
 * restyles its text with the owning spinner's color and font size.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.fenmevex.moml.framework.pub.ui.MOMLUISpinner;

public final class SpinnerAdapter extends ArrayAdapter {

	private MOMLUISpinner spinner;
	
	public SpinnerAdapter(MOMLUISpinner spinner, Context context,
			List objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.spinner = spinner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tv = (TextView) view
				.findViewById(android.R.id.text1);
		tv.setTextColor(MOMLUISpinner.getSpinnerTextColor(this.spinner));
		// The font size is applied in raw pixels, so the spinner's value is used without density
		// scaling.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MOMLUISpinner.getSpinnerFontSize(this.spinner));
		return view;
	}

}
