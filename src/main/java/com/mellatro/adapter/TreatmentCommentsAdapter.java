/*
 * Binds doctor comments to reused list rows. The adapter makes one item view per row, and each
 * view inflates comment_item once in onCreate, then fills it from its current Comment in onResume,
 * using the adapter's shared BitmapUtils for the avatar.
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
import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentCommentsAdapter extends OAdapter<Comment> {

	protected BitmapUtils mBitmapUtils;

	@Override
	protected void onContainerChanged() {
		// Rebuilt whenever the container changes, because BitmapUtils is created from the current
		// context; onResume relies on it being set.
		mBitmapUtils = new BitmapUtils(getContext());
	}

	@Override
	public IItemView<Comment> getItemView() {
		return new TreatmentProjectCommentsItemView(getContext());
	}

	class TreatmentProjectCommentsItemView extends OItemView<Comment> {

		OImageView mImage;
		TextView mComment,mName,mTime;

		public TreatmentProjectCommentsItemView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.comment_item);
			mImage = findViewById(R.id.imgLayout_show, OImageView.class);
			mComment = findViewById(R.id.treatment_comment, TextView.class);
			mName = findViewById(R.id.treatment_doctor_name, TextView.class);
			mTime = findViewById(R.id.treatment_time, TextView.class);
		}

		@Override
		public void onResume() {
			mComment.setText(mDataProvider.comments);
			mName.setText(mDataProvider.doctor_name);
			// The time is shown as a difference that getTimeDiff produces from the time's text
			// form.
			mTime.setText(CommonUtility.getTimeDiff(mDataProvider.commentstime.toString(), 0, 15));
	          CommonUtility.displayHeadImage(mImage, mBitmapUtils, mDataProvider.user_pic, getContext().getResources(), 0);

		}
	};
};
