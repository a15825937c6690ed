/*
 * Drives the patient app's share paths under Robolectric, checking the requests against the
 * Server's records and HTTP calls. A doctor's page and a goods page each hand a WeChat request to
 * WXAPIFactory.SENT, and the test checks its scene, title, description, link and thumbnail. A
 * second test cancels the QQ and WeChat shares offered by the question-quota dialog and shows that
 * the limit stays. The @Before method resets the static captures every test reads and then signs
 * in, so each test starts with an empty SENT list and no recorded QQ share. Helpers find seeded
 * records by a field, make GET calls that must answer ResultCode 200, and compare thumbnail
 * colours.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.o.app.json.JsonUtil;
import com.mellatro.patient.wxapi.WXEntryActivity;
import com.mivatec.skin.DoctorDetailActivity;
import com.mivatec.skin.GoodsDetailActivity;
import com.mivatec.skin.extra.GoodsExtra;
import com.mivatec.skin.net.SysUploadPicTask;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.util.GlobalSettings;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.Server;

/** Sharing a doctor's page and a goods item to WeChat, and a cancelled share of the quota dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends BackendTest {

	/** The seeded doctor 1330 林医生 (市第一医院, 主治医师, 湿疹) and his session. */
	private static final String DOCTOR_TOKEN = "chat-doctor-1330";

	@Before
	public void signedIn() throws Exception {
		// These fields are static and outlive a test, so they are reset before sign-in; without
		// clearing SENT, the index-based reads SENT.get(0) and get(1) below could pick up requests
		// from an earlier test.
		GlobalSettings.isNavigate = false;
		WXAPIFactory.SENT.clear();
		Tencent.lastShare = null;
		signIn("13900000018", "secret123");
	}

	/**
	 * The doctor's photo is uploaded and set through the API first, so the share has a picture to
	 * use as its thumbnail. The doctor share goes through the share sheet's friend button and must
	 * use WeChat's timeline scene; the goods share is sent to a chat session. SENT keeps them in
	 * order: index 0 is the doctor share and index 1 the goods share.
	 */
	@Test
	public void doctorAndGoodsSharesCarryTheirTitleLinkAndThumbnail() throws Exception {
		// the doctor has put up his photo, as the doctor app uploads it
		SysUploadPicTask.SysUploadPicRequest upload = new SysUploadPicTask.SysUploadPicRequest();
		// The upload authenticates with the doctor's token, not with the patient session opened by
		// @Before.
		upload.token = DOCTOR_TOKEN;
		upload.pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// The upload task needs a real file, so the stub picture is copied into the app's cache
		// directory.
		Files.write(upload.pic.toPath(), Files.readAllBytes(Paths.get("stubs/server/data/pic.png")));
		// Res of the upload response is the stored picture's reference, which User.Set then
		// attaches to the doctor as Pic.
		String photo = run(new SysUploadPicTask(), upload).Res;
		get("http://www.skin-service.example/mf_test/handler.aspx?api=User.Set&token=" + DOCTOR_TOKEN + "&Pic=" + photo);

		// The whole seeded User record with Uid 1330 is passed as JSON under the extra key the
		// activity reads.
		DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent().putExtra("identity_key", record("User", "Uid", 1330).toString())).setup().get();
		assertTrue(doctor.findViewById(R.id.text_right).performClick());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.findViewById(R.id.share_friend).performClick());
		// Tapping a share option must close the sheet.
		assertFalse(sheet.isShowing());
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
		assertEquals("林医生(主治医师)", sent.message.title);
		assertEquals("市第一医院,擅长：湿疹", sent.message.description);
		assertEquals("http://share.example/WeChat/MenuData/doctorHome/doctorid/1330",
				((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		assertThumb(0xdde6f0, sent);

		// the goods' first picture
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		GoodsExtra extra = new GoodsExtra();
		// The goods record goes through the app's JSON utility into a GoodItem, so the extra
		// carries the same type a list tap would; putTo must report success, or the activity would
		// open without goods.
		extra.setUser(JsonUtil.convert(record("Goods", "MGID", 2).toString(), GoodItem.class));
		assertTrue(extra.putTo(open));
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, open).setup().get();
		assertTrue(goods.findViewById(R.id.top_share_weixin).performClick());
		// This share is sent asynchronously, so the test waits for the second request instead of
		// reading SENT at once.
		waitFor(() -> WXAPIFactory.SENT.size() == 2);
		sent = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertEquals("屏障修护，长效保湿", sent.message.title);
		assertEquals("雅漾修护保湿霜：屏障修护，长效保湿。", sent.message.description);
		assertEquals("http://www.shop.example/mf_test/weixin_h5/productDetails.aspx?mgid=2",
				((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		assertThumb(0xf2dcc8, sent);
	}

	/**
	 * The free question is used up first. The QQ share is then cancelled through the Tencent stub,
	 * and the WeChat share is answered with a cancel code. The quota dialog must come back, no
	 * question form may start, and no Share record may be stored. A later success answer still
	 * stores one share, so the requested share stays pending across the cancel.
	 */
	@Test
	public void cancelledSharesDoNotLiftTheQuota() throws Exception {
		// today's free question is used
		get("http://www.api-service.example/mf_test/handler.aspx?api=Question.Set&Status=1&Content=q&token="
				+ GlobalSettings.sToken);
		DoctorDetailActivity doctor = Robolectric.buildActivity(DoctorDetailActivity.class,
				new Intent().putExtra("identity_key", record("User", "Uid", 1330).toString())).setup().get();
		Dialog limit = limitDialog(doctor);

		limit.findViewById(R.id.qq_btn).performClick();
		// Tencent.lastShare holds the bundle of the last QQ share; its targetUrl must be the app's
		// store page.
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.mellatro.patient", Tencent.lastShare.getString("targetUrl"));
		assertTrue(Tencent.cancelShare());
		limit.findViewById(R.id.weixin_btn).performClick();
		BaseResp cancelled = new BaseResp();
		// The test treats error code -2 as a cancelled WeChat response; WXAPIFactory.answer wraps
		// the response in the intent that WXEntryActivity reads.
		cancelled.errCode = -2;
		WXEntryActivity back = Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(cancelled)).setup().get();
		assertTrue(back.isFinishing());
		// still limited: the dialog again, no question form
		limitDialog(doctor);
		assertEquals(null, shadowOf(doctor).getNextStartedActivity());
		// The Share entity is still empty, so neither cancel stored a share.
		assertEquals(0, Server.records("Share").length());

		// the share was still asked for: WeChat's later success counts it
		Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(new BaseResp())).setup();
		waitFor(() -> Server.records("Share").length() == 1);
	}

	/** Taps "ask" on the doctor's page and waits for the quota dialog. */
	private static Dialog limitDialog(DoctorDetailActivity doctor) {
		// Resetting first means getLatestDialog can only return a dialog shown by this tap, so the
		// second call cannot return the dialog found earlier.
		ShadowDialog.reset();
		assertTrue(doctor.findViewById(R.id.to_create_question).performClick());
		// The dialog counts only once it has the QQ button, which sets it apart from any other
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qq_btn) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The share's thumbnail is the 100x100 picture of that colour. */
	private static void assertThumb(int rgb, SendMessageToWX.Req sent) {
		Bitmap thumb = BitmapFactory.decodeByteArray(sent.message.thumbData, 0, sent.message.thumbData.length);
		assertEquals(100, thumb.getWidth());
		int pixel = thumb.getPixel(50, 50);
		// Shifts 0, 8 and 16 pick the blue, green and red bytes, and each must be within 7 of the
		// expected byte; the alpha byte is never compared. Example for 0xdde6f0: a red byte of
		// 0xd9 passes (difference 4), while 0xd5 fails (difference 8).
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) < 8);
		}
	}

	/**
	 * Scans the server's records of an entity and returns the first whose numeric field equals
	 * value. optLong gives 0 for a missing field, so a search for 0 would also match records
	 * without that field. If nothing matches, the test fails instead of getting null.
	 */
	private static JSONObject record(String entity, String field, long value) throws Exception {
		JSONArray records = Server.records(entity);
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).optLong(field) == value) {
				return records.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + entity + " " + value);
	}

	private static void get(String url) throws Exception {
		// Reads the whole reply and only checks that it contains a ResultCode of 200, so any other
		// code or a failed connection fails the test; try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"ResultCode\":200"));
		}
	}
}
