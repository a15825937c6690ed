package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.mellatro.patient.ui.SymptomQuestionView;
import com.soltazo.common.pullrefresh.PullToRefreshListView;
import com.mivatec.skin.BingliDetailActivity;
import com.mivatec.skin.BinglijiaActivity;
import com.mivatec.skin.ChatActivity;
import com.mivatec.skin.ChooseTemplateActivity;
import com.mivatec.skin.CreateBingliActivity;
import com.mivatec.skin.CreateCommentActivity;
import com.mivatec.skin.CreateZhiliaofanganActivity;
import com.mivatec.skin.DoctorProfileEditActivity;
import com.mivatec.skin.HospitalActivity;
import com.mivatec.skin.InvitePatientActivity;
import com.mivatec.skin.InvitePatientFromBingliActivity;
import com.mivatec.skin.InvitePatientPriceSettingActivity;
import com.mivatec.skin.MyFollowingActivity;
import com.mivatec.skin.MyXuanshangActivity;
import com.mivatec.skin.PriceSettingActivity;
import com.mivatec.skin.RegisterFourthStepActivity;
import com.mivatec.skin.SearchPatientActivity;
import com.mivatec.skin.TipMessageActivity;
import com.mivatec.skin.TixianActivity;
import com.mivatec.skin.UploadZhengshuActivity;
import com.mivatec.skin.ZhiliaofanganActivity;
import com.mivatec.skin.extra.QuestionAnswerExtra;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.QuestionGetTask;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.DBUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.o.app.json.JsonUtil;
import server.Server;

/**
 * The screens the patient app never starts (doctor side, older versions), each opened by the intent its code
 * reads, as the seeded doctor 1701 or patient 1702 (stubs/server/data), showing its data.
 */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest extends BackendTest {

	private static final long DOCTOR = 1701;
	private static final long PATIENT = 1702;
	private static final long QUESTION = 1711;

	@Before
	public void signedOut() throws Exception {
		// a client id left by another test makes every screen post it with User_Type 1, which demotes the doctor
		java.lang.reflect.Field clientId = PushManager.class.getDeclaredField("mClientId");
		clientId.setAccessible(true);
		clientId.set(PushManager.getInstance(), null);
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		GlobalSettings.mHospitalItems.clear();
		WeldeVel.Symptoms = null;
		ZhiliaofanganActivity.sDrafts.clear();
	}

	@Test
	public void eachScreenOpensByItsIntentAndShowsItsData() throws Exception {
		session(DOCTOR);
		String question = JsonUtil.convert(questionAnswer());
		String record = Server.records("MRUser").getJSONObject(0).put("Doctor_Uid", (Object) null).toString();
		GlobalSettings.sYue = 120.5;
		GlobalSettings.symptomItemInfo = new SymptomPatientTask.SymptomItemInfo();
		GlobalSettings.symptomItemInfo.Patient_Name = "湿疹";
		SymptomQuestionView.array.clear();
		SymptomQuestionView.array.add(new JSONObject(question));
		Hospital.HospitalItem hospital = new Hospital.HospitalItem();
		hospital.Name = "华山医院";
		hospital.FullName = "上海华山医院";
		hospital.Level = "三级甲等";
		hospital.Address = "上海市静安区";
		GlobalSettings.mHospitalItems.add(hospital);
		ContentValues tip = new ContentValues();
		tip.put("mId", String.valueOf(QUESTION));
		tip.put("message", "郑医生已接单");
		DBUtil.getInstance(RuntimeEnvironment.getApplication()).insert("TipMessageVo", tip);

		// who is signed in, the intent as its caller builds it, what the screen shows
		Object[][] screens = {
				{ DOCTOR, intent(TixianActivity.class), "提现", "账户余额：120.5元" },
				{ DOCTOR, intent(ZhiliaofanganActivity.class).putExtra("identity_key", question),
						"背上长了很多红色小丘疹，有点痒。", "女，26岁" },
				{ DOCTOR, intent(ChooseTemplateActivity.class), "创建", "湿疹常规处理", "急性湿疹，注意保湿，避免搔抓。" },
				{ DOCTOR, intent(CreateZhiliaofanganActivity.class).putExtra("identity_key_id", "1721")
						.putExtra("identity_key_title", "湿疹常规处理").putExtra("identity_key",
								new String[] { "急性湿疹，注意保湿，避免搔抓。", "丁酸氢化可的松乳膏", "每日两次，外用一周", "湿疹", "湿疹" }),
						"修改解答模板", "湿疹常规处理", "丁酸氢化可的松乳膏" },
				{ DOCTOR, intent(BinglijiaActivity.class), "我的病历夹", "王芳", "03-05 14:20" },
				{ DOCTOR, intent(BingliDetailActivity.class).putExtra("identity_key", record), "王芳", "手部湿疹" },
				{ DOCTOR, intent(CreateBingliActivity.class).putExtra("identity_key",
						new JSONObject(record).getJSONObject("User").toString()), "创建病历", "王芳", "1990-01-01" },
				{ DOCTOR, intent(DoctorProfileEditActivity.class).putExtra("identity_key", true), "提交审核", "郑医生",
						"上海华山医院", "主治医师", "已上传", "未上传" },
				{ DOCTOR, intent(UploadZhengshuActivity.class).putExtra("identity_key", "Certificate")
						.putExtra("identity_key_title", "上传资格证"), "上传资格证", "删除" },
				{ DOCTOR, intent(PriceSettingActivity.class), "￥30", "￥50" },
				{ DOCTOR, intent(InvitePatientPriceSettingActivity.class), "咨询价格设置", "50" },
				{ DOCTOR, intent(InvitePatientActivity.class), "邀请患者" },
				{ DOCTOR, intent(InvitePatientFromBingliActivity.class).putExtra("identity_key", "1731"), "创建患者账号" },
				{ DOCTOR, intent(SearchPatientActivity.class), "用户主页" },
				{ DOCTOR, intent(RegisterFourthStepActivity.class), "注册成功", "我是医生" },
				{ DOCTOR, intent(HospitalActivity.class, hospitalOf(GlobalSettings.sUser)), "上海华山医院", "上海市静安区",
						"赵敏", "郑医生", "果酸换肤" },
				{ PATIENT, intent(MyXuanshangActivity.class), "我的悬赏", "￥20", "已接单", "背上长了很多红色小丘疹，有点痒。" },
				{ PATIENT, intent(ChatActivity.class).putExtra("identity_key", question), "郑医生",
						"\u201c背上长了很多红色小丘疹，有点痒。\u201d", "女，26岁" },
				{ PATIENT, intent(CreateCommentActivity.class, questionExtra()), "创建评价", "接单医生：郑医生" },
				{ PATIENT, intent(TipMessageActivity.class), "提醒消息", "郑医生已接单" },
				{ PATIENT, intent(MyFollowingActivity.class), "问题（0）", "医生（0）", "患者（0）" },
				{ PATIENT, intent(QuestionCategoryActivity.class), "问题分类", "面部问题", "痤疮" },
				{ PATIENT, intent(KepuXiangguanzixunActivitiy.class), "以下是有关 \" 湿疹\"的咨询项目",
						"背上长了很多红色小丘疹，有点痒。" }, };
		for (Object[] screen : screens) {
			session((Long) screen[0]);
			Activity shown = open((Intent) screen[1]);
			for (int i = 2; i < screen.length; i++) {
				String text = (String) screen[i];
				try {
					waitFor(() -> texts(shown.getWindow().getDecorView(), new ArrayList<String>()).contains(text));
				} catch (AssertionError e) {
					throw new AssertionError(shown.getClass().getSimpleName() + " shows "
							+ texts(shown.getWindow().getDecorView(), new ArrayList<String>()) + ", not " + text, e);
				}
			}
			assertTrue(shown.getClass().getSimpleName(), !shown.isFinishing());
		}

		// the doctor's patients: ten rows with nothing in them yet, as the fragment makes them
		ListView patients = ((PullToRefreshListView) open(intent(DoctorListActivity.class)).findViewById(R.id.list))
				.getListView();
		assertEquals(10, patients.getCount() - patients.getFooterViewsCount());
	}

	/** Starts the intent's activity as Android would, through its whole start. */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<?> screen = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
	}

	private static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static Intent intent(Class<?> screen, cn.o.app.io.Extra extra) {
		Intent intent = intent(screen);
		assertTrue(extra.putTo(intent));
		return intent;
	}

	/** Signs the seeded user in as LoginActivity keeps a session: user, token and uid. */
	private static void session(long uid) {
		UserGetTask.UserGetRequest get = new UserGetTask.UserGetRequest();
		get.uids = new ArrayList<Long>();
		get.uids.add(uid);
		GlobalSettings.sUser = run(new UserGetTask(), get).Res.get(0);
		GlobalSettings.sToken = GlobalSettings.sUser.Token;
		GlobalSettings.sUid = uid;
	}

	/** The rewarded question 1711 of the patient, taken by the doctor, as Question.Get answers it. */
	private static QuestionAnswer questionAnswer() {
		QuestionGetTask.QuestionGetRequest get = new QuestionGetTask.QuestionGetRequest();
		get.qids = new ArrayList<Long>();
		get.qids.add(QUESTION);
		get.token = GlobalSettings.sToken;
		return run(new QuestionGetTask(), get).Res.get(0);
	}

	private static QuestionAnswerExtra questionExtra() {
		QuestionAnswerExtra extra = new QuestionAnswerExtra();
		extra.setQuestionAnswer(questionAnswer());
		return extra;
	}

	private static UserExtra hospitalOf(User doctor) {
		UserExtra extra = new UserExtra();
		extra.setUser(doctor);
		return extra;
	}

	/** Every text the view shows, with the rows its lists' adapters make. */
	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				texts(adapter.getView(i, null, (ViewGroup) view), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
