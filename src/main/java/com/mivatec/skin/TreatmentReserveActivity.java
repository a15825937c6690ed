/*
 * Collects a person's name, phone, SMS verification code, sex, age and appointment date for one
 * treatment project, then submits a reservation. onCreate reads the project from the launching
 * intent and prefills age and sex from the signed-in user. onClick dispatches on the tapped view
 * id to validation and submission, the age picker, the code request or the date picker. Picking a
 * date fills mTime, mAfternoon and mDate, which submission checks and createReserve reads. A code
 * request starts a 120-second countdown shared through the time field, and mCreate blocks a second
 * submission while one is pending.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.ODatePicker;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.DoctorReserveCreateTask;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.Calendar;
import java.util.Date;

/**
 * 面诊模式下用户预约该项目的界面
 *
 */
public class TreatmentReserveActivity extends BasicActivity implements View.OnClickListener {

    /**
     * 用户预约接收者手机号码
     */
    EditText mPhone;
    /**
     * 用户预约接收者姓名
     */
    EditText mReserveName;
    /**
     * 预约面诊开始时间
     */
    ItemView mReserveTime;
    /**
     * 预约接收者年龄
     */
    Button mAge;
    /**
     * 预约接收者性别选中之男
     */
    RadioButton mMale;
    /**
     * 预约接收者性别之女
     */
    RadioButton mFmale;
    /**
     * 用户请求验证手机号
     */
    Button mGetCheck;
    /**
     * 验证码输入输入框
     */
    EditText mPhoneCheck;
    /**
     * 获取验证码时使用的验证码类型
     */
    static int ConfirmCodeType = 8;
    /**
     * 用户创建用户预约界面的创建按钮
     */
    TextView mCreateReserve;

    /**
     * 用户预约接收者传递过来的要预约项目的参数值
     */
    DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item;
    /**
     * 用户预约接收者预约时间
     */
    String mTime;
    /**
     * 用户预约接收者预约时间的上午或者下午
     */
    String mAfternoon;
    /**
     * 用户预约接收者联系电话
     */
    String mTel;
    /**
     * 用户预约接收者的性别
     */
    String mSex = "男";
    /**
     * 用户预约接收者的年龄
     */
    String mAges;
    /**
     * 用户创建预约传递唯一值表示是否是创建的预约状态
     */
    boolean mCreate = false;

    /**
     * 用户预约的面诊时间
     */
    Date mDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_reserve);
        init();
        setNavTitle("预约");
        // The project item must arrive in the intent through TreatmentProjectItemExtra, because
        // createReserve later reads item.id from it.
        TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
        Intent il = getIntent();
         extra.getFrom(il);
        item = extra.getUser();
        mReserveName = findViewById(R.id.reserve_name, EditText.class);
        mPhone = findViewById(R.id.phone,EditText.class);
        mPhoneCheck = findViewById(R.id.phone_check,EditText.class);
        mMale = findViewById(R.id.radio_male,RadioButton.class);
        mFmale = findViewById(R.id.radio_fmale,RadioButton.class);
        mReserveTime = findViewById(R.id.treatment_reserve_time,ItemView.class);
        mCreateReserve = findViewById(R.id.create_reserve,TextView.class);
        mAge = findViewById(R.id.btn_age,Button.class);
        mGetCheck = findViewById(R.id.btn_get_check,Button.class);
        mCreateReserve.setOnClickListener(this);
        mAge.setOnClickListener(this);
        mGetCheck.setOnClickListener(this);
        // Age comes from the stored birth value of the signed-in user; with no user, mAges stays
        // null and the submit branch then asks for an age.
        if (GlobalSettings.sUser != null){
            mAges = CommonUtility.getAgeByBirthday(GlobalSettings.sUser.Birth.toString());
        }
        mAge.setText("年龄："+mAges+"岁");
        // Sex code 1 preselects the female button; any other value leaves the layout's default
        // selection, while mSex starts as the male label.
        if (GlobalSettings.sUser != null && GlobalSettings.sUser.Sex == 1){
            mFmale.setChecked(true);
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        // mCreate is set in createReserve before the request goes out and is cleared only on
        // failure or exception, so taps during a pending request only show the in-progress toast.
        if (resId == R.id.create_reserve){
            if (!mCreate) {
                String reserveName = mReserveName.getText().toString();
                mTel = mPhone.getText().toString();
                // Despite its name, times holds the verification code typed into mPhoneCheck.
                String times = mPhoneCheck.getText().toString();
                // The male check runs last, so it wins if both were checked; with neither checked,
                // mSex keeps its previous value.
                if (mFmale.isChecked()){
                    mSex = "女";
                }
                if (mMale.isChecked()){
                    mSex = "男";
                }
                if (reserveName == null || reserveName.trim().equals("")){
                    toast("请输入您的名字");
                    return;
                }
                if (mTel == null || mTel.trim().equals("")){
                    toast("请输入您的电话号码");
                    return;
                }
                if (times == null || times.trim().equals("")){
                    toast("请输入您的验证码");
                    return;
                }
                // mDate is set only by the date picker branch, which already rejects past times;
                // checking again here catches a choice that became past while the form stayed
                // open.
                if (mDate == null){
                    toast("请选择您的预约时间");
                    return;
                }
                if (mDate.getTime() < System.currentTimeMillis()){
                    toast("请选择有效的预约时间");
                    return;
                }
                if (mAges == null){
                    toast("请选择您的年龄");
                    return;
                }
                // 执行预约请求
                createReserve(reserveName,times,mTel,mTime,mSex);
            }else {
                toast("正在提交项目···");
            }
        }else if (resId == R.id.btn_age) {
            // Only the picked year reaches getAgeByBirthday, so month and day don't change the
            // computed age.
            ODatePicker mODatePicker = new ODatePicker(getContext());
            mODatePicker.show();
            mODatePicker.setListener(new ODatePicker.OnPickDateListener() {
                @Override
                public void onPicked(ODatePicker picker, Date date, String time) {
                    String strAge = CommonUtility.getAgeByBirthday(ODateFormat.format(date, "yyyy"));
                    mAges = strAge;
                    mAge.setText("年龄：" + strAge + "岁");

                }
            });

        } else if (resId == R.id.btn_get_check) {
            mTel = mPhone.getText().toString();
            try {
                // A number passes only with exactly 11 characters that also parse as a long; for
                // example "1380013800a" has 11 characters but fails parsing and lands in the
                // catch.
                if (mTel.length() != 11) {
                    toast("请输入11位手机号码");
                    return;
                }
                Long.parseLong(mTel);
            } catch (Exception e) {
                toast("请输入11位正确手机号码");
                return;
            }

            if (!CommonUtility.isNull(mTel)) {
                // time is reset before the worker thread starts, so each countdown runs a full 120
                // seconds; the disabled button keeps a second thread from starting meanwhile.
                time = 120;
                getSmsCode();
                mGetCheck.setEnabled(false);
                mGetCheck.setTextColor(getResources().getColor(R.color.text_hint));
                mGetCheck.setText("120秒后重发");
                // Besides the per-second updates, resetHandler restores the button on its own
                // after 120000 ms.
                resetHandler.sendEmptyMessageDelayed(0,120*1000);
                new Thread(runTimeThread).start();
            } else {
                toast("号码不能为空");
            }

        }else if (resId == R.id.treatment_reserve_time){
            ODatePicker mODatePicker = new ODatePicker(getContext());
            Calendar cals = Calendar.getInstance();
            mODatePicker.setStartYear(cals.get(Calendar.YEAR));
            // Limiting the picker to this year and the next, without wrapping, keeps choices
            // within about a year.
            mODatePicker.setEndYear(cals.get(Calendar.YEAR)+1);
            mODatePicker.setCircleYear(false);
            mODatePicker.setmPickAmPm(true);
            mODatePicker.show();
            mODatePicker.setListener(new ODatePicker.OnPickDateListener() {
                @Override
                public void onPicked(ODatePicker picker, Date date, String time) {
                    // A past pick only shows a toast and leaves the earlier mTime, mAfternoon and
                    // mDate unchanged.
                    if(date.getTime() < System.currentTimeMillis()){
                        toast("请您选择一个有效的预约时间");
                    }else{
                        StringBuilder mTreatment = new StringBuilder();
                        mTreatment.append(ODateFormat.format(date,"yyyy-MM-dd"));
                        mTime = mTreatment.toString();
                        // The shown text is the date followed directly by the AM/PM label with no
                        // separator, while mTime keeps only the date.
                        mTreatment.append(time);
                        mReserveTime.setTextTipValue(mTreatment.toString());
                        mAfternoon = time;
                        mDate = date;
                    }

                }
            });

        }
    }

    /**
     * 提交预约请求
     * @param name 预约接收者姓名
     * @param check 验证码
     * @param phone 联系电话
     * @param time 预约时间
     * @param sex 预约接收者的性别
     */
    void createReserve(String name,String check,String phone,String time,String sex) {
        // Relies on mAfternoon having been set by the date picker; the mDate check in onClick
        // ensures this, because both fields are set together.
        DoctorReserveCreateTask task = new DoctorReserveCreateTask();
        DoctorReserveCreateTask.DoctorReserveCreateRequest request = new DoctorReserveCreateTask.DoctorReserveCreateRequest();
        request.username = name;
        request.mobile = phone;
        // The morning label "上午" maps to "不是", and any other label maps to "是", appended to the
        // date after a space.
        request.time = time+" "+(mAfternoon.equals("上午")?"不是":"是");
        request.sex = sex;
        // mAges, set from getAgeByBirthday, is parsed as an int for the request.
        request.age = Integer.parseInt(mAges);
        request.treatmentprojectid = item.id + "";
        request.validatecode = check;
        request.userid = GlobalSettings.sUid +"";
        request.client_id = GlobalSettings.getClientId(this);
        task.setRequest(request);
        // The flag is set before the task is queued, so a second tap is refused even before any
        // response arrives.
        mCreate = true;
        task.addListener(new NetTaskListener<DoctorReserveCreateTask.DoctorReserveCreateRequest, DoctorReserveCreateTask.DoctorReserveCreateResponse>() {
            @Override
            public void onComplete(INetTask<DoctorReserveCreateTask.DoctorReserveCreateRequest, DoctorReserveCreateTask.DoctorReserveCreateResponse> task, DoctorReserveCreateTask.DoctorReserveCreateResponse response) {
               // Only result code 200 counts as success; ResultMessage then carries the new
               // reservation id, which replaces item.id before the item goes to the success
               // screen.
               if (response != null && response.ResultCode == 200){
                   // 预约成功
                   Intent intent = new Intent(TreatmentReserveActivity.this, CreateQuestionSuccessfullyActivity.class);
                   // 面诊预约成功
                   intent.putExtra("identity_key",true);
                   TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
                   item.id = Integer.parseInt(response.ResultMessage);
                   extra.setUser(item);
                   // The success screen starts and this one closes only if putTo succeeds;
                   // otherwise the user stays here with mCreate still true.
                   if (extra.putTo(intent)){
                       startActivity(intent);
                       finish();
                   }
               }else {
                   // Clearing the flag lets the user correct the form and submit again; the
                   // server's message is shown when a response exists.
                   mCreate = false;
                   if (response != null) {
                       toast(response.ResultMessage);
                   }
               }
            }

            @Override
            public void onException(INetTask<DoctorReserveCreateTask.DoctorReserveCreateRequest, DoctorReserveCreateTask.DoctorReserveCreateResponse> task, Exception e) {
                // A network failure also re-enables submission, though nothing is shown to the
                // user.
                mCreate = false;
            }
        });
        add(task);
    }

    /**
     *  用户请求验证码的时候进行的操作
     */
    void getSmsCode() {
        // The else branch re-enables the button and restores its colour when no number is present.
        if (!CommonUtility.isNull(mTel)) {
            ConfirmCodeGetTask.ConfirmCodeGetRequest request = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
            request.mobile = mTel;
            // The request carries the class-wide ConfirmCodeType together with the phone number.
            request.ConfirmCodeType = ConfirmCodeType;
            ConfirmCodeGetTask task = new ConfirmCodeGetTask();
            task.setRequest(request);
            task.addListener(new NetTaskListener<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse>() {

                @Override
                public void onComplete(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, ConfirmCodeGetTask.ConfirmCodeGetResponse response) {
                    // A toast appears only when ResultCode is 200 and Res is 1; other outcomes and
                    // exceptions are silent, and the countdown continues either way.
                    if (response.ResultCode == 200 && response.Res == 1) {
                        toast("验证码发送成功");
                    }
                }

                @Override
                public void onException(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, Exception e) {
                }
            });
            add(task);
        } else {
            mGetCheck.setEnabled(true);
            mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
            toast("请输入手机号");

        }
    }

    /**
     * 倒计时结束后恢复获取验证码按钮
     */
    Handler resetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that created it, which is
            // the main thread because fields initialise when the activity is constructed, so it
            // may update views.
            mGetCheck.setEnabled(true);
            mGetCheck.setText("获取验证码");
            mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
        }
    };

    /**
     * 根据剩余秒数更新获取验证码按钮
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the remaining seconds from runTimeThread; zero restores the button,
            // and any other value shows the seconds left.
            mGetCheck.setEnabled(false);
            mGetCheck.setTextColor(getResources().getColor(R.color.text_hint));
            if (msg.what == 0) {
                mGetCheck.setEnabled(true);
                mGetCheck.setText("获取验证码");
                mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
            } else {
                mGetCheck.setText(msg.what + "后重新发送");
            }
        }
    };
    /**
     * Shared between the click handler, which resets it to 120, and the worker thread, which
     * counts it down.
     */
    int time = 120;
    /**
     * 每秒递减验证码倒计时并通知界面
     */
    Runnable runTimeThread = new Runnable() {
        @Override
        public void run() {
            // Each pass decrements, sleeps one second, then posts the new value. Starting from
            // 120, the first message is 119 after one second and the last is 0 after 120 seconds.
            while (time > 0) {
                time--;
                try {
                    Thread.sleep(1000);
                    timerHandler.sendEmptyMessage(time);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop goes on, and that pass's value
                    // is not posted.
                    e.printStackTrace();
                }
            }
        }
    };
}
