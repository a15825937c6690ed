/*
 * Settings screen that shows the app version and hides the password row for login type 2. It
 * handles taps for logout, password change, version check, sharing and the about pages. Logout
 * goes through a confirm dialog, wipes the stored and in-memory login state, notifies the server
 * and opens the login screen.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.ui.OAlert;
import cn.o.app.ui.UmengWrapper;
import cn.weldevel.R;

import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;

public class SystemActivity extends BasicActivity implements View.OnClickListener {
	RelativeLayout rl_update_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system);
		init();

		TextView text_version_value = findViewById(R.id.text_version_value, TextView.class);
		text_version_value.setText("v" + CommonUtility.getVersion(this));
		setNavTitle("设置");
		rl_update_password = findViewById(R.id.rl_update_password, RelativeLayout.class);
		if(GlobalSettings.getLoginType(this) == 2){
			// 无密码, 直接隐藏掉修改密码按钮
			rl_update_password.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {

			finish();

		} else if (id == R.id.btn_logout) {

			// The listener is attached after show, and only its OK path acts.
			OAlert dialog = new OAlert(getContext());
			dialog.setOK("确认");
			dialog.setCancel("取消");
			dialog.setTitle("确定退出登陆吗？");
			dialog.show();
			dialog.setListener(new OAlert.OAlertListener() {
				@Override
				public boolean onOK(final OAlert oAlert) {
					// Stored credentials are cleared before the server call, which sends an empty
					// GT_ClientID through User.Set.
					GlobalSettings.setLoginType(getContext(), 0);
					GlobalSettings.setLoginUserPwd(getContext(), "");
					GlobalSettings.setLoginThirdId(getContext(), "");
					GlobalSettings.setLoginThirdType(getContext(), "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("token", GlobalSettings.sToken);
					params.put("GT_ClientID", "");
					params.put("api", "User.Set");
					RequestTaskIntercept.requestIntercept(getContext(), "mf_test/handler.aspx", null, false,params);
					// The address key is built from sUid, so this must run before sUid is reset to
					// 0 below.
					GlobalSettings.setUserAddress(SystemActivity.this, null, GlobalSettings.sUid + "userAddress");
					String loginUserInfo = null;
					GlobalSettings.setUser(SystemActivity.this, loginUserInfo);
					String storken = null;
					GlobalSettings.setUserStoken(SystemActivity.this, storken);
					// The shared in-memory address list is emptied too, along with the user, uid
					// and token fields that follow.
					if(GlobalSettings.userAddressData.size() > 0){
						GlobalSettings.userAddressData.clear();
					}
					GlobalSettings.sUser = null;
					GlobalSettings.sUid = 0;
					GlobalSettings.setUserUid(SystemActivity.this, 0);
					GlobalSettings.sToken = null;
					GlobalSettings.sUser = null;
					// The login screen is opened last, after all login state has been cleared.
					CommonUtility.finish();
					Intent it;

					if (CommonUtility.isDoctor()) {
						it = new Intent(getContext(), LoginActivity.class);
					} else {
						it = new Intent(getContext(), LoginActivity.class);
					}
					startActivity(it);

					return false;

				}
				@Override
				public boolean onCancel(final OAlert oAlert) {
					return false;
				}

			});
		} else if (id == R.id.text_update_password) {
			// sUser can be null, for example after logout; the catch logs any exception here
			// instead of sending a code.
			try {
				String mobile = GlobalSettings.sUser.Mobile;
				CommonUtility.confirmSendCode(this, mobile, 1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (id == R.id.text_version_update) { // 版本更新
			// Only onNo reports anything, telling the user the installed version is already the
			// latest.
			this.checkVersion(false, new UmengWrapper.VersionUpdateListener() {
				@Override
				public void onYes() {
				}

				@Override
				public void onUpdateCancel() {

				}

				@Override
				public void onUpdate() {

				}

				@Override
				public void onNo() {
					toast("当前已经是最新版本。");
				}});
		} else if (id == R.id.text_about) {
			startActivity(new Intent(this, ShengmingActivity.class));
		}else if(id==R.id.itemview_tuijian){
			String title="蜜肤";
			String description="还在为皮肤问题烦恼？大牌专家都在这里，去问问他们吧～";
			String url="http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient";
			// Shares a fixed download link with a title and description.
			ShareUtil.share(this, url, title, description, null);
		}else if(id==R.id.itemview_about){
			startActivity(new Intent(this, AboutUsActivity.class));
		}
	}
}
