/*
 * Keyboard callback: TextWatcher events plus completion, true meaning the action button ended
 * input.
 */
package com.DORROVIO;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
	void onTextCompleted(boolean wasActionButtonPressed);
}
