/*
 * Calls the account API tasks directly against the backend set up by BackendTest, without any
 * screens. register asks for an SMS code, reads the stored code from the backend's ConfirmCode
 * records and registers with it. login then sends the md5 of a password for the same mobile. The
 * inherited run executes a task with its request and returns the typed response, which the tests
 * check by ResultCode and Res.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserLoginTask;
import com.mivatec.skin.net.UserRegistTask;
import com.mivatec.skin.net.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.o.app.util.OUtil;
import server.Server;

/** The account APIs through the app's own tasks, as the register screens, SplashActivity and LoginActivity send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountApisTest extends BackendTest {

	/**
	 * The one mobile that every test here registers and logs in with.
	 */
	private static final String MOBILE = "13900000001";

	@Test
	public void registeredUserLogsInAndIsFound() throws Exception {
		User registered = register("secret123");

		// register is given the plain password, and login is given its md5.
		UserLoginTask.UserLoginResponse login = login(OUtil.md5("secret123"));
		assertEquals(200, login.ResultCode);
		assertNotNull(login.Res.Token);
		// The registration response already carries a session, so login must return the same token
		// and uid.
		assertEquals(registered.Token, login.Res.Token);
		assertEquals(registered.Uid, login.Res.Uid);

		UserGetTask.UserGetRequest get = new UserGetTask.UserGetRequest();
		get.uids = new ArrayList<Long>();
		get.uids.add(login.Res.Uid);
		UserGetTask.UserGetResponse users = run(new UserGetTask(), get);
		assertEquals(200, users.ResultCode);
		// uids holds only the logged-in uid, so the first returned user is that one.
		assertEquals(MOBILE, users.Res.get(0).Mobile);
	}

	@Test
	public void wrongPasswordIsRefusedWithAMessage() throws Exception {
		register("secret123");

		// The md5 of a password that differs from the registered one by one character.
		UserLoginTask.UserLoginResponse login = login(OUtil.md5("secret124"));
		// LoginActivity toasts ResultMessage for any code but 200; SplashActivity keeps no session
		assertNotEquals(200, login.ResultCode);
		assertFalse(login.ResultMessage.isEmpty());
	}

	/** Asks for the SMS code, reads it as the SMS would bring it, and registers with the typed password. */
	private User register(String password) throws Exception {
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = MOBILE;
		// The send must answer Res 1 before any code is looked up.
		assertEquals(1, run(new ConfirmCodeGetTask(), sms).Res);

		UserRegistTask.UserRegistRequest request = new UserRegistTask.UserRegistRequest();
		request.mobile = MOBILE;
		request.pwd = password;
		// Takes the first stored code, which belongs to this mobile only while no other mobile has
		// asked for one.
		request.confirmCode = Server.records("ConfirmCode").getJSONObject(0).getString("ConfirmCode");
		UserRegistTask.UserRegistResponse response = run(new UserRegistTask(), request);
		assertEquals(200, response.ResultCode);
		return response.Res;
	}

	private UserLoginTask.UserLoginResponse login(String pwd) {
		UserLoginTask.UserLoginRequest request = new UserLoginTask.UserLoginRequest();
		request.mobile = MOBILE;
		request.pwd = pwd;
		return run(new UserLoginTask(), request);
	}
}
