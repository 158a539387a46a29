/*
 * Hides the soft keyboard for the Activity given at construction. Either a touch listener hides it
 * on any non-EditText view, or a direct call hides it using the window's decor view.
 */
package com.bririvel.gigatag.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtility {

	private final Activity mActivity;

	public KeyboardUtility(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * set touch listener for non edited view to hide soft keyboard on click action
	 */
	public void dismissKeyboardOnTouch(final View view) {

		// EditText views are skipped so that touching an input field still shows the keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						InputMethodManager inMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
						// Returning true consumes the press, so the view's own touch handling does
						// not get this gesture; other actions are not consumed.
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * hide soft keyboard
	 */
	public void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The decor view's token covers the whole window, so the keyboard is hidden whichever view
		// currently has focus.
		inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    } 
}
