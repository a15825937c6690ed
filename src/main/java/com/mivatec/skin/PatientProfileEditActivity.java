/*
 * Shows the signed-in patient's profile from the shared GlobalSettings.sUser object and lets each
 * field be edited. onCreate binds the views, picks normal mode or a post-registration mode from an
 * intent flag, and loads the avatar. onResume redraws the text fields from sUser, so values
 * changed on the chooser screens that onClick opens appear when the user comes back. Birthday and
 * avatar are saved here directly: the avatar goes through capture or pick, crop, upload and then a
 * profile update. In post-registration mode, skip and submit both lead to a navigation target with
 * the task cleared, and back does nothing.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.CropPhotoTask;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.OImageView;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.ImageUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.UserSetTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BasicActivity for activity, mBitmapUtils, the nav-bar helpers, init, add and the base
 * onClick; apart from the views and one flag, its state lives in GlobalSettings.
 */
public class PatientProfileEditActivity extends BasicActivity {
    /**
     * Filled in onCreate from sUser.Pic, and in uploadPic straight from the cropped local file.
     */
    private OImageView img_patient_icon;
    private TextView text_patient_name_value;
    private TextView text_patient_id_value;
    private TextView text_sex_value;
    private TextView text_birthday_value;
    private TextView text_minzu_value;
    private TextView text_address_value;
    private TextView text_job_value;
    private TextView text_marry_value;
    private TextView text_huaiyun_value;
    private TextView text_bingshi_value;
    private TextView text_yaowuguomin_value;
    private TextView text_putongguominyuan_value;
    private TextView text_jiatingpifubing_value;
    private TextView text_mobile_value;

    /**
     * Row holding the pregnancy value, hidden in onResume when the sex code is 0.
     */
    private RelativeLayout rl_huaiyun;
    /**
     * Shown only in post-registration mode; its clicks reach the message_submit branch of onClick.
     */
    private TextView mSubmit;

    /**
     * True when the starting intent carries the boolean extra "identity_key" as true. It switches
     * onCreate to the post-registration layout and makes onBackPressed ignore back.
     */
    private boolean isRegisterInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_edit_profile);

        // Runs right after the layout is set, so any views init looks up already exist.
        init();

        // Defaults to false, so an intent without the extra opens the plain profile screen.
        isRegisterInit = this.getIntent().getBooleanExtra("identity_key", false);


        View bottom = this.findViewById(R.id.show_patient_message);
        mSubmit = (TextView) this.findViewById(R.id.message_submit);
        // Post-registration mode hides the bottom view, shows the submit button, adds a right nav
        // button handled by the text_right branch, and removes the left nav button.
        if(isRegisterInit){
            bottom.setVisibility(View.GONE);
            mSubmit.setVisibility(View.VISIBLE);
            setNavRightBtn("跳过");
            setNavTitle("完善个人资料");
            setNavLeftBtnGone();
        }else{
            setNavTitle("个人资料");
        }

        text_patient_name_value = (TextView) findViewById(R.id.text_patient_name_value);
        text_patient_id_value = (TextView) findViewById(R.id.text_patient_id_value);
        text_sex_value = (TextView) findViewById(R.id.text_sex_value);
        text_birthday_value = (TextView) findViewById(R.id.text_birthday_value);
        text_minzu_value = (TextView) findViewById(R.id.text_minzu_value);
        text_address_value = (TextView) findViewById(R.id.text_address_value);
        text_job_value = (TextView) findViewById(R.id.text_job_value);
        text_marry_value = (TextView) findViewById(R.id.text_marry_value);
        text_huaiyun_value = (TextView) findViewById(R.id.text_huaiyun_value);
        text_bingshi_value = (TextView) findViewById(R.id.text_bingshi_value);
        text_yaowuguomin_value = (TextView) findViewById(R.id.text_yaowuguomin_value);
        text_putongguominyuan_value = (TextView) findViewById(R.id.text_putongguominyuan_value);
        text_jiatingpifubing_value = (TextView) findViewById(R.id.text_jiatingpifubing_value);
        text_mobile_value = (TextView) findViewById(R.id.text_mobile_value);
        img_patient_icon = (OImageView) findViewById(R.id.img_patient_icon);
        try {
            // Nothing is loaded when Pic is empty, so the layout's default image stays. The catch
            // lets onCreate go on binding views if sUser or its fields cause an exception here.
            String icon_string = GlobalSettings.sUser.Pic;
            if (!CommonUtility.isNull(icon_string)) {
                // A value without "http:" is treated as a bare stored name and wrapped in a fixed
                // base address plus Constant.IMG_TH; any other value is used as the full address.
                // The user's sex is also passed to the loader.
                if (!GlobalSettings.sUser.Pic.contains("http:")) {
                    CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, "http://www.photos.example/mfpic/" + GlobalSettings.sUser.Pic + Constant.IMG_TH, getContext().getResources(), GlobalSettings.sUser.Sex);
                } else {
                    CommonUtility.displayHeadImage(img_patient_icon, mBitmapUtils, GlobalSettings.sUser.Pic, getContext().getResources(), GlobalSettings.sUser.Sex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rl_huaiyun = (RelativeLayout) findViewById(R.id.rl_huaiyun);

        // These shared flags are reset each time this screen is created, whichever mode it opens
        // in.
        GlobalSettings.login_type = 0;
        GlobalSettings.isFirstLogin = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception stops the redraw at that step, so the views after it keep their earlier
        // text.
        try {
            text_patient_name_value.setText(GlobalSettings.sUser.Name);
            text_patient_id_value.setText(GlobalSettings.sUser.Nick);
            text_mobile_value.setText(GlobalSettings.sUser.Mobile);
            int sex = GlobalSettings.sUser.Sex;
            // The integer sex code is used as the key into the CommonUtility.sex lookup; the
            // pregnancy status is looked up the same way in CommonUtility.huaiyun.
            text_sex_value.setText(CommonUtility.sex.get(sex));
            if (sex == 0) { //是男性
                rl_huaiyun.setVisibility(View.GONE);
            } else {
                text_huaiyun_value.setText(CommonUtility.huaiyun.get(GlobalSettings.sUser.Pregnant_Status));
            }
            // The date part of Birth's string form is compared with a fixed sentinel value. On a
            // match the view is made INVISIBLE, which keeps its layout space, instead of showing
            // that value.
            String d = CommonUtility.formatDate(GlobalSettings.sUser.Birth.toString(), 0, 10);
            if (d.equals("0001-01-01")) {
                text_birthday_value.setVisibility(View.INVISIBLE);
            }else{
                text_birthday_value.setVisibility(View.VISIBLE);
                text_birthday_value.setText(d);
            }
            text_minzu_value.setText(GlobalSettings.sUser.Nation);
            StringBuilder builder = new StringBuilder();
            // Province, City and County are joined with no separator, matching the three-level
            // field list that the address chooser is given.
            builder.append(GlobalSettings.sUser.Province).append(GlobalSettings.sUser.City).append(GlobalSettings.sUser.County);
            text_address_value.setText(builder);
            text_job_value.setText(GlobalSettings.sUser.Job);
            text_marry_value.setText(CommonUtility.marry.get(GlobalSettings.sUser.Marital_Status));
            /*
         "DrugAllergen":[],   //药物过敏
         "Allergen":[],      //普通过敏源
         "MedicalHistory":[],//疾病史
         "FamilyMedicalHistory":[] //家庭疾病史
         */
            JSONArray disease = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.MedicalHistory));
            JSONArray drugAllergy = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.DrugAllergen));
            JSONArray common = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Allergen));
            JSONArray family_medicalHistory = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.FamilyMedicalHistory));
            text_bingshi_value.setText(CommonUtility.convertJSONArray2String(disease, ","));
            text_yaowuguomin_value.setText(CommonUtility.convertJSONArray2String(drugAllergy, ","));
            text_putongguominyuan_value.setText(CommonUtility.convertJSONArray2String(common, ","));
            text_jiatingpifubing_value.setText(CommonUtility.convertJSONArray2String(family_medicalHistory, ","));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch that opens another screen edits one field there; the result shows up through
        // onResume when this screen comes back to the front.
        int id = v.getId();
        if (id == R.id.text_patient_icon) {
            this.onClickUserIcon();
        } else if (id == R.id.text_patient_name) {
            // UpdateInfoInputActivity receives the sUser field name to change and the title to
            // show; the ID row uses the same screen with the field "Nick".
            Intent in = new Intent(activity, UpdateInfoInputActivity.class);
            in.putExtra("identity_key_param_key", "Name");
            in.putExtra("identity_key_nav_title", "更改姓名");
            startActivity(in);
        } else if (id == R.id.text_patient_id) {
            Intent in = new Intent(activity, UpdateInfoInputActivity.class);
            in.putExtra("identity_key_param_key", "Nick");
            in.putExtra("identity_key_nav_title", "更改皮肤科ID");
            startActivity(in);
        } else if (id == R.id.text_mobile) {
            // The mobile number is changed through the registration screen, opened with the
            // integer extra identity_key_1 set to 4.
            Intent in = new Intent(activity, RegisterFirstStepActivity.class);
            in.putExtra("identity_key_1", 4);
            startActivity(in);
        } else if (id == R.id.text_sex) { //更改性别
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            // The chooser's array has six slots: inline choices as a JSON array or a relative
            // data-file path, title, sUser field name, source kind ("fixation" inline or "url"
            // file), choice mode, and a data-type constant. Sex also passes the current label as
            // identity_key_2.
            String[] parm = new String[]{"[\"男\",\"女\"]", "修改性别", "Sex", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_SEX};
            in.putExtra("identity_key_2", text_sex_value.getText().toString());
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_birthday) {
            // The picker is shown first and its listener is attached after; nothing is saved until
            // a date is picked.
            ODatePicker dataPicker = new ODatePicker(getContext());
            dataPicker.show();
            dataPicker.setListener(new ODatePicker.OnPickDateListener() {

                @Override
                public void onPicked(ODatePicker dataPicker, Date date, String dateFormat) {
                    String d = ODateFormat.format(date, "yyyy-MM-dd");
                    // The picked date is displayed at once, before the server answers, and it
                    // stays on screen after a failed save until onResume redraws from sUser.
                    text_birthday_value.setText(d);
                    if(!CommonUtility.isNull(d)) { //判断生日不为空
                        HashMap<String, Object> paramMap = new HashMap<>();
                        paramMap.put("Birth", d);
                        paramMap.put("api", "User.Set");
                        paramMap.put("token", GlobalSettings.sToken);
                        // Sends a User.Set request carrying only Birth, api and token. A null
                        // reply returns silently with no toast.
                        RequestTaskIntercept.requestIntercept(activity,
                                "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                    @Override
                                    public void callback(Object obj) {
                                        if (CommonUtility.isNull(obj)) {
                                            return;
                                        }
                                        JSONObject jb = (JSONObject) obj;
                                        if (CommonUtility.response200(jb)) {
                                            // A birthday hidden as the sentinel value in onResume
                                            // becomes visible again once the save succeeds.
                                            text_birthday_value.setVisibility(View.VISIBLE);
                                            CommonUtility.toast(activity,"保存成功");
                                            try {
                                                // The whole shared user object is replaced by the
                                                // server's Res object, not just Birth. A parse
                                                // failure is only printed, leaving the previous
                                                // sUser in place.
                                                GlobalSettings.sUser = JsonUtil.convertFromObject(jb.getJSONObject("Res"), User.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else{
                                            CommonUtility.toast(activity,"保存失败");
                                        }
                                    }
                                }),
                                paramMap);
                    }
                }
            });


        } else if (id == R.id.text_minzu) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            // "url" sources give a relative data-file path in the first slot and an empty
            // data-type slot.
            String[] parm = new String[]{"configservice_test/mf/data/Nation.txt", "修改民族", "Nation", "url", "singlechoose", ""};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_address) {
            Intent in = new Intent(activity, MulitLevelDataChooseActivity.class);
            // The multi-level chooser takes three slots: data-file path, title, and the
            // "@@"-separated field names, one per level.
            String[] parm = new String[]{"configservice_test/mf/data/Area.txt", "选择省份", "Province@@City@@County"};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_job) {
            Intent in = new Intent(activity, MulitLevelDataChooseActivity.class);
            String[] parm = new String[]{"configservice_test/mf/data/Jobs.txt", "选择行业", "Job"};
            in.putExtra("identity_key", parm);
            // Only the job chooser gets this extra, which the address chooser lacks.
            in.putExtra("identity_key_level_2", "identity_key_level_2");
            startActivity(in);
        } else if (id == R.id.text_marry) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            String[] parm = new String[]{"[\"未婚\",\"已婚\"]", "修改婚姻状况", "Marital_Status", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_MARRY};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_huaiyun) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            String[] parm = new String[]{"[\"未孕\",\"怀孕\"]", "修改怀孕状况", "Pregnant_Status", "fixation", "singlechoose", CommonDataChooseActivity.DATA_TYPE_HUAIYUN};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_bingshi) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            // "mulitchoose" is used for the four list fields, whose values onResume reads back as
            // JSON arrays.
            String[] parm = new String[]{"configservice_test/mf/data/MedicalHistory.txt", "修改病史", "MedicalHistory", "url", "mulitchoose", ""};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_yaowuguomin) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            String[] parm = new String[]{"configservice_test/mf/data/DrugAllergen.txt", "修改药物过敏", "DrugAllergen", "url", "mulitchoose", ""};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_putongguominyuan) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            String[] parm = new String[]{"configservice_test/mf/data/Allergen.txt", "修改普通过敏源", "Allergen", "url", "mulitchoose", ""};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_jiarenpifubing) {
            Intent in = new Intent(activity, CommonDataChooseActivity.class);
            String[] parm = new String[]{"configservice_test/mf/data/Disease.txt", "修改家人皮肤病情况", "FamilyMedicalHistory", "url", "mulitchoose", ""};
            in.putExtra("identity_key", parm);
            startActivity(in);
        } else if (id == R.id.text_right) { //新注册后跳过
            // NEW_TASK with CLEAR_TASK empties the back stack, so this screen cannot be returned
            // to after skipping; GlobalSettings picks the destination activity.
            Intent intent = new Intent(this, GlobalSettings.getActivity4Navigate(PatientProfileEditActivity.this));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (id == R.id.message_submit) {
            // With no user loaded, submit just navigates on as skip does.
            if (null != GlobalSettings.sUser) {
                UserSetTask userSetTask = new UserSetTask();
                UserSetTask.UserSetRequest re = new UserSetTask.UserSetRequest();
                // The request carries the token and Name only; the other fields are saved by their
                // own screens or requests.
                re.token = GlobalSettings.sToken;
                re.Name = GlobalSettings.sUser.Name;
                userSetTask.setRequest(re);
                userSetTask.addListener(new NetTaskListener<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse>() {

                    @Override
                    public void onComplete(
                            INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task,
                            UserSetTask.UserSetResponse response) {
                        // A null response or any ResultCode other than 200 shows the failure toast
                        // and the screen stays open. Success navigates with the task cleared, the
                        // same as skip.
                        if (!CommonUtility.isNull(response) && response.ResultCode == 200) {
                            Toast.makeText(PatientProfileEditActivity.this,"保存成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PatientProfileEditActivity.this, GlobalSettings.getActivity4Navigate(PatientProfileEditActivity.this));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PatientProfileEditActivity.this,"保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onException(INetTask<UserSetTask.UserSetRequest, UserSetTask.UserSetResponse> task, Exception e) {

                    }
                });
                // The listener is attached before the task is handed to the inherited add method.
                this.add(userSetTask);
            } else {
                Intent intent = new Intent(this, GlobalSettings.getActivity4Navigate(PatientProfileEditActivity.this));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * 更改用户头像
     */
    protected void onClickUserIcon() {
        // Item order matters: onItemClick tells the choices apart by position, with 0 for taking a
        // photo and 1 for picking one; cancel adds no item.
        ArrayList<OActionSheet.OActionItem> actionItems = new ArrayList<OActionSheet.OActionItem>();

        OActionSheet.OActionItem take = new OActionSheet.OActionItem();
        take.setText("拍照");
        actionItems.add(take);

        OActionSheet.OActionItem pick = new OActionSheet.OActionItem();
        pick.setText("从手机相册选择");
        actionItems.add(pick);

        final OActionSheet<OActionSheet.OActionItem> actionSheet = new OActionSheet<OActionSheet.OActionItem>(
                this);
        actionSheet.setCancel("取消");
        actionSheet.setDataProvider(actionItems);
        actionSheet.show(false, true);
        actionSheet
                .setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

                    @Override
                    public void onItemClick(
                            OActionSheet<OActionSheet.OActionItem> dialog,
                            View itemView, int itemPosition,
                            OActionSheet.OActionItem actionItem) {
                        if (itemPosition == 0) {
                            // Take photo
                            final TakePhotoTask task = new TakePhotoTask(
                                    PatientProfileEditActivity.this, 2);
                            // The completion listener is attached after takePhoto is called; its
                            // Uri goes to the crop step.
                            task.takePhoto();
                            task.setListener(new TakePhotoTask.TakePhotoListener() {

                                @Override
                                public void onComplete(Uri uri) {
                                    final CropPhotoTask cropTask = new CropPhotoTask(
                                            PatientProfileEditActivity.this,
                                            4);
                                    // Both paths crop to 150 by 150 and then pass the file path of
                                    // the cropped Uri to uploadPic.
                                    cropTask.cropPhoto(uri, 150, 150);
                                    cropTask.setListener(new CropPhotoTask.CropPhotoListener() {

                                        @Override
                                        public void onComplete(Uri uri) {
                                            uploadPic(uri.getPath());
                                        }
                                    });
                                }
                            });
                        }
                        // Separate if checks rather than else-if; positions 0 and 1 cannot both
                        // match, so exactly one path runs.
                        if (itemPosition == 1) {
                            // Pick photo
                            final PickPhotoTask task = new PickPhotoTask(
                                    PatientProfileEditActivity.this, 3);
                            task.pickPhoto(1, "");
                            task.setListener(new PickPhotoTask.PickPhotoListener() {

                                @Override
                                public void onComplete(String path) {
                                    final CropPhotoTask cropTask = new CropPhotoTask(
                                            PatientProfileEditActivity.this,
                                            4);
                                    // The picker returns a file path, so it is wrapped in a file
                                    // Uri before being handed to the same crop step as a camera
                                    // photo.
                                    cropTask.cropPhoto(Uri.fromFile(new File(path)),
                                            150, 150);
                                    cropTask.setListener(new CropPhotoTask.CropPhotoListener() {

                                        @Override
                                        public void onComplete(Uri uri) {
                                            uploadPic(uri.getPath());
                                        }
                                    });
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Does nothing when the path names no existing file. Otherwise it starts a two-step save and
     * updates the avatar view from the local file right away.
     */
    protected void uploadPic(String path) {
        final File file = new File(path);
        if (file.exists()) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("token", GlobalSettings.sToken);
            param.put("pic", file);
            param.put("api", "SYS.UploadPic");
            // Step one is a multipart-style SYS.UploadPic request with the token and the file
            // itself; a null reply ends the chain silently.
            RequestTaskIntercept.requestIntercept(activity,
                    "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                        @Override
                        public void callback(Object obj) {
                            if (CommonUtility.isNull(obj)) {
                                return;
                            }
                            try {
                                JSONObject jb = (JSONObject) obj;
                                if (CommonUtility.response200(jb)) {
                                    // The Res string of a 200 reply is the stored name of the
                                    // uploaded image. It shadows the method parameter and is final
                                    // so the nested callback can use it.
                                    final String path = jb.getString("Res");
                                    HashMap<String, Object> paramMap = new HashMap<>();
                                    paramMap.put("Pic", path);
                                    paramMap.put("api", "User.Set");
                                    paramMap.put("token", GlobalSettings.sToken);
                                    // Step two sends User.Set with only Pic. Unlike the birthday
                                    // save, a 200 reply patches sUser.Pic rather than replacing
                                    // sUser.
                                    RequestTaskIntercept.requestIntercept(activity,
                                            "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                                @Override
                                                public void callback(Object obj) {
                                                    if (CommonUtility.isNull(obj)) {
                                                        return;
                                                    }
                                                    JSONObject jb = (JSONObject) obj;
                                                    if (CommonUtility.response200(jb)) {
                                                        try {
                                                            // Storing the server's name, not the local path,
                                                            // lets onCreate build the avatar address the next
                                                            // time the screen opens.
                                                            GlobalSettings.sUser.Pic = path;
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }),
                                            paramMap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }),
                    param);

            // Runs right after the first request is started, without waiting for either reply, so
            // the view shows the new image even if the upload later fails.
            Bitmap bitmap = ImageUtils.getRoundCornerBitMap(file.getAbsolutePath());
            img_patient_icon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass method is never called. Outside post-registration mode, back just
        // finishes the screen; in that mode it is ignored, which leaves skip or submit as the only
        // ways out.
        if(!isRegisterInit) {
            finish();
        }

    }

}
