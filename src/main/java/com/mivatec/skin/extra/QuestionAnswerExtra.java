/*
 * Carries one QuestionAnswer between screens as an Extra, through a public field and its
 * accessors.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.QuestionAnswer;

public class QuestionAnswerExtra extends Extra {
	public QuestionAnswer mQuestionAnswer;

	public void setQuestionAnswer(QuestionAnswer item) {
		mQuestionAnswer = item;
	}

	public QuestionAnswer getQuestionAnswer() {
		return mQuestionAnswer;
	}
}
