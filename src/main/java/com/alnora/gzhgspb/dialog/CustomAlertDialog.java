/*
 * Builds an alert dialog from one inflated layout whose title, message, custom-content area and
 * two operation buttons are driven by setters. init hides the message, button row and both
 * buttons, and each setter makes its own parts visible, so only what a caller configures appears.
 * The setContentView overloads add views into the custom container instead of replacing the window
 * content. Button listeners are wrapped so a click runs the caller's listener and then dismisses.
 */
package com.alnora.gzhgspb.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.gzhgspb.R;

public class CustomAlertDialog extends Dialog {

	private ViewGroup mCustomViewContainer, mOperationButtonContainer,
			mTitleContainer;
	private TextView mTitle, mMessage;
	private Button mPositiveButton, mNegativeButton;

	public CustomAlertDialog(Context context) {
		this(context, R.style.custom_dialog_style);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		// The title feature has to be requested before any content is set, so this runs before
		// init installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	private void init() {
		View root = View.inflate(getContext(),R.layout.dialog_custom_alertdialog_two, null);
		// Calls the superclass directly because this class's own setContentView overloads add into
		// mCustomViewContainer, which is still null at this point.
		super.setContentView(root);

		mCustomViewContainer = (ViewGroup) root
				.findViewById(R.id.dialog_custom_view_container);
		mTitleContainer = (ViewGroup) root
				.findViewById(R.id.dialog_title_container);

		mTitle = (TextView) root.findViewById(R.id.dialog_title);
		mMessage = (TextView) root.findViewById(R.id.dialog_message);

		mOperationButtonContainer = (ViewGroup) root
				.findViewById(R.id.dialog_operation_button_container);

		mNegativeButton = (Button) root.findViewById(R.id.dialog_negative_button);
		mPositiveButton = (Button) root.findViewById(R.id.dialog_positive_button);

		mMessage.setVisibility(View.GONE);
		mOperationButtonContainer.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.GONE);
	}
	
	/**
	 * Call this after the buttons are set up, because setNegativeName and setNegativeClickListener
	 * make the negative button visible again.
	 */
	public void setNegativeButtonGone(){
		mNegativeButton.setVisibility(View.GONE);
		mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates without a parent and appends, so repeated calls stack views inside the
		// container rather than replacing earlier ones.
		mCustomViewContainer.addView(View.inflate(getContext(), layoutResID,
				null));
	}

	@Override
	public void setContentView(View view) {
		mCustomViewContainer.addView(view);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		mCustomViewContainer.addView(view, params);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleContainer.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}
	
	public void setIcon(int resId) {
		setIcon(getContext().getResources().getDrawable(resId));
	}
	
	public void setIcon(Drawable icon) {
		mTitleContainer.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(CharSequence title) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(title);
	}
	
	public void setNegativeName(CharSequence name){
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		// A null or empty name falls back to the string resource text_dialog_cancle.
		mNegativeButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
	}
	
	public void setNegativeName(int resId){
		// Resource id 0 maps to null, which the CharSequence overload turns into the default text.
		setNegativeName(resId == 0 ? null : getContext().getString(resId));
	}

	public void setNegativeClickListener(View.OnClickListener l){
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		mNegativeButton.setOnClickListener(new OperationButtonClickListener(l));
	}
	
	public void setPositiveName(CharSequence name){
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		mPositiveButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
	}
	
	public void setPositiveName(int resId){
		setPositiveName(resId == 0 ? null : getContext().getString(resId));
	}

	public void setPositiveClickListener(View.OnClickListener l){
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		mPositiveButton.setOnClickListener(new OperationButtonClickListener(l));
	}
	
	@Override
	public void dismiss() {
		// Does nothing while the context is a finishing Activity. The isShowing check also means a
		// listener that already closed the dialog causes no second dismissal when the wrapper
		// below calls dismiss.
		if ((getContext() instanceof Activity && ((Activity)getContext()).isFinishing())) {
			return;
		}
		if (isShowing()) {
			super.dismiss();
		}
	}
	
	/**
	 * Passing a null listener still gives a button that only closes the dialog.
	 */
	class OperationButtonClickListener implements View.OnClickListener{
		
		private View.OnClickListener listener;
		
		public OperationButtonClickListener(View.OnClickListener l) {
			this.listener = l;
		}

		@Override
		public void onClick(View v) {
			if(listener != null){
				listener.onClick(v);
			}
			CustomAlertDialog.this.dismiss();
		}

	}

}
