/*
 * Shows one patient question from a JSON extra and collects the doctor's answer: summary, symptom
 * category, disease inference, and one or more treatment rows of drug plus advice. onCreate parses
 * the extra into root, question, patient and answer, fills the header, thumbnails and answer
 * fields, then restores or seeds a per-question draft in the static sDrafts map. onClick routes by
 * view id to the symptom and template pickers, the preview screen, submission, or deleting a row.
 * onActivityResult writes picker results back into the same fields. Submission flattens the first
 * treatment and each row in cuoshiView into numbered request parameters and mirrors them into the
 * answer JSON.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.o.app.ui.OAlert;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @tip 请为您的患者创建一份解答意见，帮助他改善病情。填写完成后点击右上角提交解答。
 */
@SuppressLint("InflateParams")
public class ZhiliaofanganActivity extends BasicActivity {

    /**
     * Parsed from the identity_key string extra; after a successful submit it gets the updated
     * Answer and Question written back and is broadcast as a string.
     */
    JSONObject root;
    /**
     * The Question object inside root; supplies Qid, Uid, demographics, history arrays and
     * pictures, and its Status is set to 3 after a successful submit.
     */
    JSONObject question;
    /**
     * The Answer object inside root; its fields prefill the form in onCreate and are overwritten
     * with the form values when the doctor submits.
     */
    JSONObject answer;
    /**
     * From the identity_key_bingli extra, default false; when true, submit calls MR.Question.Set
     * with qId and mruid, and drafts are neither restored nor tracked.
     */
    private boolean isBingli;
    /**
     * The Patient_User object; only Nation and Marital_Status are read from it.
     */
    JSONObject patient;

    /**
     * edit_yongyao is held as a TextView even though it is edited, so draft code reads and writes
     * it through getText and setText only.
     */
    TextView text_question_name, text_user_info, text_jieda_tip,txt_tijiao_jieda, edit_yongyao,
            preYongyao;
    EditText edit_patient_zhengzhunag_gaishu, edit_bingzhengtuiduan, edit_yizhu;
    ToggleButton checkBtn;

    /**
     * Holds the text of the five main fields for one question; the static sDrafts map keys these
     * by qid, so the entries outlive this activity instance within the process. Every field starts
     * empty.
     */
    static public class ZhiliaofanganDraft {
        public String cache_bingzheng_gaishu = "";
        public String cache_yongyao = "";
        public String cache_yizhu = "";
        public String cache_questionCategory = "";
        public String cache_bingzhengtuiduan = "";
    }

    /** 当前页面已经缓存的缓存数据 */
    static public HashMap<String, ZhiliaofanganDraft> sDrafts = new HashMap<String, ZhiliaofanganDraft>();
    /**
     * Container for the extra treatment rows inflated from item_cuoshi; new rows are appended at
     * its current child count.
     */
    LinearLayout ll_cuoshi;// 添加项控件
    LinearLayout llImg;// 图像控件
    TextView textDoctorTip;// 提示文本框
    ItemView itemviewQuestionCategory;// 症状选择控件
    /**
     * Created lazily on the first extra row and left null when there are none; it lists the extra
     * rows in display order, and submit and preview read them in that order.
     */
    private ArrayList<View> cuoshiView;// 添加项布局集合

    /**
     * Read from Question.Qid in onCreate and read again at submit; it is the draft key, and stays
     * null if the JSON fails to parse before it is set.
     */
    private String qid; // 获取该页面所传qid
    /**
     * Binds the views and loads the question into the form. It then wires the focus-hint behaviour
     * and, outside the bingli flow, ties each main field to its draft through text watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiliao_fangan);
        text_question_name = (TextView) findViewById(R.id.text_question_name);// 病情描述
        text_user_info = (TextView) findViewById(R.id.text_user_info);// 患者基本信息
        text_jieda_tip = findViewById(R.id.txt_jiedayijian,TextView.class);
        txt_tijiao_jieda = findViewById(R.id.txt_tijiao_jieda,TextView.class);
        edit_yongyao = (TextView) findViewById(R.id.edit_yongyao);
        edit_patient_zhengzhunag_gaishu = (EditText) findViewById(R.id.edit_patient_zhengzhunag_gaishu);
        edit_bingzhengtuiduan = (EditText) findViewById(R.id.edit_bingzhengtuiduan);
        edit_yizhu = (EditText) findViewById(R.id.edit_yizhu);
        ll_cuoshi = (LinearLayout) findViewById(R.id.ll_cuoshi);
        llImg = (LinearLayout) findViewById(R.id.ll_imgs);
        textDoctorTip = (TextView) findViewById(R.id.text_doctor_tip);
        itemviewQuestionCategory = (ItemView) findViewById(R.id.itemview_question_category);
        checkBtn = findViewById(R.id.shi_fou_gong_kai,ToggleButton.class);
        // init is called after every view field is bound and before the intent is parsed, so
        // anything it touches sees the widgets but not the question data.
        init();
        setNavTitle("创建解答意见");
        String entrance = "解答意见" + "(<font color='#c5506d'>必填</font>)";
        text_jieda_tip.setText(Html.fromHtml(entrance));
        // The try block below reads many required JSON keys; the first missing key throws and
        // skips the rest of the loading, leaving later views empty.
        isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
        try {
            root = new JSONObject(getIntent().getStringExtra("identity_key"));
            question = root.getJSONObject("Question");
            qid = question.getString("Qid");
            patient = root.getJSONObject("Patient_User");
            answer = root.getJSONObject("Answer");
            text_question_name.setText(question.getString("Content"));
            StringBuilder sb = new StringBuilder();
            // Sex 0 reads as 男 and any other value as 女; with Age 30 the line starts as 男，30岁.
            String sex = question.getInt("Sex") == 0 ? "男" : "女";
            sb.append(sex).append("，").append(question.getInt("Age"))
                    .append("岁");
            String nation = patient.getString("Nation");
            if (!CommonUtility.isNull(nation)) {
            }
            int maritalStatus = patient.getInt("Marital_Status");
            if (maritalStatus == 0) {
            }

            // Collects the four history lists, each joined with 、. If only the family history
            // passes the isNull check, say D, the info line reads 男，30岁，对D.
            StringBuilder otherInfoBuilder = new StringBuilder();
            String bingshi = CommonUtility.convertJSONArray2String(question
                    .getJSONArray("MedicalHistory"), "、");
            String guoMinShi = CommonUtility.convertJSONArray2String(question
                    .getJSONArray("DrugAllergen"), "、");
            String puTongYaoWuGuoMin = CommonUtility
                    .convertJSONArray2String(
                            question.getJSONArray("Allergen"), "、");
            String jiaren = CommonUtility.convertJSONArray2String(question
                    .getJSONArray("FamilyMedicalHistory"), "、");

            if (!CommonUtility.isNull(bingshi)) {
                otherInfoBuilder.append(bingshi).append("、");
            }
            if (!CommonUtility.isNull(guoMinShi)) {
                otherInfoBuilder.append(guoMinShi).append("、");
            }
            if (!CommonUtility.isNull(puTongYaoWuGuoMin)) {
                otherInfoBuilder.append(puTongYaoWuGuoMin).append("、");
            }
            if (!CommonUtility.isNull(jiaren)) {
                otherInfoBuilder.append(jiaren);
            }
            if (!CommonUtility.isNull(otherInfoBuilder)) {
                sb.append("，").append("对").append(otherInfoBuilder);
            }
            text_user_info.setText(sb);

            // 获取图片
            final JSONArray pics = question.getJSONArray("Pic");
            // Cleared before thumbnails are added, so calling this path again does not stack
            // duplicate images.
            llImg.removeAllViews();
            if (pics.length() > 0) {
                // Shared by every thumbnail through the tag_obj tag. Entry i is filled only after
                // view i is tagged, but all entries are set by the time any click can happen.
                final String[] picStrs = new String[pics.length()];
                for (int i = 0; i < pics.length(); i++) {

                    OImageView imageView = new OImageView(
                            activity);
                    // Each thumbnail is a rounded 70dp square with an 8dp right margin. All of
                    // them share the id imgLayout_show, so click handling tells them apart only by
                    // their tags.
                    imageView.setIsRoundRect(true);
                    imageView.setId(R.id.imgLayout_show);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            (int) OUtil.dp2px(activity, 70),
                            (int) OUtil
                                    .dp2px(
                                            activity,
                                            70));
                    params2
                            .setMargins(
                                    0,
                                    0,
                                    (int) OUtil
                                            .dp2px(
                                                    activity,
                                                    8),
                                    0);
                    imageView
                            .setLayoutParams(params2);
                    String picName = pics.getString(i);
                    // Bare names get the base address and the thumbnail suffix, while full URLs
                    // are used as given. The viewer path below is built from REQUEST_PIC_PATH
                    // with the full-size suffix for bare names, and full URLs are used as given.
                    if (!picName.contains(GlobalSettings.HTTP)) {
                        picName = "http://www.clinic-images.example/mfpic/"
                                + pics.getString(i)
                                + Constant.IMG_TH;
                    }
                    mBitmapUtils
                            .display(
                                    imageView,
                                    picName);
                    llImg.addView(imageView);

                    /** 点击放大图片 */
                    imageView
                            .setOnClickListener(listener);
                    // The plain tag holds the index for the viewer's starting photo, and tag_obj
                    // holds the full-size URL list.
                    imageView.setTag(i);
                    imageView.setTag(
                            R.id.tag_obj, picStrs);
                    picStrs[i] = pics.getString(i).contains(GlobalSettings.HTTP)
                            ? pics.getString(i)
                            : ConnectionCommon
                            .getInstance().REQUEST_PIC_PATH
                            + pics.getString(i)
                            + Constant.IMG_SRC;
                }

            }
            String content = "<font color='#777777'>请为您的患者创建一份解答意见，帮助他改善病情。填写完成后点击右上角</font><font color='#49d29d'>提交解答</font><font color='#777777'>。</font>";
            textDoctorTip.setText(Html.fromHtml(content));

            // Prefill comes from the Answer object, so reopening an answered question shows its
            // saved answer unless a draft replaces it below.
            edit_patient_zhengzhunag_gaishu
                    .setText(answer.getString("Malady"));
            // Symptom entries are joined with 、 for display; the same joined string is sent back
            // unchanged as the Symptom parameter.
            itemviewQuestionCategory
                    .setTextValueValue(CommonUtility
                            .convertJSONArray2String(answer
                                    .getJSONArray("Symptom"), "、"));
            if (!answer.getString("Disease_Inference").isEmpty()) {
            }
            edit_bingzhengtuiduan.setText(answer
                    .getString("Disease_Inference"));

            // 加载第一组数据
            JSONArray treatments = answer.getJSONArray("Treatments");
            int treatmentslen = treatments.length();

            // Treatment 0 fills the fixed drug and advice fields. Each later treatment gets its
            // own inflated row, so three treatments give two rows in cuoshiView.
            if (!CommonUtility.isNull(treatments)
                    && treatmentslen > 0) {
                JSONObject obj = treatments.getJSONObject(0);
                edit_yongyao.setText(obj.getString("Drug"));
                edit_yizhu.setText(obj.getString("Advice"));

                for (int i = 1; i < treatmentslen; i++) {
                    obj = treatments.getJSONObject(i);
                    if (CommonUtility.isNull(cuoshiView)) {
                        cuoshiView = new ArrayList<View>();
                    }

                    View v = LayoutInflater.from(activity).inflate(
                            R.layout.item_cuoshi, null);

                    // The row label is the child count plus one; with two rows already present the
                    // new one reads 措施3.
                    int count = ll_cuoshi.getChildCount();
                    ll_cuoshi.addView(v, count);
                    TextView text_cuoshi_num = (TextView) v
                            .findViewById(R.id.text_cuoshi_num);
                    text_cuoshi_num.setText("措施" + (count + 1));
                    // These locals shadow the edit_yongyao and edit_yizhu fields, so the fixed
                    // first-treatment fields are not touched inside the loop.
                    EditText edit_yongyao = (EditText) v
                            .findViewById(R.id.edit_yongyao);
                    EditText edit_yizhu = (EditText) v
                            .findViewById(R.id.edit_yizhu);

                    Button btnDel = (Button) v.findViewById(R.id.btn_delete);
                    // The delete button carries its own row view as a tag; the btn_delete branch
                    // of onClick uses it to remove the row.
                    btnDel.setTag(v);
                    edit_yongyao.setText(obj.getString("Drug"));
                    edit_yizhu.setText(obj.getString("Advice"));
                    cuoshiView.add(v);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // On focus the hint moves into the view tag and is cleared; on blur it is put back from
        // the tag, so focus must be gained before it is lost.
        edit_patient_zhengzhunag_gaishu
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText textView = (EditText) v;
                        String hint;
                        if (hasFocus) {
                            hint = textView.getHint().toString();
                            textView.setTag(hint);
                            textView.setHint(null);
                        } else {
                            hint = textView.getTag().toString();
                            textView.setHint(hint);
                        }
                    }
                });
        CommonUtility.showKeyboard(edit_patient_zhengzhunag_gaishu);

        // With no draft yet for this qid, one is seeded from the fields loaded above. A HashMap
        // accepts a null key, so a failed parse shares one draft under null.
        ZhiliaofanganDraft draft = sDrafts.get(qid);
        if (draft == null) {
            draft = new ZhiliaofanganDraft();
            draft.cache_bingzheng_gaishu = edit_patient_zhengzhunag_gaishu.getText().toString();
            draft.cache_yongyao = edit_yongyao.getText().toString();
            draft.cache_yizhu = edit_yizhu.getText().toString();
            draft.cache_questionCategory = itemviewQuestionCategory.getTextValueValue();
            draft.cache_bingzhengtuiduan = edit_bingzhengtuiduan.getText().toString();
            sDrafts.put(qid, draft);
        }
        // Drafts are restored only outside the bingli flow. They replace the text loaded from
        // Answer above, empty strings included, so a fresh draft is seeded from those fields.
        if (!isBingli) {
            edit_patient_zhengzhunag_gaishu.setText(draft.cache_bingzheng_gaishu);
            // Each field gets its draft text before its watcher is attached, so restoring does not
            // write back into the draft; the watcher then mirrors every edit.
            edit_patient_zhengzhunag_gaishu.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Looks the draft up again on every change and recreates a missing entry, so
                    // an edit always lands in the map under the current qid.
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_bingzheng_gaishu = s.toString();
                }

            });
            edit_yongyao.setText(draft.cache_yongyao);
            edit_yongyao.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_yongyao = s.toString();
                }
            });

            edit_yizhu.setText(draft.cache_yizhu);
            edit_yizhu.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_yizhu = s.toString();
                }
            });

            itemviewQuestionCategory.setTextValueValue(draft.cache_questionCategory);
            itemviewQuestionCategory.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_questionCategory = s.toString();
                }
            });

            if(!draft.cache_bingzheng_gaishu.isEmpty()) {
                edit_bingzhengtuiduan.setText(draft.cache_bingzhengtuiduan);
            }
            edit_bingzhengtuiduan.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_bingzhengtuiduan = s.toString();
                }
            });

        }
    }

    /**
     * Dispatches clicks by view id after the base class handles the view. Both pickers use request
     * code 0, so onActivityResult tells their results apart by result code.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.itemview_question_category) {
            Intent intent = new Intent(activity, ZhengzhuangActivity.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.itemview_choose_template) {
            // 解答模板
            Intent intent = new Intent(activity,
                    ChooseTemplateActivity.class);
            // The template picker gets integer 0 under identity_key; ChooseTemplateActivity reads
            // it.
            intent.putExtra("identity_key", 0);
            startActivityForResult(intent, 0);
        } else if (id == R.id.btn_save_zhiliaofangan) {
            String bingzhengGaishu = CommonUtility.getText(edit_patient_zhengzhunag_gaishu);
            String yongyao = CommonUtility.getText(edit_yongyao);
            String yizhu = CommonUtility.getText(edit_yizhu);
            String questionCategory = itemviewQuestionCategory
                    .getTextValueValue();
            String bingZhengTuiDuan = CommonUtility.getText(edit_bingzhengtuiduan);
            Intent intent = new Intent(activity,
                    CreateZhiliaofanganActivity.class);
            // Order is summary, first drug, first advice, symptom category, disease inference; the
            // receiving screen depends on these positions.
            String[] datas = new String[]{bingzhengGaishu, yongyao, yizhu,
                    questionCategory, bingZhengTuiDuan};
            if (!CommonUtility.isNull(cuoshiView)) {
                int cuoshiSize = cuoshiView.size();
                // One two-element array per extra row, drug then advice, in the order of
                // cuoshiView.
                String[][] cuoshiDatas = new String[cuoshiSize][];
                for (int i = 0; i < cuoshiSize; i++) {
                    View cuoshi = cuoshiView.get(i);
                    EditText edit_yongyao = (EditText) cuoshi
                            .findViewById(R.id.edit_yongyao);
                    EditText edit_yizhu = (EditText) cuoshi
                            .findViewById(R.id.edit_yizhu);
                    cuoshiDatas[i] = new String[]{
                            CommonUtility.getText(edit_yongyao),
                            CommonUtility.getText(edit_yizhu)};
                }
                TwoBeanVo vo = new TwoBeanVo();
                vo.datas = cuoshiDatas;
                intent.putExtra("identity_key_1", vo);
            }
            intent.putExtra("identity_key", datas);
            startActivity(intent);
        } else if (id == R.id.txt_tijiao_jieda) {
            // 请为您的患者创建一份解答意见，帮助他改善病情。填写完成后点击右上角提交解答
            try {
                // Submit. Only the summary is required; an empty one shows a tip and sends
                // nothing, and the other fields may be empty.
                String bingzheng_gaishu = edit_patient_zhengzhunag_gaishu
                        .getText().toString();
                if (CommonUtility.isNull(bingzheng_gaishu)) {
                    CommonUtility.tip(activity, "请输入解答意见");
                } else {
                    String yongyao = CommonUtility.getText(edit_yongyao);
                    String yizhu = CommonUtility.getText(edit_yizhu);
                    String questionCategory = itemviewQuestionCategory
                            .getTextValueValue();
                    String bingZhengTuiDuan = CommonUtility
                            .getText(edit_bingzhengtuiduan);
                    // Request parameters are flat. The first treatment is always sent as Drug_0
                    // and Advice_0, and extra rows follow from index 1.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("Malady", bingzheng_gaishu);
                    params.put("Disease_Inference", bingZhengTuiDuan);
                    params.put("Symptom", questionCategory);
                    params.put("Drug_0", yongyao);
                    params.put("Advice_0", yizhu);
                    // The answer JSON is updated in step with the parameters so the success
                    // broadcast carries what was sent. It stays in memory even if the request
                    // fails.
                    answer.put("Malady", bingzheng_gaishu);
                    answer.put("Disease_Inference", bingZhengTuiDuan);
                    answer.put("Symptom", questionCategory);
                    JSONArray treatments = new JSONArray();
                    JSONObject treatment = new JSONObject();
                    treatment.put("Drug", yongyao);
                    treatment.put("Advice", yizhu);
                    treatments.put(treatment);
                    // The bingli flow and the normal answer flow call different APIs and name the
                    // question id differently, qId with mruid versus Qid.
                    if (isBingli) {
                        params.put("api", "MR.Question.Set");
                    } else {
                        params.put("api", "Answer.Set");
                    }
                    params.put("token", GlobalSettings.sToken);
                    try {
                        // qid is re-read from the question; if this fails, the earlier value is
                        // kept and only logged.
                        qid = question.getString("Qid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If qid fails the isNull check, the request goes out with no question id at
                    // all.
                    if (!CommonUtility.isNull(qid)) {
                        if (isBingli) {
                            params.put("qId", qid);
                            try {
                                params.put("mruid", question
                                        .getString("Uid"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            params.put("Qid", qid);
                        }
                    }
                    if (!CommonUtility.isNull(cuoshiView)) {
                        int cuoshiSize = cuoshiView.size();
                        // TreatMentsCount counts the first treatment plus the extra rows: two rows
                        // give 3, with keys Drug_0 through Drug_2 and Advice_0 through Advice_2.
                        params.put("TreatMentsCount", cuoshiSize + 1);
                        for (int i = 0; i < cuoshiSize; i++) {
                            View cuoshi = cuoshiView.get(i);
                            EditText edit_yongyao = (EditText) cuoshi
                                    .findViewById(R.id.edit_yongyao);
                            EditText edit_yizhu = (EditText) cuoshi
                                    .findViewById(R.id.edit_yizhu);
                            params.put("Drug_" + (i + 1),
                                    CommonUtility.getText(edit_yongyao));
                            params.put("Advice_" + (i + 1),
                                    CommonUtility.getText(edit_yizhu));
                            JSONObject treatment1 = new JSONObject();
                            treatment1.put("Drug", edit_yongyao.getText()
                                    .toString());
                            treatment1.put("Advice", edit_yizhu.getText()
                                    .toString());
                            treatments.put(treatment1);
                        }
                    } else {
                        params.put("TreatMentsCount", 1);
                    }
                    // Treatments is replaced as a whole, so the answer JSON holds exactly the
                    // current form's treatments in display order.
                    answer.put("Treatments", treatments);

                    // Posts params through RequestTaskIntercept. The callback runs with the
                    // response; nothing happens if obj fails the isNull check.
                    RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx",new RequestHandler(activity,new HandlerCallback() {


                        @Override
                        public void callback(Object obj) {
                            if (!CommonUtility.isNull(obj)) {
                                JSONObject result = (JSONObject) obj;
                                // response200 decides success. On success, outside the bingli
                                // flow, a follow-up Question.Set marks the question Status 3 with
                                // no callback, so its own result is not checked.
                                if (CommonUtility.response200(result)) {
                                    CommonUtility.toast(activity,
                                            "生成治疗方案成功");
                                    if (!isBingli) {
                                        HashMap<String, Object> p = new HashMap<String, Object>();
                                        p.put("api", "Question.Set");
                                        p.put("Status", 3);
                                        p.put("qid", qid);
                                        p.put("token",
                                                GlobalSettings.sToken);
                                        RequestTaskIntercept.requestIntercept(activity,"mf_test/handler.aspx",null,false,p);

                                    }
                                    Intent recIntent = new Intent(
                                            "com.mivatec.skin.commnet.receiver");
                                    try {
                                        // The local question is set to Status 3 before root is
                                        // serialized, so both broadcasts carry the new status and
                                        // the submitted answer.
                                        question.put("Status", 3);
                                        root.put("Answer",
                                                answer);
                                        root.put("Question",
                                                question);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    recIntent.putExtra("identity_key", root
                                            .toString());
                                    sendBroadcast(recIntent);
                                    // A second broadcast sends the same root JSON under another
                                    // action; the chat screen is then closed by name and this
                                    // activity finishes.
                                    Intent refIntent = new Intent(
                                            "com.mivatec.skin.chat_finish_fresh.receiver");
                                    refIntent.putExtra("identity_key",
                                            root.toString());
                                    sendBroadcast(refIntent);
                                    CommonUtility.finishActivityFromName("ChatActivity");
                                    finish();
                                } else {
                                    // On a non-200 result the server's ResultMessage is shown and
                                    // the form stays open for another try.
                                    try {
                                        CommonUtility.toast(activity,
                                                result.getString("ResultMessage"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }),params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btn_delete) {
            // Confirms before deleting. On OK the tagged row is removed from both ll_cuoshi and
            // cuoshiView, so it is no longer previewed or submitted.
            OAlert aler = new OAlert(this);
            aler.setOK("确认");
            aler.setCancel("取消");
            aler.setTitle("确认删除这个措施吗？");
            aler.show();
            aler.setListener(new OAlert.OAlertListener() {

                @Override
                public boolean onOK(OAlert aler) {
                    View child = (View) view.getTag();
                    ZhiliaofanganActivity.this.ll_cuoshi.removeView(child);
                    ZhiliaofanganActivity.this.cuoshiView.remove(child);
                    return false;
                }

                @Override
                public boolean onCancel(OAlert aler) {
                    return false;
                }
            });
        }
    }

    // 添加一个措施项
    private View createCuoshi() {
        // Appends an empty treatment row. It creates the list if needed, labels the row with the
        // child count plus one, and tags its delete button with the row. The caller fills in the
        // text fields.
        if (CommonUtility.isNull(cuoshiView)) {
            cuoshiView = new ArrayList<View>();
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.item_cuoshi,
                null);

        int count = ll_cuoshi.getChildCount();
        ll_cuoshi.addView(v, count);
        TextView text_cuoshi_num = (TextView) v
                .findViewById(R.id.text_cuoshi_num);
        text_cuoshi_num.setText("措施" + (count + 1));

        Button btnDel = (Button) v.findViewById(R.id.btn_delete);
        btnDel.setTag(v);
        cuoshiView.add(v);
        return v;

    }

    /**
     * Takes picker results only when data is non-null; the result code alone decides which fields
     * change, and the request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!CommonUtility.isNull(data)) {
            String value = data.getStringExtra("identity_key");
            switch (resultCode) {
                // Result code 260 carries a plain string that replaces the symptom category text.
                case 260:
                    itemviewQuestionCategory.setTextValueValue(value);
                    break;
                // Result code 262 carries a JSON object that replaces summary, symptoms, inference
                // and treatments. A parse error stops part way and leaves fields partly replaced.
                case 262:
                    try {
                        JSONObject obj = new JSONObject(value);
                        edit_patient_zhengzhunag_gaishu.setText(obj
                                .getString("Malady"));
                        // Symptoms are joined with an empty separator here, unlike the 、 used when
                        // loading in onCreate.
                        itemviewQuestionCategory.setTextValueValue(CommonUtility
                                .convertJSONArray2String(obj
                                        .getJSONArray("Symptom"), ""));
                        edit_bingzhengtuiduan.setText(obj
                                .getString("Disease_Inference"));
                        JSONArray treatments = obj.getJSONArray("Treatments");
                        if (treatments.length() > 0) {
                            obj = treatments.getJSONObject(0);
                            edit_yongyao.setText(obj.getString("Drug"));
                            edit_yizhu.setText(obj.getString("Advice"));
                        }
                        // Old rows are cleared from both the layout and the list before
                        // rebuilding, so a template with one treatment leaves no extra rows.
                        if (!CommonUtility.isNull(ll_cuoshi)) {
                            ll_cuoshi.removeAllViews();
                        }
                        if (!CommonUtility.isNull(cuoshiView)) {
                            cuoshiView.clear();
                        }
                        // Starts at 1 because treatment 0 went into the fixed fields; createCuoshi
                        // numbers the rows from the emptied container, 措施1 upward.
                        for (int i = 1; i < treatments.length(); i++) {
                            obj = treatments.getJSONObject(i);
                            View cuoshi = createCuoshi();
                            EditText edit_yongyao = (EditText) cuoshi
                                    .findViewById(R.id.edit_yongyao);
                            EditText edit_yizhu = (EditText) cuoshi
                                    .findViewById(R.id.edit_yizhu);
                            edit_yongyao.setText(obj.getString("Drug"));
                            edit_yizhu.setText(obj.getString("Advice"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 点击放大图片
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the photo viewer at the tapped thumbnail's index over the full-size URLs
            // shared by all thumbnails.
            int position = (Integer) view.getTag();
            String[] pics = (String[]) view.getTag(R.id.tag_obj);
            PhotoExtra extra = new PhotoExtra();
            extra.setDisplayedIndex(position);
            extra.setPhotos(OUtil.asArrayList(pics));
            Intent intent = new Intent(activity,
                    PhotoActivity.class);
            extra.putTo(intent);
            activity.startActivity(intent);
        }
    };
}
