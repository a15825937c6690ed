/*
 * Gathers the client's shared constants as static fields. These are relative request paths in the
 * nested URL class, integer codes for user and verification types, activity request codes, JSON
 * field names, intent extra keys, broadcast action strings, and keys for Weibo and QQ. The class
 * extends the common Constant class, so callers reach both sets through this one name, and a field
 * here hides any base field with the same name. Every value is a final constant except IMG_TH and
 * IMG_SRC, which can be changed at runtime.
 */
package com.mivatec.skin.constant;

/**
 * 保存客户端的常亮和 URL
 * 
 */
public class Constant extends com.soltazo.common.constant.Constant {

	/**
	 * Paths here carry no scheme or host. The config data files all sit under
	 * configservice_test/mf/data, and the request paths go to one handler.
	 */
	public final class URL {
		/** 测试所有JSON请求 **/
		public static final String REQUEST_TEST = "mf_test/handler.aspx";
		
		public static final String REQUEST_PROFESSIONAL_JSON = "configservice_test/mf/data/Professional.txt";
		public static final String REQUEST_AREA_JSON = "configservice_test/mf/data/Area.txt";
		public static final String REQUEST_SOFTWARE_UPDATE = "configservice_test/mf/data/AndroidUpdate.txt";
		public static final String REQUEST_SOFTWARE_UPDATE_TEST = "configservice_test/mf/data/Update.txt";
		
		/**
		 * Same value as REQUEST_TEST, so both names reach the same handler path.
		 */
		public static final String REQUEST = "mf_test/handler.aspx";
		
		public static final String REQUEST_SYMPTOM_JSON = "configservice_test/mf/data/Symptom.txt";
		public static final String REQUEST_PART_JSON = "configservice_test/mf/data/Part.txt";
		public static final String REQUEST_SYMPTOM_PATIENT_JSON = "configservice_test/mf/data/Symptom_Patient.txt";
		public static final String REQUEST_BANK_JSON = "configservice_test/mf/data/Bank.txt";
		public static final String REQUEST_DRUGALLERGEN_JSON = "configservice_test/mf/data/DrugAllergen.txt";
		public static final String REQUEST_MEDICALHISTORY_JSON = "configservice_test/mf/data/MedicalHistory.txt";
		public static final String REQUEST_BONUSRATE_JSON = "configservice_test/mf/data/BonusRate.txt";
		public static final String REQUEST_HOSPITAL_JSON = "configservice_test/mf/data/Hospital.txt";
		public static final String REQUEST_JOBS_JSON = "configservice_test/mf/data/Jobs.txt";
		public static final String REQUEST_NATION_JSON = "configservice_test/mf/data/Nation.txt";
		public static final String REQUEST_ALLERGEN_JSON = "configservice_test/mf/data/Allergen.txt";
		public static final String REQUEST_MEDICINAL_JSON = "configservice_test/mf/data/Medicinal.txt";
		public static final String REQUEST_DISEASE_JSON = "configservice_test/mf/data/Disease.txt";
		
	}
	
	/**
	 * GUANZHU and JIEDA are 1 and 2, the same numbers as the user-type codes below, so values from
	 * different groups cannot be told apart by number alone.
	 */
	public static final int  GUANZHU = 1;
	public static final int JIEDA = 2;
	public static final int TYPE_PATIENT=1;//患者
	public static final int TYPE_DOCTOR=2;//医生
	/**
	 * These codes reuse 1 and 2 from the user types: TYPE_FORGET_PASSWORD equals TYPE_DOCTOR and
	 * TYPE_UPDATE_PASSWORD equals TYPE_PATIENT. Compare them only within their own group.
	 */
	public static final int TYPE_FORGET_PASSWORD=2;//忘记密码
	public static final int  TYPE_RESET_PAY_PASSWORD=3;//重置支付密码
	 public static final int TYPE_UPDATE_MOBILE=4;//更递手机号码
	 public static final int TYPE_UPDATE_PASSWORD=1;//重置密码
	public static final String mFollowDoctor = "follow_doctor";

	public static final String MAIN_SESSION_POINT = "main_session_point";

	/** Activity 请求码 **/
	public static final int ACTIVITY_CHOOSE_BUWEI = 0x103;
	/**
	 * Request codes 0x103 to 0x106 (259 to 262) are distinct so a result handler can tell which
	 * screen returned. A new code must not reuse one of them.
	 */
	public static final int ACTIVITY_CHOOSE_ZHENGZHUANG = 0x104;
	public static final int ACTIVITY_CREATE_BINGLI_SUCCESSFULLY = 0x105;
	public static final int ACTIVITY_CHOOSE_TEMPLATE = 0x106;

	/**
	 * A two-character separator string. Text that itself contains @@ is cut at that point when
	 * split on it.
	 */
	public static final String SPLIT = "@@";

	/** 每页最大条数 **/
	public static final int pageSize = 10;

	/** 用户身份 **/
	public static final String USER_TYPE = "user_type";
	/**
	 * JSON field names are matched case-sensitively. Token and ResultCode start with capitals,
	 * while the PARAM_TOKEN value below is lowercase token, so the two cannot be swapped.
	 */
	public static final String JSON_PARAM_TOKEN = "Token";
	public static final String JSON_PARAM_RESCODE = "ResultCode";
	
	public static final String JSON_PARAM_RESULTMESSAGE = "ResultMessage";
	/** API **/
	public static final String PARAM_API = "api";
	/** userType **/
	public static final String PARAM_USERTYPE = "User_Type";
	/** user **/
	public static final String PARAM_UID = "Uid";
	/** 问题 id **/
	public static final String PARAM_QID = "qid";
	/** token */
	public static final String PARAM_TOKEN = "token";

	/**
	 * Not final, so an assignment at runtime changes the suffix for all later readers. UserAdapter
	 * appends IMG_TH to picture names that have no dot, turning abc into abc_th.jpg.
	 */
	public static  String IMG_TH = "_th.jpg";
	public static  String IMG_SRC = "_src.jpg";

	/** 发送文字 **/
	public static final int TYPE_CHAT_TEXT = 1;
	/** 发送图片 **/
	public static final int TYPE_CHAT_PIC = 2;
	/** 发送音频 **/
	public static final int TYPE_CHAT_VOICE = 3;
	/** 返回键广播的关闭页面action **/
	public static final String RECIVER_CLOSE = "com.mivatec.skin.activity.close.receiver";
	/**查看更多，关闭问题详情的action**/
	public static final String RECIVER_QUESTION="com.mivatec.skin.question.receiver";
	/**更新问题详情的action**/
	public static final String RECIVER_UPDATE_QUESTION="com.mivatec.skin.question.update.receiver";
	/** 更新聊天并跳转到下一条的action **/
	public static final String RECIVER_CHATING = "com.mivatec.skin.chating.receiver";

	/**
	 * Broadcast actions are matched by exact text, so senders and receivers should both use these
	 * constants rather than retyped strings. Each value must stay unique among the actions.
	 */
	public static final String RECIVER_COMMENT = "com.mivatec.skin.commnet.receiver";

	/** 聊天页面服务重新获取数据的action **/
	public static final String RECIVER_CHAT_LIST = "com.mivatec.skin.chat_list.receiver";

	/** 聊天页面查看完成后刷新消息的action **/
	public static final String RECIVER_CHAT_FINISH_REFRESH = "com.mivatec.skin.chat_finish_fresh.receiver";

	/** 我的页面条目未读气泡action **/
	public static final String RECIVER_MYIFNO_ITEM_NOREAD = "com.mivatec.skin.myinfo_item.receiver";
	/** 首页底部按钮未读气泡action **/
	public static final String RECIVER_MYIFNO_TAB_NOREAD = "com.mivatec.skin.myinfo.receiver";

	public static final String RECIVER_SESSION_TAB_NOREAD = "com.mivatec.skin.session_tab.receiver";

	public static final String RECIVER_LOGIN = "com.mivatec.skin.login.receiver";

	public static final String RECIVER_SESSION_ITEM_NOREAD_COUNT  = "com.mivatec.skin.session_noread.receiver";
    /**
	 * 用于接收新创建病历回调的广播。
	 */
	public static final String RECEIVER_CREATE_TEMPLATE ="com.mivatec.skin.create_template_receiver";
	/**
	 * 账户充值的广播。
	 */
	public static final String RECEIVER_ACCOUNT_CHONGZHI ="com.mivatec.skin.account_chongzhi.receiver";
	/**
	 * 微博 App Key
	 */
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	
	/**
	 * 微博 App Key（患者端）
	 */
	public static final String WEIBO_APP_KEY_PATIENT = "YOUR_WEIBO_APP_KEY_PATIENT";
	
	/**
	 * REDIRECT_URL and SCOPE go with the Weibo keys above. SCOPE is one comma-separated list built
	 * from joined pieces, so every piece but the last must end with a comma and none may add
	 * spaces.
	 */
	public static final String REDIRECT_URL = "http://www.redirect-host.example/";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/** 聊天录音播放url头 **/
	public static final String REQUEST_VOICE_URL = "http://www.media-host.example/mffile/session/";
	/**
	 * 1x 是bundle中传递Key.
	 */
	public static final String IDENTITY_KEY_1 = "identity_key_1";
	/**
	 * 2x 是bundle中传递Key.
	 */
	public static final String IDENTITY_KEY_2 = "identity_key_2";
	/**
	 * Bundle keys whose values are the lowercase form of the field name. A reader must use the
	 * same constant as the sender, or the lookup finds nothing.
	 */
	public static final String IDENTITY_KEY_BINGLI = "identity_key_bingli";
	public static final String IDENTITY_KEY_BINGLI_EDIT = "identity_key_bingli_edit";
	public static final String IDENTITY_KEY_LOGIN_USERNAME = "identity_key_login_username";
	public static final String IDENTITY_KEY_LOGIN_PASSWORD = "identity_key_login_password";
	public static final String IDENTITY_KEY_LOGIN_USER_TYPE = "identity_key_login_user_type";
	public static final String IDENTITY_KEY_LOGIN_TYPE = "identity_key_login_type";
	public static final String IDENTITY_KEY_CONTENT_TIP = "identity_key_content_tip";
	public static final String IDENTITY_KEY_TITLE = "identity_key_title";
	public static final String IDENTITY_KEY_SMS = "identity_key_sms";
	public static final String IDENTITY_KEY_PROVINCE_CITY_COUNTRY = "identity_key_province_city_country";
	public static final String IDENTITY_KEY_ID = "identity_key_id";
	public static final String IDENTITY_KEY_ITEM_SIZE = "identity_key_item_size";
	public static final String IDENTITY_KEY_USER_TYPE = "identity_key_user_type";
	public static final String IDENTITY_KEY_DOCTOR_INFO = "identity_key_doctor_info";
	public static final String IDENTITY_KEY_COST_MUST_OVER_ZERO = "identity_key_cost_must_over_zero";
	public static final String IDENTITY_KEY_NAV_TITLE = "identity_key_nav_title";
	public static final String IDENTITY_KEY_CREATE_COST_2_DOCTOR = "identity_key_create_cost_2_doctor";
	public static final String IDENTITY_KEY_QUESTION_EDIT="identity_key_question_edit";
	public static final String IDENTITY_KEY_QUESTION_ID="identity_key_question_id";
	public static final String IDENTITY_KEY_PARAM_KEY="identity_key_param_key";
	public static final String IDENTITY_KEY_LEVEL_2="identity_key_level_2";
	/**
	 * Res is one more JSON field name, kept apart from the JSON_PARAM group above.
	 */
	public static final String JSON_PARAM_RES="Res";
	/**
	 * A separate QQ ID for the patient side, just as WEIBO_APP_KEY has a patient counterpart.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_ID_PATIENT = "YOUR_QQ_APP_ID_PATIENT";
}
