/*
 * Wraps a dialog with three invite buttons that is shown from the top with an animation. Each
 * button first dismisses the dialog and then calls its listener method, if a listener has been
 * set.
 */
package com.mivatec.skin.ui;

import android.content.Context;
import android.view.View;

import cn.o.app.ui.ODialog;
import cn.weldevel.R;

public class QuestionLimitDialog {
	protected ODialog mDialog;
	/**
	 * Null until setListener is called; clicks before that only close the dialog.
	 */
	protected QuestionLimitDialogListener mListener;
	public QuestionLimitDialog(Context context) {
		mDialog = new ODialog(context);
		mDialog.setWindowAnimations(R.style.DialogFromTopAnim);
		mDialog.setContentView(R.layout.dialog_question_limit_new);
		// The dialog is dismissed before the callback runs, so the listener may open another
		// screen without the dialog still showing.
		mDialog.findViewById(R.id.qq_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mListener != null){
					mListener.onInviteQQ();
				}
			}
		});
		mDialog.findViewById(R.id.weixin_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mListener != null){
					mListener.onInviteWeixin();
				}
			}
		});
		mDialog.findViewById(R.id.friends_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(mListener != null){
					mListener.onInviteContacts();
				}
			}
		});
	}
	public void show() {
		mDialog.show();
	}
	public void setListener(QuestionLimitDialogListener listener) {
		mListener = listener;
	}
	/**
	 * One callback per button; the dialog calls exactly one of them for each click.
	 */
	public interface QuestionLimitDialogListener {
		void onInviteQQ();
		void onInviteWeixin();
		void onInviteContacts();

	}
}
