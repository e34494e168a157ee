/*
 * Shows the permission guide layout as a small activity that closes itself once its confirm button
 * is tapped.
 */
package com.branonia.easytouch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.animation.ActivityTransitions;

/**
 * Permission guide shown as a dialog-style activity; closes when the confirm button is pressed.
 */
public class GuideOverlayActivity extends Activity {
	private LinearLayout knowButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_permission_dialog);
		knowButton = findViewById(R.id.btKnow);
		// Tapping the button calls finish directly, without the slide-out transition that
		// onBackPressed plays.
		knowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityTransitions.slideOut(this);
	}
}
