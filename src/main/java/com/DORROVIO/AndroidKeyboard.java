package com.DORROVIO;

import android.app.Activity;
import android.text.Editable;

import com.unity3d.player.UnityPlayer;

/**
 * Single shared keyboard state behind static entry points. The static calls lock on the class, and
 * the dialog itself is only built and shown on the UI thread.
 */
public class AndroidKeyboard implements KBInputListener
{
	static final String logTag = "AndroidKeyboard";

	private AndroidKeyboard() {}
	private final static AndroidKeyboard instance = new AndroidKeyboard();

	public static synchronized void open(final String text, final int type) { instance.doOpen(text, type); }
	public static synchronized void close() { instance.doClose(); }
	public static synchronized boolean isDone() { return instance.doIsDone(); }
	public static synchronized boolean isCanceled() { return instance.doIsCanceled(); }
	public static synchronized boolean isVisible() { return instance.doIsVisible(); }
		
	public static String getText() {
		return instance.doGetText();
	}

	private Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	private KBDialog inputDialog = null;
	private String lastKnownInputText = "";
	private boolean wasActionButtonPressed = false;
	// Set from open until the posted dialog is shown, so a poll in between is not done.
	private volatile boolean isOpening = false;

	private void doOpen( String text, final int imetype ) {
		if (!doIsVisible()) {
			// Must run on the UI thread; post the work and return immediately.
			wasActionButtonPressed = false;
			isOpening = true;
			// Stored before posting, so getText returns the opening text until the first edit
			// arrives.
			lastKnownInputText = text;
			getActivity().runOnUiThread(new Runnable() {										
				public void run() {
					// Checked again on the UI thread: two opens posted before the first dialog
					// shows would otherwise create two dialogs.
					if (!doIsVisible()) {
						inputDialog = new KBDialog(getActivity(), lastKnownInputText,imetype, AndroidKeyboard.this);
						inputDialog.show();
					}
					isOpening = false;
				}
			});
		}							
	}

	private void doClose() {
		// Must run on the UI thread; post the work and return immediately.
		getActivity().runOnUiThread(new Runnable() {										
			public void run() {
				if (inputDialog != null) {
					inputDialog.dismiss();
					inputDialog = null;
				}
			}
		});						
	}

	private boolean doIsVisible() {
		return inputDialog != null && inputDialog.isShowing();
	}

	public boolean doIsDone() {
		// Done once the dialog is gone or the action button ended input. For example, Back gives
		// done true and canceled true, while the action button gives done true and canceled false.
		// A dialog that open has posted but not yet shown is not gone.
		return (!isOpening && !doIsVisible()) || wasActionButtonPressed;
	}		

	public boolean doIsCanceled() {
		return doIsDone() && !wasActionButtonPressed;
	}
	
	public String doGetText() {
		return lastKnownInputText;
	}
	

	@Override
	public void afterTextChanged(Editable s) {}
		
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		lastKnownInputText = s.toString();
	}			
	
	@Override
	public void onTextCompleted(boolean wasActionButtonPressed) {
		this.wasActionButtonPressed = wasActionButtonPressed;
	}
}
