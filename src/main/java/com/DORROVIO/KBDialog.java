/*
 * Shows a borderless, transparent dialog at the bottom of the screen that holds an invisible,
 * full-width text field, so the soft keyboard appears and its typing reaches a KBInputListener as
 * text-change events. Input ends by the editor action button, the Back key, or a dismiss without
 * either, and each of these reports through listener.onTextCompleted, with true only for the
 * action button. The listener is detached in onStop, so text changes after the dialog stops are
 * not reported.
 */
package com.DORROVIO;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KBDialog extends Dialog {
	private final KBView inputView;
	private final KBInputListener listener;
	/**
	 * Set once Back or the action button ends input, so the later dismiss does not also report a
	 * cancel.
	 */
	private boolean textCompleted = false;
	/**
	 * Extra imeOptions bits from the caller, read when the keyboard connects; it is assigned in
	 * the constructor after the view exists but before show gives the view focus.
	 */
	private int imeType;
	// Invisible text field that receives the soft keyboard input.
	private class KBView extends EditText implements TextView.OnEditorActionListener {
		public KBView(Context context) {
			super(context);
			this.setOnEditorActionListener(this);
		}
		@Override public boolean onCheckIsTextEditor() { return true; }
		/**
		 * Back is caught before the keyboard handles it, so it ends input as a cancel (false) and
		 * closes the dialog; returning true consumes the key.
		 */
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event)  {
			boolean handled = false;

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				KBDialog.this.onTextCompleted(false);
				handled = true;
			}
			else {
				// Other keys take their normal path.
				handled = super.onKeyPreIme(keyCode, event); 
			}

			return handled;
		}

		/**
		 * One press of the action button gives a down event, which sends an empty message to
		 * InputConfirmCallback on the Unity object CoroutineHost, and then an up event, which
		 * completes input as confirmed; returning true consumes the action.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				KBDialog.this.onTextCompleted(true);
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				UnityPlayer.UnitySendMessage("CoroutineHost", "InputConfirmCallback", "");
			return true;
		}
	
		@Override 
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			outAttrs.actionLabel = null;
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			// The caller's type is OR-ed in next to flags that keep the keyboard out of its
			// extract and fullscreen modes; suggestions are turned off above.
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | imeType;
			return new BaseInputConnection(this, false);
		}
	};
	
	
	public KBDialog(Context context, String input, int imetype, KBInputListener listener) {
		super(context);
		super.getWindow().setGravity(Gravity.BOTTOM);
		super.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.listener = listener;
		inputView = new KBView(context);
		// Added before the starting setText, so the listener's onTextChanged also receives the
		// starting text.
		inputView.addTextChangedListener(this.listener);
		super.setContentView(inputView); 	
		inputView.setFocusableInTouchMode(true); 
		DisplayMetrics dm = new DisplayMetrics();
		UnityPlayerNativeActivity.s_Activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		inputView.setWidth(dm.widthPixels);
		// Not drawn, no cursor and fully transparent, so only the keyboard is seen.
		inputView.setWillNotDraw(true);
		inputView.setCursorVisible(false);
		inputView.setAlpha(0.0f);
		inputView.setText(input.toCharArray(), 0, input.length());
		imeType=imetype;

		// do not dim the game behind the dialog
		super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	public void show() {		
		super.show();
		inputView.requestFocus();
	}

	/**
	 * Covers a dismiss that neither Back nor the action button caused and reports it as a cancel
	 * (false).
	 */
	public void dismiss() {
		if (!textCompleted) {
			listener.onTextCompleted(false);
		}
		
		super.dismiss();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Detach the listener once the dialog stops.
		inputView.removeTextChangedListener(listener);
	}
	
	/**
	 * The flag is set before dismiss so that dismiss skips its cancel report and the listener
	 * hears only this outcome.
	 */
	private void onTextCompleted(boolean wasActionButtonPressed) {
		textCompleted = true;
		this.dismiss();
		listener.onTextCompleted(wasActionButtonPressed);
	}
	/**
	 * After onStop the listener is detached, so text set here then is not reported.
	 */
	public void SetText(String str)
	{
		inputView.setText(str.toCharArray(), 0, str.length());
	}
}
