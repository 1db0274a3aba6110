/*
 * Holds the server base addresses and the endpoint names the app requests, each a code followed by
 * .json. ROOT_URL, UPDATE_URL and IMG_URL are built from product_server when the class loads, so
 * later changes to product_server do not reach them. initServer can replace ROOT_URL at runtime
 * with a plain http address supplied by the caller. Most endpoint fields are non-final statics, so
 * any code may reassign them. The final ones stay fixed for the process.
 */
package com.pellarix.ysbei.globle;

public class Urls {
	//正式服务器地址
	public static String product_server = "https://app.example" + ":8080/";
	//测试服务器地址
	public String demo_server = "http://app.example" + ":8088/";

		//	服务器地址
		public static String ROOT_URL = product_server + "mpcctp/";

	 //分享地址
	 public static String SHARE_URL = "https://app.example/regdown/";
	//升级下载，图片地址
	public static String UPDATE_URL=product_server;
	/**
	 * IMG_URL copies the value UPDATE_URL has at init, so reassigning UPDATE_URL later leaves
	 * IMG_URL unchanged.
	 */
	public static String IMG_URL=UPDATE_URL;

	public static String SYSTEM_MESSAGE="SY0011.json";//系统消息
	public static String MAIN_AD_IMG="SY0010.json";//主页广告
	public static String GET_VERIFY = "SY0001.json";//获取验证码
	public static String GETCERTINF="SY0020.json"; //认证信息
	public static String CHECK_VERIFY = "SY0013.json";//验证校验码
	/**
	 * Holds the same endpoint name as GET_VERIFY, so both names resolve to one endpoint.
	 */
	public static String CHECK_MOBILE = "SY0001.json";//检验手机号
	public static String UPDATELOGIN = "SY0036.json";
	public static String LOGIN= "SY0003.json";//登录
	public static String REGISTER="SY0002.json";//注册
	public static String RESET_PWD = "SY0005.json";//重置密码
    public static String TERMIN_BING="TE0001.json";
	public static String CERTUPLOAD= "SY0037.json";
	public static String CHECK_UPDATE = "SY0009.json" ; //检查更新
	public static String BLUETOOTH_SIGN = "SG0002.json";
	public static String GET_GOODSADDR_LIST = "ZD0001.json";
	public static String GET_COUPONS_LIST = "ZD0002.json";


	public static String BIND_DEVICE_LIST = "TE0002.json";

    public static String BANKCARD_EDIT = "SY0008.json";//银行卡

		public static String ADD_PAYCARD="SY0030.json";//添加还款卡
		public static String ADD_SETTLECARD="SY0034.json";//添加结算卡

	public static String DELETE_BANKCARD="SY0032.json";//删除银行卡
	public static String GET_BANKCARD_LIST="SY0015.json";//获取银行卡列表
	public static String GET_PAYCARD_LIST="SY0033.json";//获取还款卡列表
	public static final String QUERY_DEVICE="SY0028.json";//查询设备绑定
	public static String SET_DEFAULTCARD="SY0031.json";//设置默认卡
	public static String DELETE_ADDR = "LT0004.json";//删除地址
	public static String EDIT_ADDR = "LT0003.json";//修改地址
	public static String ADD_ADDR = "LT0002.json";//添加地址
	public static String GET_ADDR_LIST = "LT0001.json";//获取地址列表

	public static String CREATESTORECODE ="CR0001.json";//生成二维码
	public static String MER_SMZFORDLIST ="TR0003.json";//查询商户扫码支付订单列表
	public static String TRADE_ORDLIST ="TR0002.json";//查询交易订单列表
	public static String GET_ORDERiNFO ="TR0004.json";//查询交易订单信息
	public static String TRADE_COUNT ="TR0005.json";//查询交易订单统计

	public static String PROFITS_RECORDS ="PR0001.json";//分润记录
	public static String PROFITS_ANALISIS ="PR0002.json";//分润统计

	public static String TRADE_PRD ="OD0002.json";//实时交易下单
	public static String TRADE_SMS ="OD0003.json";//交易短信确认

	public static String CARD_QUERY ="PY0003.json";//银行卡归属查询

	public static String PROVINCE ="SY0012.json";//省份信息查询
	public static String DISTRICT ="SY0022.json";//区县信息查询
	public static String WXCATEGEORY ="SY0023.json";//获取微信类目

	public static String BANKNAME ="BU0001.json";//银行名称查询
	public static String BRANCHLIST ="BU0002.json";//支行查询


	public static String WITHDRAWPRO ="PY0005.json";//代还款提交
	public static String WITHDRAW_RECORD ="PY0007.json";//代还款记录

		public static String IDENTITY_CHECH ="SY0007.json";//验证身份
		public static String UPLOAD_SIGNTURE ="UP0001.json";//图片上传服务


		public static String CALC_FEE ="GB0002.json";//手续费计算

	/**
	 * SUFFIX matches the extension that every endpoint name in this class already includes.
	 */
	public static final String SUFFIX=".json";
	public static String WITHFRAWBAWHITELIST ="CK0001.json";
	public static String WITHFRAWADD ="CK0002.json";


	public static String QUERY_BALANCE ="CK0005.json";//查询余额
	/**
	 * Fields declared final, like this one, cannot be reassigned at runtime, unlike the plain
	 * static endpoints around them.
	 */
	public static final String QUERY_PROFITLIST ="CK0003.json";//查询分润流水
		public static final String QUERY_CHECKBONU ="CK0015.json";//判断是否有奖励
		public static final String QUERY_BONUS ="CK0004.json";//有奖励 的查询
		public static final String QUERY_BONULIST ="CK0016.json";//奖励日志
		


	public static final String QUERY_SHARE ="CK0006.json";

	public static String QUERY_WALLElOG ="CK0007.json";//查询钱包记录
	public static String QUERY_APPLYINFO ="CK0008.json";//查询申请到账信息
	public static String QUERY_SHARENUMBER ="CK0010.json";//查询分享次数
	public static String QUERY_SHARELIST ="CK0011.json";
	public static String UPDATE_DLSLEVEL ="CK0012.json";//更新代理商等级
	public static String QUERY_DLSLEVEL ="CK0013.json";//查询代理商等级
		public static final String QUERY_CAPTAREC ="CP0003.json";//审核用户信息
		public static final String QUERY_CAPTPOOL ="CP0001.json";//限额池
		public static final String QUERY_CAPTALLOC ="CP0002.json";//新增审核任务

	public static String GETBANKCARDIDENTIFYLIST ="SY0016.json";//获取银行信息化地址
	public static String CHECKBANkCUSTStAtUS ="SY0017.json";//查询银行信息化地址
	public static String BANKIDENTIFICATION ="SY0035.json";//银行卡信息化
	public static String DELETEIDENTIFICATION ="SY0019.json";//解绑银行信息化
	public static String CHECK_CERTINFO ="SY0021.json";//查询认证信息

	public static String BANKOPENPAY ="OP0001.json";//购买服务

	public static String GET_COMSUMESMS ="CS0001.json";//获取购买服务短信
	public static String GET_COMORDER ="CS0002.json";

	public static String PLACE_ORDER ="PC0002.json";
	public static final String GETPAYMENTSLIST ="PC0001.json";


	public static String COMFIRM_ORDERSMS ="PC0003.json";

	public static String LOADWEBURL ="WB0001.json";
	public static String LOADFDBK_TYPE ="WB0002.json";
	public static String FEEDBACK  ="WB0003.json";//提交反馈
	public static String FEEDBACKLIST  ="WB0005.json";//问题列表
	public static String LOADHELP ="WB0004.json";//获取帮助信息
		public static final String FACE_OPEN ="OD0004.json";//刷脸支付
		public static String GETSTORELIST ="GL0001.json";//终端列表
		public static String LOADSTORELIST ="ST0001.json";//门店列表
		public static String ADD_STORE ="ST0002.json";//添加门店
		public static String EDIT_STORE ="ST0003.json";//修改门店
		public static String DELTE_STORE ="ST0004.json";//删除门店
		/**
		 * Holds the same endpoint name as EDIT_STORE.
		 */
		public static String STORE_SETTMODE ="ST0003.json";//门店分润
		public static final String DELETESTORE ="DS0001.json";
		public static final String QUERY_WENAN ="SY0041.json";
		
	/**
	 * 初始化服务器地址
	 * @param addr
	 */
	public static void initServer(String addr) {
		// 对于没有配置服务器地址的情况，采用默认的服务器地址
		if("请输入地址".equals(addr)){
			// The prompt text is treated as no address, so ROOT_URL keeps its current value.
			addr = "";
		}
		if(!"".equals(addr) && addr != null){
			ROOT_URL ="http://"+ addr + "/mpcctp/";
		}
		// Prints the resulting ROOT_URL to standard output on every call, whether or not it
		// changed.
		System.out.println("====================urls===========>"+ROOT_URL);
	}

	
}
