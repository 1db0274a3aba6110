/*
 * Groups app-wide values in static fields: identifiers, intent extra keys, request codes, password
 * length limits, card, order and upload type codes, and share settings. Most are final. Two
 * request codes, the KSN and password lengths, DEBUG and the two display flags are plain statics
 * that any code can reassign at runtime. The directory paths and the system version are computed
 * once, when the class is first loaded.
 */
package com.pellarix.ysbei.globle;

import android.os.Build;

import com.pellarix.ysbei.utils.FileUtils;

import java.io.File;

public class Constant {
	public static final String APP_ID = "01";
	public static final boolean IS_HTTP = true;
	public static final String MD5_KEY_VALUE = "0123456789ABCDEF";
	public static final String URL_ONLINE = "";
	// 请求结果信息
	public static final String SHOW_MSG = "SHOW_MSG";
	// 显示标题
	public static final String SHOW_TITLE = "SHOW_TITLE";
	public static final String SYS_TYPE = "2"; // 2 = android
	// 登录用户信息
	public static final String USER_INFO = "user_info";
	//用户码
	public static final String USER_ORGNO = "01";
	public static final String BACKGROUND_KEY = "#123456789*#x";
	// 系统版本号
	public static final String SYS_VERSIN = Build.VERSION.RELEASE;
	//apk包名
	public static final String APK_FILE_NAME="ysbapp-release";
	// app name
	public static final String APP_NAME = "CardCamera";
	//debug开关
	public static boolean DEBUG = true;
		
	/**
	 * DIR_ROOT is root, separator, APP_NAME, separator, giving root/CardCamera/. DIR_CAMERA is
	 * only root plus a separator.
	 */
	public final static String BASE_DIR = APP_NAME + File.separator;
	/**
	 * FileUtils.getRootPath() runs during class initialisation, and whatever it returns then stays
	 * fixed for the process.
	 */
	public final static String DIR_ROOT = FileUtils.getRootPath()
			+ File.separator + BASE_DIR;
	public final static String DIR_CAMERA = FileUtils.getRootPath()
			+ File.separator;
	// 扫描界面
	public static final int REQUSET_CODE = 100;
	// 结算卡页面
	public static final int SETT_REQUSET_CODE = 200;
	// 获取金额界面
	public static final int REQUESTCODE_GETAMOUNT = 201;
	// 获取刷卡界面
	public static int REQUESTCODE_GETPAYCARD = 10;
	// 获取结算卡界面
	public static int REQUESTCODE_GET_SETTLE_CARD = 11;
	//拍照上传
	public static final int REQUEST_PAYCAMERA_CODE = 202;
	public static final int REQUEST_CAMERA_CODE = 300;
	// 密钥KSN
	public static int KSN_LENGTH = 14;
	// 登录密码长度
	public static int LOGIN_PWD_LENGTH_MIN = 6;
	public static int LOGIN_PWD_LENGTH_MAX = 20;
	// 支付密码长度
	public static int PAY_PWD_LENGTH_MIN = 6;
	public static int PAY_PWD_LENGTH_MAX = 20;

	//账单卡类型
	public static final String CARDTYPE_SETTLCARD =  "01";
	public static final String CARDTYPE_PAYCARD =  "02";
	// 普通订单
	public static final String ORDERTYPE_NORMAL = "01";
	// 小额免签订单
	public static final String ORDERTYPE_SMALL = "02";
	//上传文件类型
	
	//实名认证
	public static final String UPLOAD_FILE_TYPE_CERTAUTH = "01";
	//意见反馈
	public static final String UPLOAD_FILE_TYPE_FEEDBACK = "02";
	//合同图片
	public static final String UPLOAD_FILE_TYPE_ORDERSIGN = "03";
	//商户图片
	public static final String UPLOAD_FILE_TYPE_MERCHANT = "04";
	
	//是否代理
	public static Boolean DISPLAY_AS_MERCHANT = true;
	public static Boolean DISPLAY_AS_AGENT = false;
	/**
	 * Fields declared in an interface are implicitly public static final, so these cannot be
	 * reassigned even though they lack final.
	 */
	public  interface shareKey{
		public static String QQ_M_APPID="QQ_APP_ID_PLACEHOLDER";
		public static String WX_APP_ID="WX_APP_ID_PLACEHOLDER";
		public static String SINA_APP_KEY="SINA_APP_KEY_PLACEHOLDER";
		public static String REDIRECT_URL="http://www.sina.com.cn";
		/**
		 * SCOPE is a single comma-separated list joined from two literals, so any edit must keep a
		 * comma at the join.
		 */
		public static String SCOPE = "email,direct_messages_read,direct_messages_write,"
			 +"friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	}


}
