/*
 * Collects the fixed strings the SDK shares: two server base addresses, the endpoint URLs built
 * from them, the codes that tell exiting apart from logging out, and the file name and keys used
 * to store settings in an XML config. DefaultGetDataImpl posts to many of these endpoint URLs,
 * with one method for each endpoint it uses.
 */
package com.privoto.def.sdk.tools;

/**
 * Every URL constant is a base address plus a path. The version-check URL starts from
 * DEFAULT_HTTP_VERSION and all the others start from DEFAULT_HTTP_ADDRESS, so changing one base
 * moves every endpoint built on it. Each field is a static final String set from a constant
 * expression, so Java joins the strings at compile time and inlines the values into classes that
 * read them. Those classes must be recompiled after a change. The exit code is the string "1" and
 * the logout code is "2", stored as strings rather than numbers.
 */
public final class DefaultConfigs {
	/**
	 * 公用的访问地址
	 */
	public static final String DEFAULT_HTTP_ADDRESS = "http://sdk.example/";
	/**
	 * 文件版本更新地址+检测更新地址
	 */
	public static final String DEFAULT_HTTP_VERSION = "http://gamelist.example/";

	/**
	 * 退出游戏的识别码
	 */
	public static final String DEFAULT_TYPE_RESULT_CODE_EXIT = "1";
	/**
	 * 注销游戏的识别码
	 */
	public static final String DEFAULT_TYPE_RESULT_CODE_LOGOUT = "2";
	/**
	 * 根据IMEI查询本地账号
	 */
	public static final String DEFAULT_SEARCH_USER_BY_IMEI = DEFAULT_HTTP_ADDRESS+"sdk/login/getloginImeiList.action";
	/**删除该设备上的该账号信息*/
	public static final String DEFAULT_DELETE_USER_BY_IMEI = DEFAULT_HTTP_ADDRESS+"sdk/login/deleteImeiLoginInfo.action";
	/** 登录地址 */
	public static final String DEFAULT_USER_LOGIN = DEFAULT_HTTP_ADDRESS+"sdk/login/login.action";
	/** 普通注册地址 */
	public static final String DEFAULT_USER_REGISTER = DEFAULT_HTTP_ADDRESS+"sdk/login/register.action";
	/** 一键注册地址 */
	public static final String DEFAULT_ONE_KEY_REGISTER = DEFAULT_HTTP_ADDRESS+"sdk/login/registerOneKey.action";
	/**找回密码地址*/
    public static final String DEFAULT_URL_Forgetpwd = DEFAULT_HTTP_ADDRESS+"member/beforeFindPwd_sdk.action";
	/** 注册协议地址 */
	public static final String DEFAULT_URL_USER_AGREMENT = DEFAULT_HTTP_ADDRESS+"page/member/xieyi.html";
	/** 支付宝的地址*/
	public static final String DEFAULT_USER_ALIPAY_PAY = DEFAULT_HTTP_ADDRESS+"sdk/pay/send.action";
	/** 用户中心 */
	public static final String DEFAULT_URL_Float_USER = DEFAULT_HTTP_ADDRESS+"member/beforeUserCenter_sdk.action";
	/** 在线客服 */
	public static final String DEFAULT_URL_Float_Kefu = DEFAULT_HTTP_ADDRESS+"cysdkfloat/kefu.php";
	/** 检测版本更新信息 */
	public static final String DEFAULT_URL_CHECK_VERSION = DEFAULT_HTTP_VERSION+"game/checkGameVersion.action";
	/** 退出或注销通知接口地址 */
	public static final String DEFAULT_URL_EXIT = DEFAULT_HTTP_ADDRESS+"sdk/login/logout.action";
	/** 充值余额请求的地址 */
	public static final String DEFAULT_URL_TOKEN_PAY_MONEY = DEFAULT_HTTP_ADDRESS+"member/getAccountMoney.action";
	/** 直接充值接口地址 */
	public static final String DEFAULT_URL_TOKEN_PAY = DEFAULT_HTTP_ADDRESS+"member/goAccount_sdk.action";
	/** 帮助中心 */
	public static final String DEFAULT_URL_PAY_HELP = DEFAULT_HTTP_ADDRESS+"page/member/helpcenter.html";
	/** 获取用户信息 */
	public static final String DEFAULT_URL_MEMBER_INFO = DEFAULT_HTTP_ADDRESS+"sdk/login/getMemeberInfo.action";
	/** 上传的手机信息 */
	public static final String DEFAULT_URL_SUBMIT_DATA = DEFAULT_HTTP_ADDRESS+"sdk/login/submitUserData.action";

	/** 上传成功登录的用户名以及时间 */
	public static final String DEFAULT_URL_USERNAME_TIME_DATA = DEFAULT_HTTP_ADDRESS+"sdk/login/usertime.action";
	/**
	 * 保存配置的XML文件名
	 */
	public static final String DEFAULT_CONFIG = "config";
	/**
	 * 保存在XML文件中的最后一次登陆账号的用户名
	 */
	public static final String DEFAULT_LOGIN_USER_USERNAME = "login_user_username";
	/**
	 * 保存在XML文件中的最后一次登陆账号的密码
	 */
	public static final String DEFAULT_LOGIN_USER_PWD = "login_user_pwd";
	/**
	 * 保存在XML文件中标示是否为第一次安装该SDK
	 */
	public static final String DEFAULT_ISFIRST_INSTALL = "isfirst_install_config";
}
