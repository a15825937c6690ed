/*
 * Runs the profile and settings jobs end to end under Robolectric for one user, signed in by the
 * @Before method. Each screen is built from the Intent its caller started, and choosing screens
 * chain: a level list starts the next list for a result, and the last list's confirm button saves
 * the choice. Results are checked in the views after a pause and resume, and in the User record
 * that user() finds by mobile number. picture() stands in for files the gallery and the cropper
 * would write. The WeChat send list and the push client id are read to check sharing and log-out.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mivatec.skin.AboutUsActivity;
import com.mivatec.skin.CommonDataChooseActivity;
import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.MulitLevelDataChooseActivity;
import com.mivatec.skin.PatientProfileEditActivity;
import com.mivatec.skin.ShengmingActivity;
import com.mivatec.skin.SystemActivity;
import com.mivatec.skin.UpdateInfoInputActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.o.app.ui.OTab;
import server.Server;

/** The profile and settings jobs through their screens: profile fields and avatar, update check, sharing, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends BackendTest {

	/**
	 * The mobile number both signs the user in and finds the user's record among the backend's
	 * users.
	 */
	private static final String MOBILE = "13900000019";

	@Before
	public void signedIn() throws Exception {
		// The session lives in static fields, and the send list is cleared so the sharing test can
		// read its message at index 0.
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		WXAPIFactory.SENT.clear();
		// Signs in after the clear, so every test starts with this user's session.
		signIn(MOBILE, "secret123");
	}

	@Test
	public void editNameHistoryAndAvatarFromTheMeTab() throws Exception {
		ActivityController<NavigateActivity> home = Robolectric.buildActivity(NavigateActivity.class).setup();
		NavigateActivity nav = home.get();
		((OTab) nav.findViewById(R.id.tab)).getChildAt(3).performClick();
		// rl_profile exists only after the tab's content is inflated, hence the null check.
		waitFor(() -> nav.findViewById(R.id.rl_profile) != null && nav.findViewById(R.id.rl_profile).isShown());
		click(nav, R.id.rl_profile);
		ActivityController<PatientProfileEditActivity> editor = Robolectric
				.buildActivity(PatientProfileEditActivity.class, started(nav, PatientProfileEditActivity.class)).setup();
		PatientProfileEditActivity profile = editor.get();

		click(profile, R.id.text_patient_name);
		UpdateInfoInputActivity input = next(profile, UpdateInfoInputActivity.class);
		type(input, R.id.edit_common, "张小敏");
		click(input, R.id.text_right);
		// The input screen finishes once the name is saved, so waiting on isFinishing orders the
		// steps that follow.
		waitFor(input::isFinishing);

		click(profile, R.id.text_bingshi);
		CommonDataChooseActivity history = next(profile, CommonDataChooseActivity.class);
		ListView list = (ListView) history.findViewById(R.id.list_common_data);
		// Waits for more than one row, so the whole history list has loaded before rows are
		// chosen.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Both rows are chosen on the same screen, and the test expects both in the stored
		// MedicalHistory.
		choose(list, "湿疹");
		choose(list, "痤疮");
		click(history, R.id.text_right);
		waitFor(history::isFinishing);

		// the avatar: picked in the gallery, cropped by the system cropper, then uploaded
		click(profile, R.id.text_patient_icon);
		assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick());
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real JPEG, so code that decodes the picked file gets a bitmap.
		File photo = picture(new File(profile.getCacheDir(), "gallery.jpg"));
		// Delivering the pick result makes the editor start the crop on the same file's Uri, as
		// the next assertion checks.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// Writes the cropped picture where the crop request asked for its output, as the system
		// cropper would.
		picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// The upload counts as done once the session user's Pic starts with "pic".
		waitFor(() -> GlobalSettings.sUser.Pic.startsWith("pic"));

		JSONObject stored = Server.records("User").getJSONObject(user());
		assertEquals("张小敏", stored.getString("Name"));
		JSONArray stories = stored.getJSONArray("MedicalHistory");
		assertEquals(2, stories.length());
		assertTrue(stories.toString().contains("湿疹") && stories.toString().contains("痤疮"));
		assertEquals(GlobalSettings.sUser.Pic, stored.getString("Pic"));

		// Pause and resume make the editor show the stored values again.
		editor.pause().resume();
		assertEquals("张小敏", text(profile, R.id.text_patient_name_value));
		// Either order is accepted, since the test does not depend on the order of the two
		// entries.
		assertTrue(text(profile, R.id.text_bingshi_value).matches("(湿疹,痤疮|痤疮,湿疹)"));
		home.pause().resume();
		assertEquals("张小敏", text(nav, R.id.text_patient_name));
		ImageView avatar = (ImageView) nav.findViewById(R.id.img_patient_icon);
		// Waits until the avatar is decoded at the 150-pixel width picture() writes.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void addressAndJobComeFromTheLevelLists() throws Exception {
		ActivityController<PatientProfileEditActivity> editor = Robolectric
				.buildActivity(PatientProfileEditActivity.class, new Intent(app(), PatientProfileEditActivity.class)).setup();
		PatientProfileEditActivity profile = editor.get();
		click(profile, R.id.text_address);
		MulitLevelDataChooseActivity provinces = next(profile, MulitLevelDataChooseActivity.class);
		// Each nextForResult taps a row and builds the screen it started: provinces lead to
		// cities, and cities to counties.
		MulitLevelDataChooseActivity cities = nextForResult(provinces, MulitLevelDataChooseActivity.class, "广东省");
		CommonDataChooseActivity counties = nextForResult(cities, CommonDataChooseActivity.class, "深圳市");
		choose((ListView) counties.findViewById(R.id.list_common_data), "南山区");
		click(counties, R.id.text_right);
		waitFor(counties::isFinishing);

		click(profile, R.id.text_job);
		MulitLevelDataChooseActivity trades = next(profile, MulitLevelDataChooseActivity.class);
		CommonDataChooseActivity jobs = nextForResult(trades, CommonDataChooseActivity.class, "教育");
		choose((ListView) jobs.findViewById(R.id.list_common_data), "教师");
		click(jobs, R.id.text_right);
		waitFor(jobs::isFinishing);

		JSONObject stored = Server.records("User").getJSONObject(user());
		// The four fields are joined into one string, so a single failure message shows all of
		// them.
		assertEquals("广东省/深圳市/南山区/教师", stored.getString("Province") + "/" + stored.getString("City") + "/"
				+ stored.getString("County") + "/" + stored.getString("Job"));
		editor.pause().resume();
		// The address is shown with its three parts run together, without separators.
		assertEquals("广东省深圳市南山区", text(profile, R.id.text_address_value));
		assertEquals("教师", text(profile, R.id.text_job_value));
	}

	@Test
	public void inputScreenKeepsEmptyOrShortValues() throws Exception {
		PatientProfileEditActivity profile = Robolectric.buildActivity(PatientProfileEditActivity.class).setup().get();
		click(profile, R.id.text_patient_name);
		UpdateInfoInputActivity name = next(profile, UpdateInfoInputActivity.class);
		// An empty value is refused with a toast, and the input screen stays open.
		type(name, R.id.edit_common, "");
		click(name, R.id.text_right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());

		click(profile, R.id.text_patient_id);
		UpdateInfoInputActivity nick = next(profile, UpdateInfoInputActivity.class);
		// "skin1" has five characters, fewer than the six the toast's rule asks for.
		type(nick, R.id.edit_common, "skin1");
		click(nick, R.id.text_right);
		assertEquals("6-18位字母、数据、下划线", ShadowToast.getTextOfLatestToast());
		assertFalse(nick.isFinishing());
		JSONObject stored = Server.records("User").getJSONObject(user());
		// Neither refused value reached the stored user.
		assertFalse(stored.has("Name") || stored.has("Nick"));
	}

	@Test
	public void updateCheckOffersANewerVersionOrSaysThisOneIsCurrent() throws Exception {
		SystemActivity settings = settings();
		// The version shown is the package's versionName with a "v" in front.
		assertEquals("v1.0", text(settings, R.id.text_version_value));
		click(settings, R.id.text_version_update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertNotNull(withText(alert.getWindow().getDecorView(), "有新版本发布"));
		assertTrue(withText(alert.getWindow().getDecorView(), "立即更新").performClick());
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The update opens a VIEW Intent on the offered apk's address.
		assertEquals("http://www.skin-api.example/download/patient.apk", download.getDataString());

		// Raising the installed version to the offered 1.1 makes the same check report that
		// nothing is newer.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
		SystemActivity current = settings();
		click(current, R.id.text_version_update);
		waitFor(() -> "当前已经是最新版本。".equals(ShadowToast.getTextOfLatestToast()));
		// When nothing is newer, no screen is started.
		assertNull(shadowOf(current).getNextStartedActivity());
	}

	@Test
	public void updateCheckComparesVersionsPartByPart() throws Exception {
		// 1.0.5 is older than the offered 1.1, though "105" is more than "11"
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.5";
		// Compared part by part as numbers, 1 equals 1 and 0 is less than 1, so 1.0.5 is older;
		// joining the digits into 105 and 11 would give the opposite answer.
		SystemActivity settings = settings();
		click(settings, R.id.text_version_update);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "有新版本发布"));
	}

	@Test
	public void recommendAboutAndTerms() {
		SystemActivity settings = settings();
		click(settings, R.id.itemview_tuijian);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Tapping share_friend sends the message and closes the sheet.
		assertTrue(sheet.findViewById(R.id.share_friend).performClick());
		assertFalse(sheet.isShowing());
		// The index 0 holds because the @Before method cleared SENT.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("pkgname=com.mellatro.patient"));

		click(settings, R.id.itemview_about);
		// started() both consumes the Intent and checks which screen it targets.
		started(settings, AboutUsActivity.class);
		click(settings, R.id.text_about);
		started(settings, ShengmingActivity.class);
	}

	@Test
	public void logOutClearsTheSessionAndTheClientId() throws Exception {
		// The client id is delivered before the settings screen opens; the wait below holds until
		// it is stored on the user's record.
		PushManager.deliverClientId("cid-19");
		SystemActivity settings = settings();
		waitFor(() -> clientId().equals("cid-19"));
		click(settings, R.id.btn_logout);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertNotNull(withText(alert.getWindow().getDecorView(), "确定退出登陆吗？"));
		// Log-out happens only after the confirm dialog's button is tapped.
		assertTrue(withText(alert.getWindow().getDecorView(), "确认").performClick());

		started(settings, LoginActivity.class);
		assertTrue(settings.isFinishing());
		assertNull(GlobalSettings.sToken);
		assertNull(GlobalSettings.sUser);
		// Both the in-memory session and the copies kept through GlobalSettings are cleared, and
		// the login type falls back to 0.
		assertNull(GlobalSettings.getUser(app()));
		assertNull(GlobalSettings.getUserStoken(app()));
		assertEquals(0, GlobalSettings.getLoginType(app()));
		// The stored client id is emptied, not removed; a missing field would read as "-" and
		// never equal empty.
		waitFor(() -> clientId().isEmpty());
	}

	/** The settings screen as the "me" tab's 设置 row opens it. */
	private static SystemActivity settings() {
		return Robolectric.buildActivity(SystemActivity.class, new Intent(app(), SystemActivity.class)).setup().get();
	}

	private static String clientId() {
		try {
			// The "-" default keeps a missing field apart from both the delivered id and the
			// emptied one.
			return Server.records("User").getJSONObject(user()).optString("GT_ClientID", "-");
		} catch (Exception e) {
			// Wrapped in an unchecked error so the method can be called inside waitFor lambdas.
			throw new AssertionError(e);
		}
	}

	/** The index of the signed-in user among the backend's users. */
	private static int user() throws Exception {
		// Linear search by Mobile; a missing user fails the test with an AssertionError.
		JSONArray users = Server.records("User");
		for (int i = 0; i < users.length(); i++) {
			if (MOBILE.equals(users.getJSONObject(i).optString("Mobile"))) {
				return i;
			}
		}
		throw new AssertionError("no user " + MOBILE);
	}

	/** Taps the list's row that shows the text (rows are made by the adapter, as the list makes them). */
	private static void choose(ListView list, String text) {
		// Waits until the adapter has rows, since choosing lists load asynchronously.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come from getView with no convertView, so each row is a new view that is not
			// attached to the list.
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.text_name);
			if (name != null && text.contentEquals(name.getText())) {
				// performItemClick returns true only when an item listener handled the click, so
				// the assertion fails if the row is not wired.
				assertTrue(list.performItemClick(row, i, adapter.getItemId(i)));
				return;
			}
		}
		// No matching row fails the test instead of silently doing nothing.
		throw new AssertionError("no row " + text);
	}

	/** Taps the row on a level list and opens the screen it starts for a result. */
	private static <T extends Activity> T nextForResult(Activity from, Class<T> cls, String row) {
		// Assumes each level list uses list_common_data and starts the next level for a result.
		choose((ListView) from.findViewById(R.id.list_common_data), row);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** A 150 x 150 picture written to the file, as the gallery or the cropper leave one. */
	private static File picture(File file) throws Exception {
		// The crop output's folder may not exist yet, so it is created first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 150 x 150 ARGB bitmap compressed as JPEG at quality 90, the width the avatar
			// check waits for.
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent started(Activity from, Class<? extends Activity> cls) {
		// Starts may follow a backend reply, so this waits, then consumes the Intent and checks
		// its target class.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Chains started() with building and setting up the target screen.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}



}
