/*
 * Lets the user write a review and submit it either as a treatment-project comment or as an
 * appraisal of an answered question, picked by the boolean extra "identity_key_1". In question
 * mode, onCreate fills two flow layouts with tappable good and bad phrase buttons. The phrases
 * come from JSON lists cached in the default preferences, or from AppraiseTempletTask when either
 * cache is empty, and fetched lists are cached again. Each button keeps "<good>,<selected>" in its
 * tag, and on submit getCommentText reads those tags to put the selected phrases, comma-joined,
 * before the typed text. Treatment mode hides the phrase list and sends only the typed text.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mivatec.skin.extra.DoctorReserveDetailExtra;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.net.AnswerAppraiseSetTask;
import com.mivatec.skin.net.AppraiseTempletTask;
import com.mivatec.skin.net.DoctorReserveDetailTask;
import com.mivatec.skin.net.TreatmentProjectCommentsTask;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.ContainsEmojiEditText;

import java.util.ArrayList;

/****
 * 项目创建评论
 ****/
public class CreateProjectCommentActivity extends BasicActivity {
    /**
     * Preference keys under which the good and bad phrase lists are cached as JSON; loadData
     * writes them and onCreate reads them back.
     */
    public static String GOOD_COMMENTS = "good_comments";
    public static String BAD_COMMENTS = "bad_comments";
    ContainsEmojiEditText mComment;
    CheckBox mGoodComment;
    TextView mSubmit;
    LinearLayout mCommentList;
    FlowLayout mGood;
    FlowLayout mBad;
    /**
     * Filled from DoctorReserveDetailExtra; its pid becomes the project id of a treatment comment.
     */
    DoctorReserveDetailTask.DoctorReserveDetail mDetail;
    /**
     * Question whose Qid is appraised in question mode; it is also re-sent in a broadcast after a
     * successful submit.
     */
    QuestionAnswer mQuestion;
    Resources mRes;
    Drawable mGrayBg;
    Drawable mRedBg;
    DoctorReserveDetailExtra extra = new DoctorReserveDetailExtra();
    QuestionAnswerExtra mQuestionExtra = new QuestionAnswerExtra();
    /**
     * True selects treatment mode: the phrase list is hidden and TreatmentProjectCommentsTask
     * replaces AnswerAppraiseSetTask.
     */
    boolean isTreatment = false;
    /**
     * Phrase lists shown as buttons; loadData replaces these references with the server lists (key
     * 1 good, key 0 bad).
     */
    ArrayList<String> mGoodComments = new ArrayList<>();
    ArrayList<String> mBadComments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra reads itself from the intent and reports whether it was there; the matching
        // field stays null when it was not.
        if (extra.getFrom(intent)) {
            mDetail = extra.getUser();
        }
        if (mQuestionExtra.getFrom(intent)) {
            mQuestion = mQuestionExtra.getQuestionAnswer();
        }
        isTreatment = intent.getBooleanExtra("identity_key_1", false);
        // The layout must be set before init and the findViewById calls below, which look up views
        // in it.
        setContentView(R.layout.activity_create_project_comment);
        init();
        setNavTitle("创建评价");
        setNavLeftBtnNoDrawable();
        mRes = getResources();
        mGrayBg = mRes.getDrawable(R.drawable.d_filter_btn);
        mRedBg = mRes.getDrawable(R.drawable.round_btn_frame_red);
        mComment = findViewById(R.id.reserve_comment, ContainsEmojiEditText.class);
        mSubmit = findViewById(R.id.submit_comment, TextView.class);
        mCommentList = findViewById(R.id.comment_list, LinearLayout.class);
        if (!isTreatment) {
            // A cached list is parsed only when its stored string is not blank; a parse error is
            // only logged.
            String tmp = mDefaultSp.getString(GOOD_COMMENTS, "");
            if (!tmp.trim().equals("")) {
                try {
                    JsonUtil.convert(tmp, mGoodComments);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tmp = mDefaultSp.getString(BAD_COMMENTS, "");
            if (!tmp.trim().equals("")) {
                try {
                    JsonUtil.convert(tmp, mBadComments);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mGood = findViewById(R.id.good_comment, FlowLayout.class);
            mBad = findViewById(R.id.bad_comment, FlowLayout.class);
            // Both cached lists must be non-empty to skip the network; if either is empty,
            // loadData fetches both and overwrites both caches.
            if (mGoodComments.size() > 0 && mBadComments.size() > 0) {
                setCommentData();
            } else {
                loadData();
            }
        } else
            mCommentList.setVisibility(View.GONE);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the selected phrases, each followed by a comma, for example
                // "Kind,Clear,".
                final StringBuilder sb = new StringBuilder();
                if (!isTreatment) {
                    getCommentText(sb, mGood);
                    getCommentText(sb, mBad);
                }
                // With no typed text, only the trailing comma is cut: "Kind,Clear," becomes
                // "Kind,Clear". With typed text "Thanks" the result is "Kind,Clear,Thanks". With
                // no selection and no text the comment is empty and the user is asked to enter
                // one.
                if (mComment.getText().toString().trim().equals("") && sb.length() > 0)
                    sb.replace(sb.length() - 1, sb.length(), "");
                else
                    sb.append(mComment.getText().toString().trim());
                String comment = sb.toString();
                if (comment == null || comment.trim().equals(""))
                    toast("请输入评论");
                else {
                    if (isTreatment) {
                        TreatmentProjectCommentsTask task = new TreatmentProjectCommentsTask();
                        TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest req = new TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest();
                        req.comments = comment;
                        // Treatment comments carry a fixed level string here, while question
                        // appraisals below carry the fixed level 3.
                        req.commentslevel = "好评";
                        req.treatmentprojectid = mDetail.pid;
                        req.userid = "" + GlobalSettings.sUser.Uid;
                        task.setRequest(req);
                        task.addListener(new NetTaskListener<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse>() {
                            @Override
                            public void onException(INetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse> task, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete(INetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse> task, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse response) {
                                // Only ResultCode 200 closes the screen; any other reply shows a
                                // failure toast and keeps the typed text, while a network
                                // exception is only logged.
                                if (response != null && response.ResultCode == 200) {
                                    toast("评论成功");
                                    finish();
                                } else
                                    toast("评论失败");
                            }
                        });

                        add(task);
                    } else {
                        AnswerAppraiseSetTask task = new AnswerAppraiseSetTask();
                        AnswerAppraiseSetTask.AnswerAppraiseSetRequest req = new AnswerAppraiseSetTask.AnswerAppraiseSetRequest();
                        req.Token = GlobalSettings.sToken;
                        req.qid = mQuestion.Qid;
                        req.level = 3;
                        req.content = comment;
                        task.setRequest(req);
                        task.addListener(new NetTaskListener<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse>() {
                            @Override
                            public void onException(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete(INetTask<AnswerAppraiseSetTask.AnswerAppraiseSetRequest, AnswerAppraiseSetTask.AnswerAppraiseSetResponse> task, AnswerAppraiseSetTask.AnswerAppraiseSetResponse response) {
                                // On success the broadcasts go out in this order: the close
                                // receiver, the comment receiver with the question attached (only
                                // if putTo succeeds) and the chat-list refresh. The chat screen is
                                // then closed by its simple class name, and so is this one.
                                if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.mivatec.skin.activity.close.receiver");
                                    getContext().sendBroadcast(intent);
                                    CommonUtility.toast(activity, "提交评价成功");
                                    Intent it2 = new Intent("com.mivatec.skin.commnet.receiver");
                                    if (mQuestionExtra.putTo(it2))
                                        sendBroadcast(it2);
                                    Intent freshIntent = new Intent("com.mivatec.skin.chat_list.receiver");
                                    sendBroadcast(freshIntent);
                                    CommonUtility.finishActivityFromName(ChatActivityVer205.class.getSimpleName());
                                    finish();
                                } else {
                                    CommonUtility.toast(activity, "提交评价失败");
                                }
                            }
                        });
                        add(task);
                    }
                }
            }
        });
    }

    /**
     * Appends the text of each child whose tag has "true" as its second field, each followed by a
     * comma. Every child must carry a tag in the loadcomment format, or the cast or split fails.
     */
    private void getCommentText(StringBuilder sb, FlowLayout mview) {
        int size = mview.getChildCount();
        for (int i = 0; i < size; i++) {
            View tmpview = mview.getChildAt(i);
            if (((String) tmpview.getTag()).split(",")[1].equals("true")) {
                sb.append(((TextView) tmpview).getText().toString()).append(",");
            }
        }
    }

    /**
     * Shows the phrase area and builds buttons for each non-empty list; used both on the cached
     * path and after a fetch.
     */
    private void setCommentData() {
        mCommentList.setVisibility(View.VISIBLE);
        if (mGoodComments.size() > 0)
            loadcomment(mGood, mGoodComments, true);
        if (mBadComments.size() > 0)
            loadcomment(mBad, mBadComments, false);
    }

    /**
     * Fetches the phrase templates; a null or empty response, or an exception, leaves both lists
     * and the views unchanged.
     */
    private void loadData() {
        AppraiseTempletTask task = new AppraiseTempletTask();
        task.addListener(new NetTaskListener<AppraiseTempletTask.AppraiseTempletRequest, AppraiseTempletTask.AppraiseTempletResponse>() {

            @Override
            public void onException(INetTask<AppraiseTempletTask.AppraiseTempletRequest, AppraiseTempletTask.AppraiseTempletResponse> task, Exception e) {

            }

            @Override
            public void onComplete(INetTask<AppraiseTempletTask.AppraiseTempletRequest, AppraiseTempletTask.AppraiseTempletResponse> task, AppraiseTempletTask.AppraiseTempletResponse response) {
                if (response != null && response.size() > 0) {
                    for (AppraiseTempletTask.CommentData data : response) {
                        // Entries with a Key other than 0 or 1 are ignored; a later entry with the
                        // same key overwrites an earlier one.
                        if (data.Key == 0)
                            mBadComments = data.Value;
                        else if (data.Key == 1)
                            mGoodComments = data.Value;
                    }
                    // Cache write failures are ignored and the lists are still shown.
                    try {
                        mDefaultEditor.putString(GOOD_COMMENTS, JsonUtil.convert(mGoodComments)).apply();
                        mDefaultEditor.putString(BAD_COMMENTS, JsonUtil.convert(mBadComments)).apply();
                    } catch (Exception e) {
                    }
                    setCommentData();
                }
            }
        });
        add(task);
    }

    /**
     * Adds one unselected TextView button per phrase to mparent. Good phrases get the red frame
     * and bad ones the gray frame, which the click toggle below treats as the unselected look.
     */
    private void loadcomment(FlowLayout mparent, ArrayList<String> array, boolean good) {
        for (final String str : array) {
            final TextView symptomButton = new TextView(getContext());
            symptomButton.setTextColor(Color.parseColor("#757A86"));
            symptomButton.setClickable(true);
            if (good)
                symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red);
            else
                symptomButton.setBackgroundResource(R.drawable.round_btn_frame_gray);
            // Padding of 15dp left and right and 6dp top and bottom; the click handler sets it
            // again after each background change, because a new background resource can replace
            // the view's padding.
            symptomButton.setPadding((int) (OUtil.dp2px(getContext(), 15)),
                    (int) (OUtil.dp2px(getContext(), 6)),
                    (int) (OUtil.dp2px(getContext(), 15)),
                    (int) (OUtil.dp2px(getContext(), 6)));
            symptomButton.setText(str);
            symptomButton.setGravity(Gravity.CENTER_VERTICAL);
            mparent.addView(symptomButton);
            mparent.setMaxLines(-1);
            // tag format: "<is good comment>,<is selected>"
            symptomButton.setTag(good + ",false");
            // Each tap flips the selected field of the tag and switches the look. For example, a
            // good button tagged "true,false" gets the filled red background, white text and the
            // tag "true,true", and a second tap restores the red frame and "true,false".
            symptomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read from v, the tapped view, which is symptomButton itself, so
                    // the toggle state lives in the view rather than in a captured variable.
                    String tag = (String) v.getTag();
                    String[] array = tag.split(",");
                    if (array[0].equals("true")) {
                        if (array[1].equals("true")) {
                            symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red);
                            symptomButton.setTextColor(Color.parseColor("#EA6F7E"));
                            array[1] = "false";
                        } else {
                            symptomButton.setBackgroundResource(R.drawable.round_btn_red);
                            symptomButton.setTextColor(Color.WHITE);
                            array[1] = "true";
                        }
                    } else {
                        if (array[1].equals("true")) {
                            symptomButton.setBackgroundResource(R.drawable.round_btn_frame_gray);
                            symptomButton.setTextColor(mRes.getColor(R.color.text_tip));
                            array[1] = "false";
                        } else {
                            symptomButton.setBackgroundResource(R.drawable.round_btn_bad_comment);
                            symptomButton.setTextColor(Color.WHITE);
                            array[1] = "true";
                        }
                    }
                    symptomButton.setPadding((int) (OUtil.dp2px(getContext(), 15)),
                            (int) (OUtil.dp2px(getContext(), 6)),
                            (int) (OUtil.dp2px(getContext(), 15)),
                            (int) (OUtil.dp2px(getContext(), 6)));
                    symptomButton.setTag(array[0] + "," + array[1]);
                }
            });
        }
    }
}
