/*
 * Shown after a question is created. It reads the doctor JSON in the "identity_key_doctor_info"
 * extra to show the doctor's picture and to put the doctor's name into three texts. The chat
 * button requests the question by the qid in "identity_key" with the "Question.Get" call, then
 * sends two broadcasts, opens ChatActivityVer205 with ids taken from the reply, and closes this
 * screen. The right nav button only closes it.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateQuestionSuccessAndChatActivity extends BasicActivity {

    private OImageView mImgDoctorIcon;
    private TextView mTextOperateTip, mTextOperateTip1;
    private Button mBtnChat2Doctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_question_successfully_chat);
        mImgDoctorIcon = (OImageView) findViewById(R.id.img_doctor_icon);
        mTextOperateTip = (TextView) findViewById(R.id.text_operate_tip);
        mTextOperateTip1 = (TextView) findViewById(R.id.text_operate_tip1);
        mBtnChat2Doctor = (Button) findViewById(R.id.btn_chat_2_doctor);
        init();
        setNavTitle("创建成功");
        setNavRightBtn("完成");
        // The left back control is hidden, so the right "done" button handled in onClick is the
        // intended exit.
        back.setVisibility(View.GONE);

        // A JSONException from parsing or from a missing key is logged and stops filling at that
        // point, so views set earlier keep their new values.
        JSONObject json = null;
        try {
            json = new JSONObject(getIntent().getStringExtra("identity_key_doctor_info"));
            if (json != null) {
                String url = json.getString("Pic");
                // A picture name that lacks the HTTP prefix gets a fixed picture base URL put
                // before it. A name with no dot also gets Constant.IMG_TH added, so "abc" becomes
                // base + "abc" + IMG_TH, while "abc.jpg" becomes base + "abc.jpg".
                if (!url.contains(GlobalSettings.HTTP)) {
                    if(url.indexOf(".")!=-1)
                        url = "http://www.pics.example/pic/" + url;
                    else
                        url = "http://www.pics.example/pic/" + url + Constant.IMG_TH;
                }
                CommonUtility.displayHeadImage(mImgDoctorIcon, mBitmapUtils, url, getResources(), json.getInt("Sex"));

                String name = json.getString("Name");

                // Each view's text from the layout serves as the format string, with the doctor's
                // name filled in.
                mTextOperateTip.setText(String.format(Locale.getDefault(), CommonUtility.getText(mTextOperateTip), name));
                mTextOperateTip1.setText(String.format(Locale.getDefault(), CommonUtility.getText(mTextOperateTip1), name));
                mBtnChat2Doctor.setText(String.format(Locale.getDefault(), CommonUtility.getText(mBtnChat2Doctor), name));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_chat_2_doctor) {
            final String qid = getIntent().getStringExtra("identity_key");
            HashMap<String, Object> map = new HashMap<>();
            map.put("api", "Question.Get");
            map.put("qids", qid);
            // Sends the api name and qid map to the handler path. Only a non-null reply is used,
            // and its first "Res" entry holds the question, doctor and patient objects.
            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void callback(Object object) {
                    if (!CommonUtility.isNull(object)) {
                        try {
                            JSONObject jsonObject = (JSONObject) object;
                            JSONObject jobj = jsonObject.getJSONArray("Res").getJSONObject(0);
                            Intent it = new Intent("com.mivatec.skin.chat_finish_fresh.receiver");
                            it.putExtra("identity_key", jobj.toString());
                            // Both broadcasts go out before the chat screen starts. The question
                            // JSON goes to the refresh receiver, its ids to the new chat screen.
                            activity.sendBroadcast(it);
                            Intent it2 = new Intent("com.mivatec.skin.chating.receiver");
                            it2.putExtra("identity_key_1",true);
                            activity.sendBroadcast(it2);
                            Intent intent2 = new Intent(activity, ChatActivityVer205.class);
                            // The chat screen receives the question id, the doctor's uid and name,
                            // a fixed accept flag and the patient picture. optString gives "" when
                            // Pic is absent, but a missing Question or Doctor_User object throws,
                            // which is logged and keeps this screen open.
                            intent2.putExtra("qid", jobj.getJSONObject("Question").getString("Qid"));
                            intent2.putExtra("uid", jobj.getJSONObject("Doctor_User").getString("Uid"));
                            intent2.putExtra("name", jobj.getJSONObject("Doctor_User").getString("Name"));
                            intent2.putExtra("IS_RSAcceptMSG", "1");
                            intent2.putExtra("patientPic", jobj.getJSONObject("Patient_User").optString("Pic"));
                            startActivity(intent2);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }), map);

        } else if (id == R.id.text_right) {
            // Right nav "done" button: closes the screen without opening the chat.
            finish();
        }
    }
}
