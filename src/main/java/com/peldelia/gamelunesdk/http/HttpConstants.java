/*
 * Central list of the HTTP endpoint addresses, legal page links, log tag and local failure codes.
 * Every endpoint is built by concatenating a path onto BASE_URL, either directly or through a
 * group prefix such as LOGIN_URL, USER_URL or PAY_URL. HttpRequest.setCommonUrl swaps the BASE_URL
 * prefix for TEST_BASE_URL in debug mode, and HttpRequest passes the three integer codes to
 * listeners as the failure status.
 */
package com.peldelia.gamelunesdk.http;

public class HttpConstants {
	/**
	 * Every endpoint below starts with this prefix, which is the text setCommonUrl looks for when
	 * it switches to TEST_BASE_URL.
	 */
	public static final String BASE_URL = "https://mx.sdkvendor.example/";
	public static final String TEST_BASE_URL = "https://mx.sdkvendor.example/";
	
	//隐私政策
	public static final String PRIVACY_POLICY_CH_URL="https://www.sdkvendor.example/zh-hans/%E9%9A%90%E7%A7%81%E6%9D%A1%E6%AC%BE/";
	//服务条款
	public static final String SERVICE_TERMS_CH_URL="https://www.sdkvendor.example/zh-hans/%e6%9c%8d%e5%8a%a1%e6%9d%a1%e6%ac%be/";
	/**
	 * Each path is appended directly after BASE_URL, so changing BASE_URL moves every endpoint in
	 * this class at once.
	 */
	public static final String AD_GETADCON_URL = BASE_URL+"/ad/getAdConf";
	public static final String LOG_URL = BASE_URL+"/log/sendLog";
	public static final String LOGIN_URL = BASE_URL+"/login";
	
	/**
	 * The login variants share LOGIN_URL, so for example LOGIN_TOKEN_URL is BASE_URL + "/login" +
	 * "/bytoken".
	 */
	public static final String LOGIN_STANDARD_URL = LOGIN_URL + "/bypwd";//标准登录
	public static final String LOGIN_THIRD_URL = LOGIN_URL + "/byThird";//第三方登录
	public static final String LOGIN_TOKEN_URL = LOGIN_URL + "/bytoken";//Token登录
	public static final String LOGIN_REFLUSH_TOKEN_URL = LOGIN_URL + "/byreflushtoken";//用刷新token的Token登录
	public static final String LOGIN_DEVICE_URL = LOGIN_URL + "/bydevice";//设备号快速注册登录
	/**
	 * This one is built from BASE_URL, not LOGIN_URL, so it sits under /social rather than /login.
	 */
	public static final String LOGIN_CHOOSEPLATFORM_URL = BASE_URL + "/social/chooseplatform";//选择接入平台
	
	public static final String USER_URL = BASE_URL+"/user";
	public static final String USER_REGISTER_URL = USER_URL + "/register"; // 标准注册
	public static final String USER_FORGOT_PASSWORD_URL = USER_URL + "/forgotpwd";//忘记密码
	public static final String USER_EXCHANGE_FORGOT_URL = USER_URL + "/exchangeforforgotpwd";//交换验证码，忘记密码之用
	public static final String USER_GET_CODE_FORGOT_URL = USER_URL + "/getcodeforforgotpwd";//获取验证码，忘记密码之用
	public static final String USER_CHANGE_PASSWORD_URL = USER_URL + "/changepwd"; // 修改密码
	public static final String USER_CHANGE_EMAIL_URL =  USER_URL + "/changeemail"; // 修改邮箱
	public static final String USER_GET_CODE_CHANGE_URL =  USER_URL + "/getCodeForChangeEmail"; // 获取邮箱修改的验证码
	public static final String USER_SET_NIKENAME_URL =  USER_URL + "/setnickname"; // 设置昵称
	public static final String USER_COMPLETE_URL =  USER_URL + "/complete"; // 账号补齐
	
	public static final String GET_AUTH_CODE = BASE_URL+"/auth/getAuthCode";// 获取客户端授权码
	
	public static final String PAY_URL = BASE_URL+"/pay";
	public static final String PAY_CHECK_URL = PAY_URL+"/checkPayType";//查询支付方式
	public static final String PAY_CREATE_ORDER_URL = PAY_URL + "/createOrder";//支付创建订单
	public static final String PAY_CREATE_ORDER_VIEW_URL = PAY_URL + "/createOrderView";//支付创建订单
	public static final String PAY_COMPLETE_PAYMENT_URL = PAY_URL + "/completePayment";// 支付订单完成
	public static final String PAY_GET_ORDER_URL = PAY_URL + "/getOrderInfo";// 获取订单状态
	
	public static final String TAG = "sdkvendor_http";
	/**
	 * These are the statusCode values HttpRequest passes to onFailure: GL_FAILURE when the server
	 * answers with a non-zero res, NETWORK_ERRO when an exception or JSON parse error occurs, and
	 * NETWORK_FAILURE when the HTTP status is not 200.
	 */
	public static final int GL_FAILURE = 9777;
	public static final int NETWORK_ERRO = 9888;
	public static final int NETWORK_FAILURE = 9999;
}
