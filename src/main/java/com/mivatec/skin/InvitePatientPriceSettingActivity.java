/*
 * Lets the user switch acceptance of invited patients on or off and set the price stored under
 * cost key 2, then saves both to the server. onCreate fills the price field from the Key 2 entry
 * of GlobalSettings.sUser.CostList and sets the switch from Is_Accept_Invite; the switch listener
 * shows or hides the price row. A text watcher clears the field whenever the typed price leaves 0
 * to 10000. The right nav button sends User.Set with both cost entries and, on a 200 response,
 * replaces GlobalSettings.sUser with the returned user and finishes.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.o.app.json.JsonUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.SwitchButton;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitePatientPriceSettingActivity extends BasicActivity
{
	private SwitchButton mSwitchOpenPatientAsk;
	private EditText mEditPrice;
	private LinearLayout mInviteCostLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_patient_price_setting);
		mSwitchOpenPatientAsk = (SwitchButton) findViewById(R.id.switch_open_patient_ask);
		mEditPrice = (EditText) findViewById(R.id.edit_price);
		mInviteCostLayout = (LinearLayout) findViewById(R.id.ll_invite_cost);
		init();
		setNavTitle("咨询价格设置");
		setNavRightBtn("保存");
		try
		{
			// CostList is serialised with JsonUtil and parsed back as a JSONArray of Key/Value
			// objects. If any step here throws, the catch skips the switch listener and the
			// initial switch state, so both keep their layout defaults.
			JSONArray jaryCostList = new JSONArray(JsonUtil.convert(GlobalSettings.sUser.CostList));
			for (int i = 0; i < jaryCostList.length(); i++)
			{
				JSONObject jobjCost = jaryCostList.getJSONObject(i);
				// Only the entry with Key 2 fills the price field; if several have Key 2 the last
				// one wins, and if none does the field stays empty.
				if (jobjCost.getInt("Key") == 2)
				{
					mEditPrice.setText(jobjCost.getString("Value"));
				}
			}

			// The listener is attached before setChecked below, so the initial setChecked fires it
			// whenever it changes the switch state.
			mSwitchOpenPatientAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						mInviteCostLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						mInviteCostLayout.setVisibility(View.GONE);
					}
				}
			});

			// Only the value 1 counts as accepting; any other value leaves the switch off and the
			// price row hidden.
			int isAcceptInvite = GlobalSettings.sUser.Is_Accept_Invite;
			if (isAcceptInvite == 1)
			{
				mSwitchOpenPatientAsk.setChecked(true);
				mInviteCostLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mSwitchOpenPatientAsk.setChecked(false);
				mInviteCostLayout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		mEditPrice.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// An empty field is read as 0, which is inside the range and passes.
				if (CommonUtility.isNull(s))
				{
					s = "0";
				}
				float price;
				try
				{
					price = Float.parseFloat(s.toString());
				}
				catch (NumberFormatException e)
				{
					// Text that is not a number, such as a lone ".", is left in place rather than
					// cleared.
					return;
				}
				// Example: typing 10001 fails the upper bound, shows the tip and empties the
				// field; setText(null) runs this watcher again with empty text, which reads as 0
				// and stops there.
				if (price < 0 || price > 10000)
				{
					CommonUtility.tip(activity, "请输入1-10000之间的数字");
					mEditPrice.setText(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch (view.getId())
		{
		// Opens UpdateInfoInputActivity to edit the cost with key 2, passing the allowed range 0
		// to 10000 as an int array under identity_key_2.
		case R.id.itemview_set_ask_price:
			Intent intent = new Intent(activity, UpdateInfoInputActivity.class);
			intent.putExtra("identity_key_param_key", "Cost");
			intent.putExtra("identity_key_1", 2);
			intent.putExtra("identity_key_nav_title", "设置问诊价格");
			int[] nums =
			{ 0, 10000 };
			intent.putExtra("identity_key_2", nums);
			startActivity(intent);
			break;

		case R.id.text_right:
			String price = CommonUtility.getText(mEditPrice);
			if (CommonUtility.isNull(price))
			{
				price = "0";
			}
			boolean isCheck = mSwitchOpenPatientAsk.isChecked();
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The switch maps to 1 or 0, the same values onCreate reads from Is_Accept_Invite.
			params.put("is_accept_invite", isCheck ? 1 : 0);
			params.put("cost_type", 2);
			try
			{
				// Both keys are sent together, e.g. Cost 50 and price 80 give "1:50,2:80"; key 1
				// is copied from the stored user, so only key 2 changes. If this line throws, the
				// request goes out without a cost.
				params.put("cost", "1:" + GlobalSettings.sUser.Cost + ",2:" + price);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			params.put("api", "User.Set");
			params.put("token", GlobalSettings.sToken);
			RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback()
			{

				@Override
				public void callback(Object object)
				{
					// A null result is dropped with no message.
					if (CommonUtility.isNull(object))
					{
						return;
					}
					try
					{
						JSONObject jobjResult = (JSONObject) object;
						// On success the updated user under Res becomes the new
						// GlobalSettings.sUser, so other screens see the new cost and invite
						// state; on failure ResultMessage is shown and the screen stays open.
						if (CommonUtility.response200(jobjResult))
						{
							try
							{
								JSONObject jobjRes = jobjResult.getJSONObject("Res");
								GlobalSettings.sUser = JsonUtil.convertFromObject(jobjRes, User.class);
								finish();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							CommonUtility.toast(activity, jobjResult.getString("ResultMessage"));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}), params);
			break;
		}

	}
}
