/*
 * Shows the logged-in user's two consultation prices and opens screens to edit them. onResume
 * reads the CostList of the global user, converts it to JSON, and writes the Value of the entries
 * with Key 1 and Key 2 into the two rows, each with a yuan sign in front. Because this runs on
 * every resume, a price changed on another screen shows up on return. Tapping the ask-price row
 * opens a general input screen set up through extras, and the invite row opens its own screen.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.utils.CommonUtility;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceSettingActivity extends BasicActivity {

    private ItemView mItemviewSettingPriceValue, mItemviewInvitePatientPrice;

    @Override
    protected void onCreate(Bundle
                                    savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_setting);
        mItemviewSettingPriceValue = (ItemView) findViewById(R.id.itemview_set_ask_price);
        mItemviewInvitePatientPrice = (ItemView) findViewById(R.id.itemview_invite_patient_price);
        init();
        setNavTitle("咨询价格设置");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.itemview_set_ask_price:
                Intent intent = new Intent(activity, UpdateInfoInputActivity.class);
                // The input screen is told to edit the field "Cost" and is given the int array {0,
                // 10000} as an extra.
                intent.putExtra("identity_key_param_key", "Cost");
                intent.putExtra("identity_key_1", 2);
                intent.putExtra("identity_key_nav_title", "设置问诊价格");
                intent.putExtra("identity_key_2", new int[]{0, 10000});
                startActivity(intent);
                break;
            case R.id.itemview_invite_patient_price:
                startActivity(new Intent(activity, InvitePatientPriceSettingActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!CommonUtility.isNull(GlobalSettings.sUser)) {
                JSONArray costList = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.CostList));
                // Entries with keys other than 1 and 2 are skipped; a malformed entry throws and
                // is caught below, so any row not yet filled keeps its earlier text.
                for (int i = 0; i < costList.length(); i++) {
                    JSONObject object = costList.getJSONObject(i);
                    int key = object.getInt("Key");
                    if (key == 1) {
                        mItemviewSettingPriceValue.setTextValueValue("￥" + object.getString("Value"));
                    } else if (key == 2) {
                        mItemviewInvitePatientPrice.setTextValueValue("￥" + object.getString("Value"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
