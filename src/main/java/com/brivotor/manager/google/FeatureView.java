/*
 * A frame layout that inflates R.layout.feature into itself and lets callers set its title and
 * description text from string resource IDs.
 */
package com.brivotor.manager.google;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivotor.manager.R;

public final class FeatureView extends FrameLayout {

	public FeatureView(Context context) {
		super(context);
		LayoutInflater inflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.feature, this);
	}

	/**
	 * Looks the child up on each call. The inflated layout must contain a TextView with this id,
	 * otherwise findViewById returns null and setText throws.
	 */
	public synchronized void setTitleId(int resourceID) {
		TextView title = findViewById(R.id.title);
		title.setText(resourceID);
	}

	public synchronized void setDescriptionId(int resourceID) {
		TextView description = findViewById(R.id.description);
		description.setText(resourceID);
	}

}
