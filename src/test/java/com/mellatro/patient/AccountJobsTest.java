/*
 * Runs the account screens under Robolectric against the test backend. Each test builds an
 * Activity, types into views and clicks, then follows the Intent it started by building the next
 * screen with next. The helpers type, click, text, waitFor, withText, signIn and confirmCode come
 * from BackendTest; waitFor is used wherever a request must answer first. Static login state,
 * LoginActivity.code and the recorded WeChat requests are cleared before each test. After each
 * test, it waits until no plain loading Dialog still shows.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import java.util.concurrent.TimeUnit;

import com.mellatro.patient.wxapi.WXEntryActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.PatientProfileEditActivity;
import com.mivatec.skin.RegisterFirstStepActivity;
import com.mivatec.skin.RegisterSecondStepActivity;
import com.mivatec.skin.RegisterThirdStepActivity;
import com.mivatec.skin.SystemActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.o.app.util.OUtil;
import server.Server;

/** The account jobs through their screens: register, log in, passwords, the bound phone, WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendTest {

	/**
	 * MOBILE gets registered or signed in by the tests. NEW_MOBILE is never registered, so the
	 * bound phone can move to it and the final sign-up check can fail on it.
	 */
	private static final String MOBILE = "13900000008";
	private static final String NEW_MOBILE = "13900000009";

	@Before
	public void loggedOut() {
		// The logged-out state is static and would carry over from signIn or an earlier test.
		// Several tests also call this after signIn to start a screen logged out.
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		GlobalSettings.login_type = 0;
		LoginActivity.code = null;
		// Empties the list of requests sent to WeChat, so SENT.get(0) is this test's own request.
		WXAPIFactory.SENT.clear();
	}

	/** Lets the requests still out (their loading indicators show) answer before the next test. */
	@After
	public void answered() {
		// Only dialogs of exactly the Dialog class count, which is the class LoadingView builds;
		// subclasses are ignored.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.getClass() == Dialog.class));
	}

	@Test
	public void registerInThreeStepsCompleteTheProfileThenLogIn() throws Exception {
		LoginActivity login = login();
		// Register opens the same first step that forgot-password uses; the third step then takes
		// the new password.
		click(login, R.id.btn_register);
		RegisterFirstStepActivity first = next(login, RegisterFirstStepActivity.class);
		RegisterThirdStepActivity third = throughFirstAndSecondStep(first, MOBILE);
		type(third, R.id.edit_password, "secret123");
		type(third, R.id.edit_password_sure, "secret123");
		click(third, R.id.btn_submit);

		PatientProfileEditActivity profile = next(third, PatientProfileEditActivity.class);
		// The profile screen opened after sign-up shows the skip label on its right and a visible
		// submit button.
		assertEquals("跳过", text(profile, R.id.text_right));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.message_submit).getVisibility());
		click(profile, R.id.message_submit);
		// Submitting the profile moves on to NavigateActivity, and the backend now holds a user
		// with this mobile.
		started(profile, NavigateActivity.class);
		assertNotNull(user("Mobile", MOBILE));

		assertLogsIn("secret123");
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		// signIn makes sure the account exists; loggedOut then clears the session it left behind.
		signIn(MOBILE, "secret123");
		loggedOut();
		LoginActivity login = login();
		type(login, R.id.edit_username, MOBILE);
		type(login, R.id.edit_password, "secret124");
		click(login, R.id.btn_login);
		// The toast carries the server's refusal. No screen starts and no token is kept.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(GlobalSettings.sToken);
	}

	@Test
	public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
		signIn(MOBILE, "secret123");
		loggedOut();
		LoginActivity login = login();
		// Forgot-password reuses the register steps, but here the third step returns to
		// LoginActivity with a success toast.
		click(login, R.id.text_forget_password);
		RegisterFirstStepActivity first = next(login, RegisterFirstStepActivity.class);
		RegisterThirdStepActivity third = throughFirstAndSecondStep(first, MOBILE);
		type(third, R.id.edit_password, "newsecret1");
		type(third, R.id.edit_password_sure, "newsecret1");
		click(third, R.id.btn_submit);

		started(third, LoginActivity.class);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertLogsIn("newsecret1");
	}

	@Test
	public void changePasswordFromSettingsSendsTheCodeToTheBoundPhone() throws Exception {
		signIn(MOBILE, "secret123");
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		click(settings, R.id.text_update_password);
		// A confirm dialog shows before the code is sent to the bound phone.
		confirmDialog();
		RegisterSecondStepActivity second = next(settings, RegisterSecondStepActivity.class);
		// The SMS step is opened with identity_key_1 set to 1 for this flow.
		assertEquals(1, second.getIntent().getIntExtra("identity_key_1", 0));
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(second, R.id.edit_sms_code, code(MOBILE));
		click(second, R.id.btn_submit);
		// After a correct code, the password step shows the submit label on its button.
		assertEquals("提交", text(next(second, RegisterThirdStepActivity.class), R.id.btn_submit));
	}

	@Test
	public void changeTheBoundPhoneFromTheProfile() throws Exception {
		signIn(MOBILE, "secret123");
		PatientProfileEditActivity profile = Robolectric
				.buildActivity(PatientProfileEditActivity.class, new Intent(app(), PatientProfileEditActivity.class))
				.setup().get();
		// The profile shows the mobile of the signed-in user.
		assertEquals(MOBILE, text(profile, R.id.text_mobile_value));
		click(profile, R.id.text_mobile);
		RegisterFirstStepActivity first = next(profile, RegisterFirstStepActivity.class);
		type(first, R.id.edit_tel, NEW_MOBILE);
		click(first, R.id.btn_register);
		confirmDialog();
		RegisterSecondStepActivity second = next(first, RegisterSecondStepActivity.class);
		// The code for the new number is read only once the backend has stored one.
		waitFor(() -> code(NEW_MOBILE) != null);
		type(second, R.id.edit_sms_code, code(NEW_MOBILE));
		click(second, R.id.btn_submit);

		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving finishes both the SMS screen and the mobile screen and updates the cached user.
		// The backend user keeps its uid under the new number, and the old number no longer
		// matches any user.
		assertTrue(second.isFinishing());
		assertTrue(first.isFinishing());
		assertEquals(NEW_MOBILE, GlobalSettings.sUser.Mobile);
		assertEquals(GlobalSettings.sUid, user("Mobile", NEW_MOBILE).getLong("Uid"));
		assertNull(user("Mobile", MOBILE));
	}

	@Test
	public void weChatSignInWithTheAnsweredCodeLogsIn() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent())
				.setup();
		click(controller.get(), R.id.btn_login_by_weixin);
		// The WeChat auth request asks for the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.SENT.get(0)).scope);

		// WeChat comes back through the app's callback screen, then the login screen resumes
		SendAuth.Resp resp = new SendAuth.Resp();
		// The backend builds the user's Third_Id from this code, which gives wx-union-c0de42
		// below.
		resp.code = "c0de42";
		// answer returns the response through the callback screen, whose start is then followed
		// with next.
		WXAPIFactory.answer(resp);
		Activity entry = next(controller.get(), WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		// Resuming is what makes LoginActivity act on a pending code; the next test shows this by
		// setting LoginActivity.code directly.
		controller.pause().resume();

		// the login waits for WeChat's profile, which is asked for a second after the token
		waitFor(() -> {
			// Each check moves the main looper's clock 100 ms ahead, so delayed posts run without
			// real waiting.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(controller.get()).peekNextStartedActivity() != null;
		});
		started(controller.get(), NavigateActivity.class);
		JSONObject user = user("Third_Id", "wx-union-c0de42");
		assertEquals("weixin", user.getString("Third_Type"));
		assertEquals(user.getString("Token"), GlobalSettings.sToken);
		// Login type 2 is stored for this sign-in, and the pending code has been consumed.
		assertEquals(2, GlobalSettings.getLoginType(app()));
		assertNull(LoginActivity.code);
	}

	@Test
	public void weChatSignInKeepsANewUsersWeChatName() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent())
				.setup();
		// Setting the code directly skips the WeChat screens. After resume, a new user is created
		// whose Name ends with this code.
		LoginActivity.code = "n1ck";
		controller.pause().resume();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Matches against the serialized records, since the new user's record is not known in
			// advance.
			return Server.records("User").toString().contains("\"Name\":\"微信用户n1ck\"");
		});
	}

	@Test
	public void screensCheckWhatIsTypedBeforeSending() throws Exception {
		LoginActivity login = login();
		// Empty fields are refused on the screen before any request is sent.
		click(login, R.id.btn_login);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		signIn(MOBILE, "secret123");
		RegisterFirstStepActivity first = Robolectric.buildActivity(RegisterFirstStepActivity.class).setup().get();
		// Seven digits fail the 11-digit check. The registered MOBILE then passes that check but
		// is refused by the backend.
		type(first, R.id.edit_tel, "1390000");
		click(first, R.id.btn_register);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		type(first, R.id.edit_tel, MOBILE);
		click(first, R.id.btn_register);
		waitFor(() -> "手机号码已经注册".equals(ShadowToast.getTextOfLatestToast()));

		// The second and third steps are built directly with the extras the earlier steps pass:
		// identity_key for the mobile and identity_key_sms for the code.
		Intent second = new Intent(app(), RegisterSecondStepActivity.class).putExtra("identity_key", NEW_MOBILE);
		RegisterSecondStepActivity sms = Robolectric.buildActivity(RegisterSecondStepActivity.class, second).setup().get();
		click(sms, R.id.btn_submit);
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

		Intent third = new Intent(second).setClass(app(), RegisterThirdStepActivity.class)
				.putExtra("identity_key_sms", "000000");
		RegisterThirdStepActivity password = Robolectric.buildActivity(RegisterThirdStepActivity.class, third).setup()
				.get();
		// Five characters fail the 8–16 length rule.
		type(password, R.id.edit_password, "short");
		type(password, R.id.edit_password_sure, "short");
		click(password, R.id.btn_submit);
		assertEquals("8-16位数字、字母、下划线", ShadowToast.getTextOfLatestToast());
		// Both passwords are valid but differ, so the mismatch check fires.
		type(password, R.id.edit_password_sure, "secret124");
		type(password, R.id.edit_password, "secret123");
		click(password, R.id.btn_submit);
		assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(password, R.id.edit_password_sure, "secret123");
		click(password, R.id.btn_submit);
		// The code 000000 was never sent to NEW_MOBILE, so the backend refuses it: no screen
		// starts and no user is created.
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(password).getNextStartedActivity());
		assertNull(user("Mobile", NEW_MOBILE));
	}

	/** Types the mobile on the first step, confirms the dialog, types the SMS code on the second step. */
	private RegisterThirdStepActivity throughFirstAndSecondStep(RegisterFirstStepActivity first, String mobile)
			throws Exception {
		type(first, R.id.edit_tel, mobile);
		click(first, R.id.btn_register);
		confirmDialog();
		RegisterSecondStepActivity second = next(first, RegisterSecondStepActivity.class);
		// The code is read only after the success toast, when the backend has stored it.
		waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(second, R.id.edit_sms_code, code(mobile));
		click(second, R.id.btn_submit);
		return next(second, RegisterThirdStepActivity.class);
	}

	/** Logs in on a new login screen with the mobile and password and lands on the main screen. */
	private void assertLogsIn(String password) throws Exception {
		// Starts logged out on a fresh login screen. It also checks that the token is the backend
		// user's and that the saved login password is the md5.
		loggedOut();
		LoginActivity login = login();
		type(login, R.id.edit_username, MOBILE);
		type(login, R.id.edit_password, password);
		click(login, R.id.btn_login);
		started(login, NavigateActivity.class);
		assertEquals(user("Mobile", MOBILE).getString("Token"), GlobalSettings.sToken);
		assertEquals(MOBILE, GlobalSettings.sUser.Mobile);
		assertEquals(OUtil.md5(password), GlobalSettings.getLoginUserPwd(app()));
	}

	/** The login screen as the "me" tab opens it when nobody is logged in. */
	private static Intent loginIntent() {
		return new Intent(app(), LoginActivity.class).putExtra("user_type", 1);
	}

	private static LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup().get();
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The backend's user whose field has the value, or null. */
	private static JSONObject user(String field, String value) throws Exception {
		// Scans all User records, and the first match wins.
		JSONArray users = Server.records("User");
		for (int i = 0; i < users.length(); i++) {
			if (value.equals(users.getJSONObject(i).optString(field))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Wraps the checked exception so this can be called inside waitFor lambdas.
	 */
	private static String code(String mobile) {
		try {
			return confirmCode(mobile);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Intent waitForStart(Activity from) {
		// peek leaves the Intent queued while waiting; get then removes it, so the next call sees
		// the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the screen the activity starts and checks its class. */
	private static Intent started(Activity from, Class<? extends Activity> cls) {
		Intent intent = waitForStart(from);
		// Compares the class name of the Intent's component, so the started Intent must be
		// explicit.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the activity starts, started with that intent. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds the started screen from that very Intent, so its extras carry over.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Clicks "确认" on the confirm-number dialog once it shows. */
	private static void confirmDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Finds the button by its label anywhere in the dialog's window, then checks that the
		// click also closed the dialog.
		View ok = withText(dialog.getWindow().getDecorView(), "确认");
		assertNotNull(ok);
		assertTrue(ok.performClick());
		assertFalse(dialog.isShowing());
	}



}
