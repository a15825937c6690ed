/*
 * Shows and edits a doctor's profile, using the shared GlobalSettings.sUser as the single source
 * of every displayed value. onCreate finds the views and loads the avatar, and onResume refills
 * every label from sUser each time the screen comes back into view. onClick either opens another
 * screen for a field or, for the birthday, picks a date and saves it straight away with a User.Set
 * request whose reply replaces sUser. The avatar flow in onClickUserIcon runs take or pick, then
 * crop, then uploadPic, which uploads the file and then stores the returned path through User.Set.
 * When started with the boolean extra identity_key set, the screen adds a submit-for-review action
 * and a disclaimer link, and ignores the back key.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.media.CropPhotoTask;
import cn.o.app.media.PickPhotoTask;
import cn.o.app.media.TakePhotoTask;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OAlert;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.OImageView;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.ImageUtils;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生个人资料编辑页
 */
public class DoctorProfileEditActivity extends BasicActivity {

    /**
     * Value labels for the profile rows; each is looked up once in onCreate and refilled from
     * GlobalSettings.sUser in onResume.
     */
    private TextView text_doctor_name_value;
    private TextView text_doctor_id_value;
    private TextView text_sex_value;
    private TextView text_birthday_value;
    private TextView text_minzu_value;
    private TextView text_address_value;
    private TextView text_doctor_hospital_value;
    private TextView text_doctor_title_value;
    private TextView text_keshi_tel_value;
    private TextView text_good_at_value;
    private TextView text_zhiyebianhao_value;
    private TextView text_zigezheng_value;
    private TextView text_gongzuozheng_value;
    private TextView text_shenfenzheng_value;
    /**
     * Hint shown next to the avatar; onCreate shows it when sUser.Pic is empty and hides it when a
     * picture exists.
     */
    private TextView text_upload_tip;
    private TextView text_mobile_value;
    /**
     * Avatar view, filled from the stored picture in onCreate and replaced by the rounded local
     * file as soon as uploadPic starts.
     */
    private OImageView img_doctor_icon;
    /**
     * True when the launching intent carries identity_key = true; it enables the submit button and
     * disclaimer label and makes onBackPressed ignore the back key.
     */
    private boolean isRegisterInit = false;
    /**
     * Only looked up when isRegisterInit is true, so it stays null in plain edit mode.
     */
    private TextView text_agree;

    /**
     * Lays out the page, sets the nav bar for the current mode, finds all views and shows the
     * stored avatar, leaving the text values to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_edit_profile);
        init();

        TextView back = (TextView) findViewById(R.id.btn_left);
        // Hides the nav bar's left button, so the top bar offers no way back out of this page.
        back.setVisibility(View.GONE);

        setNavTitle("完善个人资料");
        // Defaults to false, so a plain launch with no extra gives the ordinary edit mode without
        // submit.
        isRegisterInit = getIntent().getBooleanExtra("identity_key", false);

        if (isRegisterInit) {
            text_agree = (TextView) findViewById(R.id.text_agree);
            text_agree.setVisibility(View.VISIBLE);
            // Registration mode adds a right-side submit action; the actual submission is done in
            // the R.id.text_right branch of onClick.
            setNavRightBtn("提交审核");
        }

        // 初始化布局视图
        text_doctor_name_value = (TextView) findViewById(R.id.text_doctor_name_value);
        text_doctor_id_value = (TextView) findViewById(R.id.text_doctor_id_value);
        text_sex_value = (TextView) findViewById(R.id.text_sex_value);
        text_birthday_value = (TextView) findViewById(R.id.text_birthday_value);
        text_minzu_value = (TextView) findViewById(R.id.text_minzu_value);
        text_address_value = (TextView) findViewById(R.id.text_address_value);
        text_doctor_hospital_value = (TextView) findViewById(R.id.text_doctor_hospital_value);
        text_doctor_title_value = (TextView) findViewById(R.id.text_doctor_title_value);
        text_keshi_tel_value = (TextView) findViewById(R.id.text_keshi_tel_value);
        text_good_at_value = (TextView) findViewById(R.id.text_good_at_value);
        text_zhiyebianhao_value = (TextView) findViewById(R.id.text_zhiyebianhao_value);
        text_zigezheng_value = (TextView) findViewById(R.id.text_zigezheng_value);
        text_gongzuozheng_value = (TextView) findViewById(R.id.text_gongzuozheng_value);
        text_shenfenzheng_value = (TextView) findViewById(R.id.text_shenfenzheng_value);
        text_upload_tip = (TextView) findViewById(R.id.text_upload_tip);
        text_mobile_value = (TextView) findViewById(R.id.text_mobile_value);
        img_doctor_icon = (OImageView) findViewById(R.id.img_doctor_icon);

        // Any exception here, for example when sUser is null, is only printed, leaving the avatar
        // unset and the hint in its layout state.
        try {
            String Pic = GlobalSettings.sUser.Pic;
            if (!CommonUtility.isNull(Pic)) {
                text_upload_tip.setVisibility(View.GONE);
                // A value that does not contain GlobalSettings.HTTP is treated as a bare stored
                // name: it gets the fixed image-host prefix and Constant.IMG_SRC as suffix, while
                // a value that already contains it is used unchanged.
                if (!Pic.contains(GlobalSettings.HTTP)) {
                    Pic = "http://www.clinic-photos.example/mfpic/" + GlobalSettings.sUser.Pic + Constant.IMG_SRC;
                }
                CommonUtility.displayHeadImage(img_doctor_icon, mBitmapUtils, Pic, getResources(),
                        GlobalSettings.sUser.Sex);
            } else {
                text_upload_tip.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets the shared login_type to 0 every time this screen is created.
        GlobalSettings.login_type = 0;
    }

    /**
     * Runs on every return to this page, so any change made to GlobalSettings.sUser while another
     * screen was on top is shown here; one try covers all fields, so the first exception leaves
     * the remaining labels unfilled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            text_doctor_name_value.setText(GlobalSettings.sUser.Name);
            text_doctor_id_value.setText(GlobalSettings.sUser.Nick);

            text_mobile_value.setText(GlobalSettings.sUser.Mobile);
            // Sex is used as the key into CommonUtility.sex to get the display text.
            text_sex_value.setText(CommonUtility.sex.get(GlobalSettings.sUser.Sex));

            String birth = CommonUtility.formatDate(GlobalSettings.sUser.Birth.toString(), 0, 10);

            // A birth date that formats to 0001-01-01 counts as not set and the label is made
            // invisible instead of showing it; any other date makes it visible again with the
            // formatted text.
            if (birth.equals("0001-01-01")) {
                text_birthday_value.setVisibility(View.INVISIBLE);
            } else {
                text_birthday_value.setVisibility(View.VISIBLE);
                text_birthday_value.setText(birth);
            }

            text_minzu_value.setText(GlobalSettings.sUser.Nation);
            StringBuilder sb_area = new StringBuilder();
            // Province, City and County are joined with no separator; a null part appends the text
            // "null", as StringBuilder does for null values.
            sb_area.append(GlobalSettings.sUser.Province).append(GlobalSettings.sUser.City).append(GlobalSettings.sUser.County);

            text_address_value.setText(sb_area);
            text_doctor_hospital_value.setText(GlobalSettings.sUser.Hospital);

            String professional_value = "[]";
            // Professional is turned into JSON text, parsed as an array and passed to
            // convertJSONArray2String with a comma separator; text that is not a JSON array makes
            // the JSONArray constructor throw and ends the refresh.
            professional_value = JsonUtil.convert(GlobalSettings.sUser.Professional);
            JSONArray professional_array = new JSONArray(professional_value);
            String professional_final = CommonUtility.convertJSONArray2String(professional_array, ",");
            text_doctor_title_value.setText(professional_final);

            text_keshi_tel_value.setText(GlobalSettings.sUser.Tel);

            String skilled_value = "[]";
            skilled_value = JsonUtil.convert(GlobalSettings.sUser.Skilled);
            JSONArray skilled_array = new JSONArray(skilled_value);
            String skilled_final = CommonUtility.convertJSONArray2String(skilled_array, ",");
            // Skilled follows the same serialize, parse and join steps as Professional.
            text_good_at_value.setText(skilled_final);

            //Certificate,Employee_Card,IdCard
            JSONArray certificate_array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Certificate));
            // A non-empty certificate array shows the uploaded text, an empty one the not-uploaded
            // text in colour 0xffa7a7a7; the colour is set only in the empty branch, so the
            // uploaded branch keeps whatever colour the label already has.
            if (certificate_array.length() > 0) {
                text_zigezheng_value.setText("已上传");
            } else {
                text_zigezheng_value.setText("未上传");
                text_zigezheng_value.setTextColor(0xffa7a7a7);
            }

            // Employee_Card and IdCard below use the same empty-or-not rule as Certificate.
            JSONArray employee_card_card = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Employee_Card));
            if (employee_card_card.length() > 0) {
                text_gongzuozheng_value.setText("已上传");
            } else {
                text_gongzuozheng_value.setText("未上传");
                text_gongzuozheng_value.setTextColor(0xffa7a7a7);
            }

            JSONArray idcard_array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.IdCard));
            if (idcard_array.length() > 0) {
                text_shenfenzheng_value.setText("已上传");
            } else {
                text_shenfenzheng_value.setText("未上传");
                text_shenfenzheng_value.setTextColor(0xffa7a7a7);
            }

            text_zhiyebianhao_value.setText(GlobalSettings.sUser.Certificate_Number);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each row click by view id: most rows open another screen and tell it which user field
     * to edit through extras, the birthday row saves inline, and text_right submits the profile.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();

        Intent intent = null;

        if (id == R.id.rl_doctor_icon) {// 修改头像
            onClickUserIcon();
        } else if (id == R.id.text_doctor_name) {// 修改名字
            // UpdateInfoInputActivity receives the user field name under identity_key_param_key
            // and the nav title under identity_key_nav_title; the Nick, certificate number and Tel
            // rows pass the same pair.
            intent = new Intent(activity, UpdateInfoInputActivity.class);
            intent.putExtra("identity_key_param_key", "Name");
            intent.putExtra("identity_key_nav_title", "更改姓名");
            startActivity(intent);

        } else if (id == R.id.text_doctor_id) {// 皮肤科ID
            intent = new Intent(activity, UpdateInfoInputActivity.class);
            intent.putExtra("identity_key_param_key", "Nick");
            intent.putExtra("identity_key_nav_title", "更改皮肤科ID");
            startActivity(intent);
        } else if (id == R.id.text_mobile) {// 更换手机号码
            // Changing the phone number reuses RegisterFirstStepActivity, passing 4 under
            // identity_key_1.
            intent = new Intent(activity, RegisterFirstStepActivity.class);
            intent.putExtra("identity_key_1", 4);
            startActivity(intent);
        } else if (id == R.id.text_zhiyebianhao) {// 执业编号
            intent = new Intent(activity, UpdateInfoInputActivity.class);
            intent.putExtra("identity_key_param_key", "certificate_number");
            intent.putExtra("identity_key_nav_title", "更改执业编号");
            startActivity(intent);
        } else if (id == R.id.text_sex) {// 修改性别
            intent = new Intent(activity, CommonDataChooseActivity.class);

            // Six positional strings: the choices, the title, the user field name, the source
            // kind, the choose mode and a data type; here the choices are an inline JSON list with
            // kind fixation, while the nation, title and skill rows give a data path with kind url
            // and an empty last slot.
            String data[] = new String[]{"[\"男\",\"女\"]", "修改性别", "Sex", "fixation", "singlechoose",
                    CommonDataChooseActivity.DATA_TYPE_SEX};
            intent.putExtra("identity_key", data);
            // Also passes the sex text currently shown under identity_key_2.
            intent.putExtra("identity_key_2", text_sex_value.getText().toString());
            startActivity(intent);
        } else if (id == R.id.text_birthday) {// 出生年月日
            ODatePicker dp = new ODatePicker(getContext());
            dp.show();
            // The listener is attached after show(); it fires once a date is chosen.
            dp.setListener(new ODatePicker.OnPickDateListener() {

                @Override
                public void onPicked(ODatePicker picker, Date date, String displayText) {
                    // The label is updated from the picked date before the server answers, so
                    // after a failed save it still shows the new date while the toast reports
                    // failure.
                    final String birth = ODateFormat.format(date, "yyyy-MM-dd");
                    text_birthday_value.setText(birth);
                    if (!CommonUtility.isNull(birth)) {
                        // do request
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("Birth", birth);
                        params.put("api", "User.Set");
                        params.put("token", GlobalSettings.sToken);

                        // Sends User.Set with only Birth and token; when the reply object is null
                        // the callback does nothing and shows no toast.
                        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
                                new RequestHandler(activity, new HandlerCallback() {

                                    @Override
                                    public void callback(Object obj) {
                                        if (!CommonUtility.isNull(obj)) {
                                            JSONObject result = (JSONObject) obj;
                                            if (CommonUtility.response200(result)) {
                                                // Makes the label visible again, since onResume
                                                // hides it when the stored birthday was the unset
                                                // 0001-01-01 value.
                                                text_birthday_value.setVisibility(View.VISIBLE);
                                                CommonUtility.toast(activity, "保存成功");
                                                try {
                                                    // Replaces the whole shared user with the Res object
                                                    // of the reply, so the next onResume shows the
                                                    // server's values; a parse failure keeps the old
                                                    // sUser.
                                                    GlobalSettings.sUser = JsonUtil.convertFromObject(result.getJSONObject("Res"),
                                                            User.class);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                CommonUtility.toast(activity, "保存失败");
                                            }
                                        }

                                    }
                                }), params);
                    }
                }
            });
        } else if (id == R.id.text_minzu) {// 修改民族
            intent = new Intent(activity, CommonDataChooseActivity.class);
            String dataNation[] = new String[]{"configservice_test/mf/data/Nation.txt", "修改民族", "Nation", "url", "singlechoose", ""};
            intent.putExtra("identity_key", dataNation);
            startActivity(intent);
        } else if (id == R.id.text_address) {// 修改地区
            intent = new Intent(activity, MulitLevelDataChooseActivity.class);
            // Three-level choice whose @@-separated field names Province, City and County are the
            // same three fields joined for the address label.
            String data[] = new String[]{"configservice_test/mf/data/Area.txt", "选择省份", "Province@@City@@County"};
            intent.putExtra("identity_key", data);
            startActivity(intent);
        } else if (id == R.id.text_doctor_hospital) {// 所属医院
            intent = new Intent(activity, MulitLevelDataChooseActivity.class);
            // Same multi-level screen with a single field, Hospital.
            String data[] = new String[]{"configservice_test/mf/data/Hospital.txt", "选择省份", "Hospital"};
            intent.putExtra("identity_key", data);
            startActivity(intent);
        } else if (id == R.id.text_keshi_tel) {// 科室电话
            intent = new Intent(activity, UpdateInfoInputActivity.class);
            intent.putExtra("identity_key_param_key", "Tel");
            // The phone row additionally passes 3 under identity_key_1, which the name, Nick and
            // certificate number rows do not send.
            intent.putExtra("identity_key_1", 3);
            intent.putExtra("identity_key_nav_title", "更改科室电话");
            startActivity(intent);
        } else if (id == R.id.text_doctor_title) {// 修改职称
            intent = new Intent(activity, CommonDataChooseActivity.class);
            String dataPro[] = new String[]{"configservice_test/mf/data/Professional.txt", "职称", "Professional", "url", "singlechoose", ""};
            intent.putExtra("identity_key", dataPro);
            startActivity(intent);
        } else if (id == R.id.text_good_at) {// 修改擅长科目
            intent = new Intent(activity, CommonDataChooseActivity.class);
            String dataSk[] = new String[]{"configservice_test/mf/data/Symptom.txt", "擅长科目", "Skilled", "url", "mulitchoose", ""};
            // Skilled is the only multi-choice field and passes 3 under identity_key_item_size.
            intent.putExtra("identity_key_item_size", 3);
            intent.putExtra("identity_key", dataSk);
            startActivity(intent);
        } else if (id == R.id.text_zigezheng) {// 资格证
            // The three document rows open UploadZhengshuActivity, keyed by the user field name
            // Certificate, Employee_Card or IdCard with a matching title.
            intent = new Intent(activity, UploadZhengshuActivity.class);
            intent.putExtra("identity_key", "Certificate");
            intent.putExtra("identity_key_title", "上传资格证");
            startActivity(intent);
        } else if (id == R.id.text_gongzuozheng) {// 执业证
            intent = new Intent(activity, UploadZhengshuActivity.class);
            intent.putExtra("identity_key", "Employee_Card");
            intent.putExtra("identity_key_title", "上传执业证");
            startActivity(intent);
        } else if (id == R.id.text_shenfenzheng) {// 身份证
            intent = new Intent(activity, UploadZhengshuActivity.class);
            intent.putExtra("identity_key", "IdCard");
            intent.putExtra("identity_key_title", "上传身份证");
            startActivity(intent);
        } else if (id == R.id.text_agree) {// 免责声明
            intent = new Intent(activity, ShengmingActivity.class);
            startActivity(intent);
        } else if (id == R.id.text_right) {
            try {
                // 基本信息：头像，名字，皮肤科ID，性别，生日，民族，地区（省，市，区）
                String Pic = GlobalSettings.sUser.Pic;// 头像地址
                String Name = GlobalSettings.sUser.Name;
                String Nick = GlobalSettings.sUser.Nick;
                String Sex = GlobalSettings.sUser.Sex + "";
                String Birth = GlobalSettings.sUser.Birth.toString();
                String Nation = GlobalSettings.sUser.Nation;

                StringBuilder sb_area = new StringBuilder();
                sb_area.append(GlobalSettings.sUser.Province).append(GlobalSettings.sUser.City).append(GlobalSettings.sUser.County);
                String address_final = sb_area.toString();// 省，市，区

                // 执业信息：所属医院，科室电话，职称，擅长
                String Hospital = GlobalSettings.sUser.Hospital;
                // 职称,擅长
                JSONArray professional_array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Professional));
                String professional_final = CommonUtility.convertJSONArray2String(professional_array, ",");

                // 医院电话
                String Tel = GlobalSettings.sUser.Tel;

                JSONArray skilled_array = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.Skilled));
                String skilled_final = CommonUtility.convertJSONArray2String(skilled_array, ",");
                // Certificate_Number
                // 执业编号
                String certificate_number = GlobalSettings.sUser.Certificate_Number;

                // Certificate,Employee_Card,IdCard

                JSONArray certificate_array = new JSONArray(JsonUtil.convert(JsonUtil.convert(GlobalSettings.sUser.Certificate)));
                // Employee_Card
                JSONArray employee_card_card = new JSONArray(JsonUtil.convert(JsonUtil.convert(GlobalSettings.sUser.Employee_Card)));

                // IdCard
                JSONArray idcard_array = new JSONArray(JsonUtil.convert(JsonUtil.convert(GlobalSettings.sUser.IdCard)));

                // The fixed message is set as the dialog title, and the request is only sent once
                // the user presses OK.
                OAlert alert = new OAlert(activity);
                alert.setOK("确认");
                alert.setCancel("取消");
                String message = "您的申请已提交，审核通过后您便可以参与问题解答。";
                alert.setTitle(message);
                alert.show();
                alert.setListener(new OAlert.OAlertListener() {

                    @Override
                    public boolean onOK(OAlert alert) {
                        // do request
                        Map<String, Object> params = new HashMap<String, Object>();

                        // The request carries only api, Is_Cert = 3 and token; none of the values
                        // read above are added to params.
                        params.put("api", "User.Set");
                        params.put("Is_Cert", 3);
                        params.put("token", GlobalSettings.sToken);

                        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
                                new RequestHandler(activity, new HandlerCallback() {

                                    @Override
                                    public void callback(Object obj) {
                                        if (!CommonUtility.isNull(obj)) {
                                            JSONObject result = (JSONObject) obj;
                                            if (CommonUtility.response200(result)) {
                                                CommonUtility.toast(activity, "已提交后台审核，请耐心等待");

                                                try {
                                                    // On success the shared user is replaced from Res
                                                    // and the screen from
                                                    // GlobalSettings.getActivity4Navigate is started
                                                    // with NEW_TASK and CLEAR_TASK, which clears the
                                                    // current task so this page is no longer on the back
                                                    // stack.
                                                    GlobalSettings.sUser = JsonUtil.convertFromObject(result.getJSONObject("Res"),
                                                            User.class);
                                                    Intent intent = new Intent(DoctorProfileEditActivity.this, GlobalSettings
                                                            .getActivity4Navigate(DoctorProfileEditActivity.this));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                // On a non-200 reply the user stays on this page
                                                // with only a failure toast, and sUser is not
                                                // changed.
                                                CommonUtility.toast(activity, "提交审核失败");
                                            }
                                        }
                                    }
                                }), params);
                        return false;
                    }

                    @Override
                    public boolean onCancel(OAlert alert) {
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers two actions in a sheet: position 0 takes a photo, position 1 picks one from the
     * gallery; both are cropped to 150 by 150 and the cropped file's path goes to uploadPic.
     */
    protected void onClickUserIcon() {
        ArrayList<OActionSheet.OActionItem> dataProvider = new ArrayList<OActionSheet.OActionItem>();
        OActionSheet.OActionItem ai1 = new OActionSheet.OActionItem();
        ai1.setText("拍照");
        dataProvider.add(ai1);

        OActionSheet.OActionItem ai2 = new OActionSheet.OActionItem();
        ai2.setText("从手机相册选择");
        dataProvider.add(ai2);

        final OActionSheet<OActionSheet.OActionItem> atTiemAS = new OActionSheet<OActionSheet.OActionItem>(
                this);
        atTiemAS.setCancel("取消");
        atTiemAS.setDataProvider(dataProvider);

        atTiemAS.show(false, true);

        atTiemAS.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {

            @Override
            public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View convertView,
                                    int position, OActionSheet.OActionItem data) {
                // Positions are checked with two separate ifs; any other position, such as one not
                // in the two-item list, starts nothing.
                if (position == 0) {
                    TakePhotoTask takePhotoTask = new TakePhotoTask(
                            DoctorProfileEditActivity.this, 2);
                    takePhotoTask.takePhoto();
                    takePhotoTask.setListener(new TakePhotoTask.TakePhotoListener() {

                        @Override
                        public void onComplete(Uri imageUri) {
                            CropPhotoTask cTask = new CropPhotoTask(
                                    DoctorProfileEditActivity.this, 4);
                            // The camera result Uri is cropped directly, while the gallery branch
                            // below first wraps its file path in a file Uri.
                            cTask.cropPhoto(imageUri, 150, 150);
                            cTask.setListener(new CropPhotoTask.CropPhotoListener() {

                                @Override
                                public void onComplete(Uri imageUri) {
                                    // getPath() of the cropped Uri is taken as a local file path,
                                    // which uploadPic checks with File.exists().
                                    uploadPic(imageUri.getPath());
                                }
                            });
                        }
                    });
                }

                if (position == 1) {
                    PickPhotoTask pTask = new PickPhotoTask(DoctorProfileEditActivity.this, 3);
                    pTask.pickPhoto(1, "");
                    pTask.setListener(new PickPhotoTask.PickPhotoListener() {

                        @Override
                        public void onComplete(String imagePath) {
                            CropPhotoTask cTask = new CropPhotoTask(
                                    DoctorProfileEditActivity.this, 4);
                            // PickPhotoTask returns a plain path, so it is turned into a file Uri
                            // for the cropper.
                            cTask.cropPhoto(Uri.fromFile(new File(imagePath)), 150, 150);
                            cTask.setListener(new CropPhotoTask.CropPhotoListener() {

                                @Override
                                public void onComplete(Uri imageUri) {
                                    uploadPic(imageUri.getPath());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传图片
     */
    protected void uploadPic(String filePath) {
        // Does nothing when the file does not exist; otherwise it sends the file with
        // SYS.UploadPic, and on a 200 reply sends the returned path as Pic through a second
        // User.Set request.
        final File photo = new File(filePath);
        if (photo.exists()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", GlobalSettings.sToken);
            // The File object itself goes into params, unlike the string values in the other
            // requests.
            params.put("pic", photo);
            params.put("api", "SYS.UploadPic");

            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
                    new RequestHandler(activity, new HandlerCallback() {

                        @Override
                        public void callback(Object obj) {
                            if (!CommonUtility.isNull(obj)) {
                                try {
                                    JSONObject result = (JSONObject) obj;
                                    if (CommonUtility.response200(result)) {
                                        // Res holds the stored path of the uploaded picture; it is
                                        // final so the nested User.Set callback can copy it into
                                        // sUser.
                                        final String path = result.getString("Res");

                                        // do userset request
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("token", GlobalSettings.sToken);
                                        params.put("Pic", path);
                                        params.put("api", "User.Set");

                                        RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx",
                                                new RequestHandler(activity, new HandlerCallback() {

                                                    @Override
                                                    public void callback(Object obj) {
                                                        if (!CommonUtility.isNull(obj)) {
                                                            JSONObject result = (JSONObject) obj;
                                                            if (CommonUtility.response200(result)) {
                                                                try {
                                                                    // Only the Pic field of the shared user is updated
                                                                    // here, unlike the birthday and submit paths that
                                                                    // replace the whole object from Res.
                                                                    GlobalSettings.sUser.Pic = path;
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                    }
                                                }), params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }), params);

            // The rounded local file is shown straight away, without waiting for either request,
            // so the avatar changes even if the upload later fails.
            Bitmap bitmap = ImageUtils.getRoundCornerBitMap(photo.getAbsolutePath());
            img_doctor_icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Does not call the parent handler: in registration mode the back key does nothing, otherwise
     * the page simply finishes.
     */
    @Override
    public void onBackPressed() {
        if (!isRegisterInit) {
            finish();
        }
    }
}
