/*
 * Lets the user rate and comment on the doctor who answered a question. The QuestionAnswer comes
 * from the intent through QuestionAnswerExtra. onCreate fills a header with the question, its
 * reward and the doctor, and hides the pay-password row when the reward is zero. onComment records
 * one of three levels from the tapped view's tag. The submit button checks the level, the comment
 * and, when the reward is above zero, the password. It then sends an AnswerAppraiseSetTask; on
 * success it broadcasts two intents and closes the chat screen.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonDate;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.AnswerAppraiseSetTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 提交评价，给医生评分并评价
 */
public class CreateCommentActivity extends BasicActivity {

	private TextView text_question_content;
	private TextView text_question_create_date;
	private TextView text_answer_doctor;
	private TextView text_answer_date;
	private EditText edit_comment;
	private LinearLayout ll_pay_password;
	private EditText edit_pay_password;
	private LinearLayout ll_comment_good;
	private LinearLayout ll_comment_middle;
	private LinearLayout ll_comment_bad;
	/**
	 * Holds good, middle and bad in that order, so all three can be reset together on each pick.
	 */
	private LinearLayout[] comment_level = new LinearLayout[3];
	/**
	 * -1 means no level has been chosen, and submit refuses until resetCommentLevel sets one from
	 * a tag.
	 */
	private int commentLevel = -1;
	
	private QuestionAnswerExtra mExtra;
	private QuestionAnswer mQuestionAnswer;
	
	/**
	 * The question's reward. It decides whether the password row is shown and whether a password
	 * is required.
	 */
	double cost = 0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_comment);
		mExtra = new QuestionAnswerExtra();
		mExtra.getFrom(getIntent());
		mQuestionAnswer = mExtra.getQuestionAnswer();
		if (mQuestionAnswer == null) finish();
		init();
		setNavTitle("创建评价");
		text_question_content = (TextView)findViewById(R.id.text_question_content);
		text_question_create_date = (TextView)findViewById(R.id.text_question_create_date);
		text_answer_doctor = (TextView)findViewById(R.id.text_answer_doctor);
		text_answer_date = (TextView)findViewById(R.id.text_answer_date);
		ll_pay_password = (LinearLayout)findViewById(R.id.ll_pay_password);
		
		try {
			text_question_content.setText(mQuestionAnswer.Question.Content);
			cost = mQuestionAnswer.Question.Cost;
			StringBuilder dateString = new StringBuilder();
			JsonDate dateJsonDate = new JsonDate();
			// Builds "创建时间：" + time diff + " | 悬赏：￥" + cost. For example, a cost of 5 appends as
			// "5.0", giving "…￥5.0".
			dateString.append("创建时间：").append(CommonUtility.getTimeDiff(mQuestionAnswer.Question.CreateTime.toString(), 0, 16))
			.append(" | ").append("悬赏：").append("￥").append(cost);
			text_question_create_date.setText(dateString);
			text_answer_doctor.setText("接单医生：" + mQuestionAnswer.Doctor_User.Name);
			text_answer_date.setText("接单时间：" + CommonUtility.getTimeDiff(mQuestionAnswer.Question.Doctor_Time.toString(), 0, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll_comment_good = (LinearLayout)findViewById(R.id.ll_comment_good);
		ll_comment_middle = (LinearLayout)findViewById(R.id.ll_comment_middle);
		ll_comment_bad = (LinearLayout)findViewById(R.id.ll_comment_bad);
		comment_level[0] = ll_comment_good;
		comment_level[1] = ll_comment_middle;
		comment_level[2] = ll_comment_bad;
		edit_comment = (EditText)findViewById(R.id.edit_comment);
		edit_pay_password = (EditText)findViewById(R.id.edit_pay_password);
		// Only an exact zero reward hides the row. The submit check uses cost > 0, so the two
		// agree for any reward that is not negative.
		if (cost == 0.0f) {
			ll_pay_password.setVisibility(View.GONE);
		}
	}
	
	/**
	 * all controls OnClick
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit_comment:
			// 提交评价之前进行必填项验证
			final String comment = CommonUtility.getText(edit_comment);
			final String paypassword = CommonUtility.getText(edit_pay_password);
			// The checks run in order and only the first failing one shows a tip.
			if (-1 == commentLevel) {
				CommonUtility.tip(activity, "请选择评价");
			} else if (CommonUtility.isNull(comment)) {
				CommonUtility.tip(activity, "请输入评价");
			} else if (CommonUtility.isNull(paypassword) && cost > 0) {
				CommonUtility.tip(activity, "请输入您的支付密码");
			} else {
				AnswerAppraiseSetTask answerAppraiseSetTask = new AnswerAppraiseSetTask();
				AnswerAppraiseSetTask.AnswerAppraiseSetRequest request = new AnswerAppraiseSetTask.AnswerAppraiseSetRequest();
				request.Token = GlobalSettings.sToken;
				request.qid = mQuestionAnswer.Question.Qid;
				request.level = commentLevel;
				request.content = comment;
				// The password field is passed through OUtil.md5 before sending, even when its row
				// was hidden.
				request.PayPwd = OUtil.md5(paypassword);
				answerAppraiseSetTask.setRequest(request);
				answerAppraiseSetTask.addListener(new NetTaskListener<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse>() {

					// Exceptions are ignored: no toast and no retry.
					@Override
					public void onException(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, Exception e) {
					}

					@Override
					public void onComplete(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, AnswerAppraiseSetTask.AnswerAppraiseSetResponse res) {
						// Success requires a non-null response with ResultCode 200; anything else
						// shows the failure toast.
						if (!CommonUtility.isNull(res) && res.ResultCode == 200) {
							CommonUtility.toast(activity, "提交评价成功");
							Intent intent = new Intent("com.mivatec.skin.commnet.receiver");
							// The comment broadcast is sent only when mExtra.putTo returns true.
							// The chat-list broadcast below is always sent.
							if (mExtra.putTo(intent))
								sendBroadcast(intent);
							
							intent = new Intent("com.mivatec.skin.chat_list.receiver");
							sendBroadcast(intent);
							// Closes the chat screen by its simple class name.
							CommonUtility.finishActivityFromName(ChatActivityVer205.class.getSimpleName());
						} else {
							CommonUtility.toast(activity, "提交评价失败");
						}
					}
					
				});
				// Nothing in this class starts the task; it is handed to add().
				add(answerAppraiseSetTask);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Picking a level goes through resetCommentLevel.
	 */
	public void onComment(View view) {
		resetCommentLevel(view);
	}
	
	/**
	 * Resets all three layouts to the normal border and greys the tapped one with 0xffaaaaaa. It
	 * then parses the tapped view's tag as the level, so a tag of "2" sets commentLevel to 2,
	 * which becomes request.level. A tag that is not numeric throws NumberFormatException.
	 */
	void resetCommentLevel(View view) {
		for (LinearLayout layout : comment_level) {
			layout.setBackgroundResource(R.drawable.bg_right_border_normal);
		}
		view.setBackgroundColor(0xffaaaaaa);
		
		commentLevel = Integer.parseInt(view.getTag().toString());
	}
	
}
