/*
 * Binds appraisal entries to list rows: the adapter hands out one CommentItemView per row, and
 * every row loads its patient picture through the one shared BitmapUtils. Each row finds its views
 * once in onCreate and fills them from its AppraiseParent in onResume. Texts are set to empty when
 * the patient or appraisal part is missing, so a reused row never keeps another entry's values.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.AnswerAppraiseGetListTask.AppraiseParent;
import com.soltazo.common.utils.CommonUtility;

/**
 * Shows a doctor's appraisals: the patient's head image and nick name, the appraisal text and
 * its time.
 */
public class CommentAdapter extends OAdapter<AppraiseParent> {

	protected BitmapUtils mBitmapUtils;

	/**
	 * Every row's picture load goes through this one instance, made again from the current context
	 * each time the container changes.
	 */
	@Override
	protected void onContainerChanged() {
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<AppraiseParent> getItemView() {
		return new CommentItemView(getContext());
	}

	class CommentItemView extends OItemView<AppraiseParent> {

		OImageView mImage;
		TextView mName, mContent, mTime;

		public CommentItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_comment);
			mImage = findViewById(R.id.img, OImageView.class);
			mName = findViewById(R.id.name, TextView.class);
			mContent = findViewById(R.id.text_comment_content, TextView.class);
			mTime = findViewById(R.id.text_comment_date, TextView.class);
		}

		@Override
		public void onResume() {
			String pic = null;
			if (mDataProvider.Patient_User != null) {
				mName.setText(mDataProvider.Patient_User.Nick);
				pic = mDataProvider.Patient_User.Pic;
			} else {
				mName.setText("");
			}
			if (mDataProvider.Appraise != null) {
				mContent.setText(mDataProvider.Appraise.Content);
				// A null CreateTime gives an empty field; otherwise its text form goes to
				// getTimeDiff with 0 and 16.
				mTime.setText(mDataProvider.Appraise.CreateTime == null ? ""
						: CommonUtility.getTimeDiff(mDataProvider.Appraise.CreateTime.toString(), 0, 16));
			} else {
				mContent.setText("");
				mTime.setText("");
			}
			// The default picture shows until the patient's picture, if any, is loaded.
			mImage.setImageResource(R.drawable.ic_img_default);
			// A null, empty or whitespace-only URL is never loaded, so the default picture set
			// just above stays.
			if (pic != null && !pic.trim().equals("")) {
				mBitmapUtils.display(mImage, pic);
			}
		}
	}
}
