/*
 * Holds the app's process-wide session state in public static fields and keeps longer-lived
 * settings in one private SharedPreferences file named by Constant.SHAREPREFERENCE. The screens
 * read and write the static fields directly, and those fields last only until the process ends.
 * Every get/set pair here goes through getSp, so stored values survive restarts. Each setter
 * commits before returning, and complex values are kept as JSON or as Base64 text. It also holds
 * small helpers: list serialization, the screen to open after login, sex labels and copying the
 * bundled hospital data to a file.
 */
package com.mivatec.skin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import cn.o.app.json.JsonUtil;

import com.mellatro.patient.NavigateActivity;
import com.mivatec.skin.net.CheckIsYizhenTask;
import com.mivatec.skin.net.CostPayTask;
import com.mivatec.skin.net.CostRechargeTask;
import com.mivatec.skin.net.RecAreaGetTask;
import com.mivatec.skin.net.SymptomPatientTask;
import com.mivatec.skin.net.SysGetVerTask;
import com.mivatec.skin.net.entity.Conpon;
import com.mivatec.skin.net.entity.GoodItem;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.vo.UserAddress;
import com.soltazo.common.constant.Constant;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局设置：会话状态、常量，以及保存在 SharedPreferences 中的设置
 */
public class GlobalSettings {

	public static final String APP_NAME = "mellatro_patient";

	// 第三方平台的应用 id（占位值）
	public static final String WEIXIN_APP_ID_PATIENT = "wx_app_id_placeholder";
	public static final String WEIXIN_APP_SECRET_PATIENT = "wx_app_secret_placeholder";
	public static final String QQ_APP_ID_PATIENT = "qq_app_id_placeholder";
	public static final String WEIBO_APP_KEY_PATIENT = "weibo_app_key_placeholder";

	// 支付宝（占位值）
	public static final String ALI_PAY_PARTNER = "alipay_partner_placeholder";
	public static final String ALI_PAY_SELLER = "alipay_seller_placeholder";
	public static final String ALI_PAY_PRIVATE_KEY = "alipay_private_key_placeholder";

	// 好药师下单入口与签名密钥（占位值）
	public static final String orderInterface = "order_interface_placeholder";
	public static final String secretKey = "secret_key_placeholder";

	/** 图片地址是否已是完整网址 */
	public static String HTTP = "http";
	/** 会话界面的默认位置 */
	public static final int HUIHUA_WEIZHI = 0;
	/** 聊天记录每次加载的条数 */
	public static int addCount = 20;
	/** 医院数据所在目录 */
	public static String hospital = Environment.getExternalStorageDirectory().getPath() + "/mellatro/hospital/";

	// 会话
	public static String sToken;
	/**
	 * The session fields start at null, 0 or false in each new process, are not guarded by any
	 * lock and do not read the stored values, so sUid and getUserUid can differ until code copies
	 * one into the other.
	 */
	public static long sUid;
	public static User sUser;
	public static User sBingLi;
	/**
	 * A boxed Double that is null until set, so unboxing it earlier throws NullPointerException.
	 */
	public static Double sYue;
	public static String mPwd;
	public static int login_type;
	public static boolean isFirstLogin;
	public static boolean mIsLoginActivity;
	public static boolean sApp4Doctor;
	public static boolean isDoctor;
	public static boolean appStart;
	public static boolean isNavigate;

	// 网络与定位
	public static boolean mHasNetwork = true;
	public static boolean mShowNet = true;
	public static String mCity;
	public static String mProvince;
	public static RecAreaGetTask.AllDoc mDoc;

	// 义诊
	public static boolean isYizhen;
	public static boolean isYizhenCoast;
	/**
	 * Starts as "" rather than null, unlike the ids beside it.
	 */
	public static String yizhenActivityId = "";
	public static String yizhenCostId;
	public static String yizhenActionId;
	public static CheckIsYizhenTask.YizhenData curretnYizhen;

	// 商城
	public static UserAddress currentAddress;
	/**
	 * Starts as an empty list, not null, until a caller assigns another.
	 */
	public static ArrayList<UserAddress> userAddressData = new ArrayList<UserAddress>();
	public static Conpon selectedYouhuiquan;
	public static String touchTel;
	public static String touchEmal;

	// 费用
	public static CostPayTask.CostPayResponse mCostPay = new CostPayTask.CostPayResponse();
	/**
	 * Unlike mCostPay above, this list starts null.
	 */
	public static ArrayList<CostRechargeTask.CostRechargeItem> mCostRecharge;

	// 医院与症状
	public static Hospital mHospital;
	/**
	 * Starts empty rather than null.
	 */
	public static ArrayList<Hospital.HospitalItem> mHospitalItems = new ArrayList<Hospital.HospitalItem>();
	public static SymptomPatientTask.SymptomPatientResponse Symptoms;
	public static SymptomPatientTask.SymptomItemInfo symptomItemInfo;

	/**
	 * These strings are the keys in the preferences file; renaming one leaves values saved under
	 * the old name unreachable.
	 */
	private static final String LOGIN_TYPE = "login_type";
	private static final String LOGIN_USER_NAME = "login_user_name";
	private static final String LOGIN_USER_PWD = "login_user_pwd";
	private static final String LOGIN_THIRD_TYPE = "login_third_type";
	private static final String LOGIN_THIRD_ID = "login_third_id";
	private static final String USER = "user";
	private static final String USER_STOKEN = "user_stoken";
	private static final String USER_UID = "user_uid";
	private static final String CLIENT_ID = "client_id";
	private static final String MESSAGE_DATA = "message_data";
	private static final String HOME_PAGE_DATA = "home_page_data";
	private static final String DISEASE_DATA = "disease_data";
	private static final String DISEASE_TYPE = "disease_type";
	private static final String SHOP_BIAOQIAN_DATA = "shop_biaoqian_data";
	private static final String SYS_VER_LIST = "sys_ver_list";
	private static final String SHOPPING_CART_GOOD = "shopping_cart_good";
	private static final String FOLLOW_GOOD = "follow_good";
	private static final String IMAGE_PATH = "image_path";
	private static final String SELECT_IMAGE_PATH = "select_image_path";
	private static final String IMAGE_COUNT_LIMIT = "image_count_limit";

	/**
	 * All stored values share this one private file, so each key must be unique across this class
	 * and its callers.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(Constant.SHAREPREFERENCE, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return getSp(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		// commit writes before returning, on the calling thread, and its success result is
		// dropped; a null value removes the key.
		getSp(context).edit().putString(key, value).commit();
	}

	// 登录方式：0 未登录，1 手机号密码，2 第三方
	public static int getLoginType(Context context) {
		return getSp(context).getInt(LOGIN_TYPE, 0);
	}

	public static void setLoginType(Context context, int type) {
		getSp(context).edit().putInt(LOGIN_TYPE, type).commit();
	}

	/**
	 * The stored login fields default to "", while the user, token and client id default to null,
	 * so check each for its own empty value.
	 */
	public static String getLoginUserName(Context context) {
		return getString(context, LOGIN_USER_NAME, "");
	}

	public static void setLoginUserName(Context context, String name) {
		putString(context, LOGIN_USER_NAME, name);
	}

	public static String getLoginUserPwd(Context context) {
		return getString(context, LOGIN_USER_PWD, "");
	}

	public static void setLoginUserPwd(Context context, String pwd) {
		putString(context, LOGIN_USER_PWD, pwd);
	}

	public static String getLoginThirdType(Context context) {
		return getString(context, LOGIN_THIRD_TYPE, "");
	}

	public static void setLoginThirdType(Context context, String type) {
		putString(context, LOGIN_THIRD_TYPE, type);
	}

	public static String getLoginThirdId(Context context) {
		return getString(context, LOGIN_THIRD_ID, "");
	}

	public static void setLoginThirdId(Context context, String id) {
		putString(context, LOGIN_THIRD_ID, id);
	}

	/** 用户信息（JSON） */
	public static String getUser(Context context) {
		// Returns null, not "", when no user has been saved.
		return getString(context, USER, null);
	}

	public static void setUser(Context context, String user) {
		putString(context, USER, user);
	}

	public static String getUserStoken(Context context) {
		return getString(context, USER_STOKEN, null);
	}

	public static void setUserStoken(Context context, String token) {
		putString(context, USER_STOKEN, token);
	}

	/**
	 * 0 means no uid was saved.
	 */
	public static long getUserUid(Context context) {
		return getSp(context).getLong(USER_UID, 0);
	}

	public static void setUserUid(Context context, long uid) {
		getSp(context).edit().putLong(USER_UID, uid).commit();
	}

	/** 个推 ClientID */
	public static String getClientId(Context context) {
		return getString(context, CLIENT_ID, null);
	}

	public static void setClientId(Context context, String clientId) {
		putString(context, CLIENT_ID, clientId);
	}

	/** 是否已看过引导页 */
	public static boolean getShareGuide(Context context) {
		return getSp(context).getBoolean(Constant.SHARE_GUIDE, false);
	}

	/** 引导页已看过 */
	public static void setShareGuide(Context context, boolean shown) {
		getSp(context).edit().putBoolean(Constant.SHARE_GUIDE, shown).commit();
	}

	/** 尚未处理的推送消息（JSON 数组） */
	public static String getShareMessage(Context context) {
		return getString(context, MESSAGE_DATA, null);
	}

	public static void setMessageData(Context context, String data) {
		putString(context, MESSAGE_DATA, data);
	}

	public static String getHomePageData(Context context) {
		return getString(context, HOME_PAGE_DATA, "");
	}

	public static void setHomePageData(Context context, String data) {
		putString(context, HOME_PAGE_DATA, data);
	}

	public static String getDiseaseData(Context context) {
		return getString(context, DISEASE_DATA, "");
	}

	public static void setDiseaseData(Context context, String data) {
		putString(context, DISEASE_DATA, data);
	}

	public static String getDiseaseType(Context context) {
		return getString(context, DISEASE_TYPE, "");
	}

	public static void setDiseaseType(Context context, String data) {
		putString(context, DISEASE_TYPE, data);
	}

	public static String getShopBiaoqianData(Context context) {
		return getString(context, SHOP_BIAOQIAN_DATA, "");
	}

	/** 配置文件版本列表，未保存时为 null */
	public static SysGetVerTask.SysVerList getSysVerList(Context context) {
		try {
			// A missing value and any parse failure both end as null, so callers cannot tell them
			// apart.
			return JsonUtil.convert(getString(context, SYS_VER_LIST, null), SysGetVerTask.SysVerList.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setSysVerList(Context context, SysGetVerTask.SysVerList list) {
		try {
			// A failed conversion is only logged, and the list saved before stays in place.
			putString(context, SYS_VER_LIST, JsonUtil.convert(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 购物车中的商品 */
	public static ArrayList<GoodItem> getShoppingCartGood(Context context) {
		return getGoods(context, SHOPPING_CART_GOOD);
	}

	public static void setShoppingCartGood(Context context, ArrayList<GoodItem> goods) {
		setGoods(context, SHOPPING_CART_GOOD, goods);
	}

	/** 收藏的商品 */
	public static ArrayList<GoodItem> getFollowGood(Context context) {
		return getGoods(context, FOLLOW_GOOD);
	}

	public static void setFollowGood(Context context, ArrayList<GoodItem> goods) {
		setGoods(context, FOLLOW_GOOD, goods);
	}

	/**
	 * Never returns null: a missing key gives an empty list, and a parse error stops the loop but
	 * keeps the items already read, so a bad third element returns the first two.
	 */
	private static ArrayList<GoodItem> getGoods(Context context, String key) {
		ArrayList<GoodItem> goods = new ArrayList<GoodItem>();
		String json = getString(context, key, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					goods.add(JsonUtil.convertFromObject(array.getJSONObject(i), GoodItem.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return goods;
	}

	private static void setGoods(Context context, String key, ArrayList<GoodItem> goods) {
		try {
			// A null list stores null, which removes the key, so the next read gives an empty
			// list.
			putString(context, key, goods == null ? null : JsonUtil.convert(goods));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 选择图片：已选图片的路径以逗号分隔
	public static String getImagePath(Context context) {
		return getString(context, IMAGE_PATH, "");
	}

	public static void setImagePath(Context context, String path) {
		putString(context, IMAGE_PATH, path);
	}

	public static void setSelectImagePath(Context context, String path) {
		putString(context, SELECT_IMAGE_PATH, path);
	}

	public static void setImageCountLimit(Context context, int limit) {
		getSp(context).edit().putInt(IMAGE_COUNT_LIMIT, limit).commit();
	}

	/** 收货地址缓存，key 由调用者给出 */
	public static String getUserAddress(Context context, String key) {
		// key comes from the caller and shares the file with the fixed keys above, so it must not
		// equal any of them.
		return getString(context, key, null);
	}

	public static void setUserAddress(Context context, String data, String key) {
		putString(context, key, data);
	}

	/** 订单缓存，key 由调用者给出 */
	public static String getUserOrderAllData(Context context, String key) {
		return getString(context, key, null);
	}

	public static void setUserOrderAllData(Context context, String data, String key) {
		putString(context, key, data);
	}

	/** 把列表序列化成字符串 */
	public static String SceneList2String(List<?> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Uses Java serialization, so the list and every element must be Serializable or
		// writeObject throws NotSerializableException.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(list);
		out.close();
		// Base64.DEFAULT may insert line breaks; String2SceneList decodes with the same flag, so
		// use the two as a pair.
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	/** 把字符串还原成列表 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> String2SceneList(String data) throws IOException, ClassNotFoundException {
		// Only text made by SceneList2String is expected; other text makes the decode or
		// readObject throw.
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
		try {
			// The cast checks only that the object is an ArrayList; element types go unchecked, so
			// a wrong T shows up as ClassCastException where the elements are used.
			return (ArrayList<T>) in.readObject();
		} finally {
			// finally closes the stream even when readObject throws.
			in.close();
		}
	}

	/** 登录或完善资料后进入的界面 */
	public static Class<?> getActivity4Navigate(Activity activity) {
		// The activity argument is not consulted; every caller gets NavigateActivity.
		return NavigateActivity.class;
	}

	public static String getSex(int sex) {
		// 0 gives "男" and 1 gives "女"; any other code gives "", so the label stays blank.
		if (sex == 0) {
			return "男";
		} else if (sex == 1) {
			return "女";
		}
		return "";
	}

	/** 把应用自带的 Hospital.txt 复制到 file */
	public static void copyDataToSD(File file, Context context) {
		try {
			// The parent dirs are created first so that FileOutputStream can create the file; an
			// existing file is overwritten.
			file.getParentFile().mkdirs();
			InputStream in = context.getAssets().open("Hospital.txt");
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies 8192 bytes at a time; read returns -1 at the end, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
