/*
 * Edits one profile field of GlobalSettings.sUser or GlobalSettings.sBingLi, or returns the typed
 * text to the caller, depending on flags in the launching intent. onCreate reads the field key,
 * title, an optional input type and an optional numeric range, and for a range attaches a watcher
 * that clears out-of-range input. onClick validates the text on save, then either posts it with
 * the token to the handler.aspx endpoint and caches the returned User, or hands it back through
 * setResult.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改单项用户资料的输入界面
 */
public class UpdateInfoInputActivity extends BasicActivity {
    /**
     * Overwritten in onCreate from the identity_key extra, whose default is false, so the initial
     * true does not survive onCreate.
     */
    private boolean isReturn = true;
    /**
     * When true, saving uses the MR.User.Set API and GlobalSettings.sBingLi instead of User.Set
     * and GlobalSettings.sUser.
     */
    private boolean isBingli = false;
    /**
     * Used as the parameter key that carries the edited value in the save request.
     */
    private String param_key;
    private String title_value;
    private EditText edit_common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info_input_common);
        init();

        isReturn = getIntent().getBooleanExtra("identity_key", false);
        isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
        param_key = getIntent().getStringExtra("identity_key_param_key");
        title_value = getIntent().getStringExtra("identity_key_nav_title");
        setNavTitle(title_value);
        setNavRightBtn("保存");
        edit_common = (EditText) findViewById(R.id.edit_common);
        // -1 means no input type was passed; only then are the input type and the identity_key_2
        // range applied.
        int value_input_type = getIntent().getIntExtra("identity_key_1", -1);
        if (value_input_type != -1) {
            edit_common.setInputType(value_input_type);
            // scope[0] is the minimum and scope[1] the maximum the watcher enforces.
            final int[] scope = getIntent().getIntArrayExtra("identity_key_2");
            if (!CommonUtility.isNull(scope) && scope.length > 0) {
                edit_common.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text counts as 0. For example, with scope {0, 300}, typing "350"
                        // gives 350 > 300, so a tip is shown and the field is cleared.
                        float progress_i = Float.parseFloat((CommonUtility.isNull(s) ? "0" : s).toString());
                        if (progress_i < scope[0] || progress_i > scope[1]) {
                            CommonUtility.tip(activity, "请输入" + scope[0] + "-" + scope[1] + "之间的数字");
                            edit_common.setText(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }

        CommonUtility.showKeyboard(edit_common);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.text_right) {
            String value = edit_common.getText().toString();
            // The Nick field needs at least 6 characters; only the lower bound from the tip is
            // checked.
            if("Nick".equals(param_key) && value.length() <6){
                CommonUtility.tip(activity, "6-18位字母、数据、下划线");
            }else{
                if (!CommonUtility.isNull(value)) {
                    // The range is re-read from the intent only to decide which branch runs; the
                    // bounds checked below are fixed.
                    int[] scope = getIntent().getIntArrayExtra("identity_key_2");

                    if (!CommonUtility.isNull(scope) && scope.length > 0) {
                        // The fixed bounds 0 and 10000 apply here rather than scope. For example,
                        // with scope {0, 300} the watcher already blocks 350, and this check only
                        // rejects values above 10000 or below 0.
                        if (Long.parseLong(value) < 0 || Long.parseLong(value) > 10000) {
                            CommonUtility.tip(activity, "请输入0-10000之间的数字");
                        } else {
                            // With isReturn false the value is saved to the server; with it true
                            // the value is returned to the calling activity unchanged.
                            if (!isReturn) {
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put(param_key, value);
                                if (isBingli) {
                                    // For sBingLi the request also carries that user's Uid as
                                    // MRUID; the try only guards that lookup.
                                    params.put("api", "MR.User.Set");
                                    if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
                                        try {
                                            params.put("MRUID", GlobalSettings.sBingLi.Uid);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    params.put("api", "User.Set");
                                }
                                params.put("token", GlobalSettings.sToken);
                                // The response arrives in callback as a JSONObject. ResultCode is
                                // read first, so a response without it throws and is only logged.
                                RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                    @Override
                                    public void callback(Object obj) {
                                        if (!CommonUtility.isNull(obj)) {
                                            JSONObject jo = (JSONObject) obj;
                                            try {
                                                int ResultCode = jo.getInt("ResultCode");
                                                // On success the server's Res object replaces the
                                                // cached User, so screens reading GlobalSettings see
                                                // the new value; the activity closes only if that
                                                // conversion succeeds.
                                                if (CommonUtility.response200(jo)) {
                                                    CommonUtility.toast(activity, "保存成功");
                                                    try {
                                                        if (isBingli) {
                                                            GlobalSettings.sBingLi = JsonUtil.convertFromObject(jo.getJSONObject("Res"), User.class);
                                                        } else {
                                                            GlobalSettings.sUser = JsonUtil.convertFromObject(jo.getJSONObject("Res"), User.class);
                                                        }
                                                        finish();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (ResultCode == -2005) {
                                                    // Code -2005 means the profile is certified or under
                                                    // review, which blocks edits.
                                                    CommonUtility.tip(activity, "您已经认证或者正在等待审核认证中，不可修改数据。");
                                                } else {
                                                    CommonUtility.tip(activity, "修改失败，请稍后再试。");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }), params);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("identity_key", value);
                                // The caller receives result code 0, which is
                                // Activity.RESULT_CANCELED, with the text under identity_key, so
                                // it must read the data rather than test for RESULT_OK.
                                setResult(0, intent);
                                finish();
                            }
                        }
                    } else {
                        // Same save-or-return logic as above, used when no range was passed, so no
                        // numeric check applies.
                        if (!isReturn) {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put(param_key, value);
                            if (isBingli) {
                                params.put("api", "MR.User.Set");
                                if (!CommonUtility.isNull(GlobalSettings.sBingLi)) {
                                    try {
                                        params.put("MRUID", GlobalSettings.sBingLi.Uid);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                params.put("api", "User.Set");
                            }
                            params.put("token", GlobalSettings.sToken);
                            RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
                                @Override
                                public void callback(Object obj) {
                                    if (!CommonUtility.isNull(obj)) {
                                        JSONObject jo = (JSONObject) obj;
                                        try {
                                            int ResultCode = jo.getInt("ResultCode");
                                            // Same success handling as the ranged branch: the
                                            // cached User is replaced and the screen closes only
                                            // after conversion succeeds.
                                            if (CommonUtility.response200(jo)) {
                                                CommonUtility.toast(activity, "保存成功");
                                                try {
                                                    if (isBingli) {
                                                        GlobalSettings.sBingLi = JsonUtil.convertFromObject(jo.getJSONObject("Res"), User.class);
                                                    } else {
                                                        GlobalSettings.sUser = JsonUtil.convertFromObject(jo.getJSONObject("Res"), User.class);
                                                    }

                                                    finish();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (ResultCode == -2005) {
                                                CommonUtility.tip(activity, "您已经认证或者正在等待审核认证中，不可修改数据。");
                                            } else {
                                                CommonUtility.tip(activity, "修改失败，请稍后再试。");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }), params);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("identity_key", value);
                            setResult(0, intent);
                            finish();
                        }
                    }
                } else {
                    // Empty input is refused before any save or return.
                    CommonUtility.tip(activity, "请输入内容");
                }
            }

        } else if (id == R.id.btn_clear) {
            // Clearing the field also fires an attached range watcher, which reads the empty text
            // as 0.
            edit_common.setText(null);
        }
    }
}
