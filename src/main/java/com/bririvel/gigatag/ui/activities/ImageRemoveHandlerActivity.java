/*
 * Finishes at once on creation, returning a fixed result code to the activity that started it.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.os.Bundle;

public class ImageRemoveHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(8946048);
		finish();
	}

}
