/*
 * Builds and sends the SDK's login, account, payment, log and ad-config requests to one server
 * host. Each asynchronous method creates a fresh HttpRequest with the caller's Context and posts
 * through the pool owned by the singleton, passing either the caller's listener or an inner
 * listener of its own. Most account and payment endpoints append the current user's access token
 * and uid, read from GLApplication, as query parameters, so a user must already be set when they
 * are called; the login methods and getAuthCode clear that user first. Login responses go through
 * paresJsonForUser, which stores the parsed User in GLApplication, and then responseLogin, which
 * saves it to the database, shows a welcome toast and starts the game. Ad configuration is written
 * to the database only when the server's version differs from the stored one.
 */
package com.peldelia.gamelunesdk.http;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.AdImage;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.db.dao.AdImageDao;
import com.peldelia.gamelunesdk.db.dao.UserDao;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.CustomProgressBar;
import com.peldelia.gamelunesdk.util.DeviceUuidFactory;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.PeldeliaManager;
import com.peldelia.gamelunesdk.util.Resource;
import com.peldelia.gamelunesdk.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request extends HttpConstants {

	/**
	 * The one instance handed out by getInstance, created on its first call.
	 */
	private static Request reque = null;
	/**
	 * Holds the current User; every token and uid query string below reads from it, and the login
	 * methods clear or replace it.
	 */
	private GLApplication application = null;
	/**
	 * Three-thread pool passed to every HttpRequest.post call made by this class.
	 */
	private ExecutorService fixedThreadPool;

	public static Request getInstance() {
		if (reque == null) {
			reque = new Request();
		}
		return reque;
	}

	private Request() {
		application = GLApplication.getInstance();
		fixedThreadPool = Executors.newFixedThreadPool(3);
	}

	/**
	 * 获取选择账号界面
	 */
	public String getChooseplatformUrl(Context mcontext) {
		// Only builds the address through setCommonUrl; nothing is sent here, and the caller loads
		// the returned string itself.
		HttpRequest requ = new HttpRequest(mcontext);
		return requ.setCommonUrl("http://api.sdkhost.example//social/chooseplatform");
	}

	public String getCreateOrderViewUrl(Context mcontext, String data) {
		HttpRequest requ = new HttpRequest(mcontext);
		// rsa is called on the same HttpRequest before setCommonUrl, so whatever it sets on requ
		// is in place when the address is built.
		requ.rsa(data);
		return requ.setCommonUrl("http://api.sdkhost.example//pay/createOrderView"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId());
	}

	/**
	 * 跳转登录界面
	 * 
	 * @param mcontext
	 * @param con
	 *            控制器
	 * @param type
	 *            动作
	 */
	public String getSkipLoginUrl(Context mcontext, String con, String type) {
		// con and type are joined without checks, e.g. con "login" and type "bypwd" give the path
		// login/bypwd before setCommonUrl adds its part.
		HttpRequest requ = new HttpRequest(mcontext);
		return requ.setCommonUrl("http://api.sdkhost.example//" + con + "/" + type);
	}

	public void getOrderInfo(Context mcontext, String data,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//pay/getOrderInfo"
				+ "?token=" + application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		Map map = new HashMap();
		map.put("orderId", data);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	/**
	 * Sends the cached log file and deletes it only after the server accepts it; on failure the
	 * file stays and is sent again by a later call.
	 */
	public void log(final Context mcontext) {
		String data = Util.readLog(mcontext);
		// With nothing cached the method returns before any request is built, so no empty log
		// batch is posted.
		if (data.isEmpty()) {
			return;
		}
		String directiveUrl = "http://api.sdkhost.example//log/sendLog"
				+ "?token=" + application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		// The cached text is placed inside the array brackets as it stands, e.g. {"a":1},{"b":2}
		// becomes {"os":"android","logs":[{"a":1},{"b":2}]}, so the file must hold comma-separated
		// JSON objects for the body to be valid JSON.
		String logs = "{\"os\":\"android\",\"logs\":[" + data + "]}";
		requ.post(directiveUrl, logs, fixedThreadPool,
				new HttpCallbackListener() {

					@Override
					public void onSuccess(String url, String data, String resp) {// 已经得到有用的log
						File file = Util.newFile(mcontext,
								Constants.LOG_CACHE, Constants.LOG);
						// The cache file is removed only in onSuccess; onFailure below does
						// nothing, so the same entries remain for the next call.
						if (file.exists()) {
							file.delete();
						}
					}

					@Override
					public void onFailure(String url, int status, HttpRequest.Error error) {
					}
				});
	}

	/**
	 * 
	 * @param mcontext
	 * @param map
	 *            rsaInfo,orderid
	 * @param mcallback
	 */
	public void payCheck(Context mcontext, Map<String, Object> map,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//pay/checkPayType"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		// The caller's map is modified in place; a null map skips the version field and is passed
		// on as it is.
		if (map != null) {
			map.put("version", 9);
		}
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}


	public  void getAuthCode(Context mcontext,
			HttpCallbackListener mcallback) {
		// The stored user is cleared before a code is requested, so token-based methods called
		// afterwards read the empty user until a login sets a new one.
		application.clearUser();
		String directiveUrl = "http://api.sdkhost.example//auth/getAuthCode";
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, "", fixedThreadPool, mcallback);
	}
	/**
	 * 广告配置请求
	 * 
	 * @param mcontext
	 */

	public void getAdConfig(final Context mcontext) {
		String directiveUrl = "http://api.sdkhost.example//ad/getAdConf";
		// Sends the locally saved ad version with the OS so the response can be compared against
		// it in paresJsonForAd.
		Map map = new HashMap();
		map.put("os", "android");
		map.put("ver", Util.getPara(mcontext, Constants.SP_VER));
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, new HttpCallbackListener() {

			@Override
			public void onSuccess(String url, String data, String resp) {
				// Only the response's data string is used; failures are ignored and the stored
				// configuration stays as it was.
				paresJsonForAd(mcontext, data);// 版本变化时用新配置覆盖旧的
			}

			@Override
			public void onFailure(String url, int status, HttpRequest.Error error) {
			}
		});
	}

	/**
	 * 完成订单
	 * 
	 * @param mcontext
	 * @param map
	 *            orderId must
	 * @param mcallback
	 */
	public void completePayment(Context mcontext, Map<String, Object> map,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//pay/completePayment"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	public void pay(Context mcontext, Map<String, Object> map, HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//pay/createOrder"
				+ "?token=" + application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	/**
	 * 账户升级
	 * 
	 * @param username
	 * @param password
	 * @param email
	 * @param mcallback
	 */
	public void accountUpgrade(Context mcontext, String username,
			String password, String email, HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/complete"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		Map map = new HashMap();
		map.put("user", username);
		// The password goes through requ.md5 and not as typed; register, the login methods and the
		// password changes below do the same.
		map.put("pwd", requ.md5(password));
		map.put("email", email);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	/**
	 * 获取修改邮箱的验证码
	 * 
	 * @param mcallback
	 */
	public void getCodeUpdateEmail(Context mcontext,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/getCodeForChangeEmail"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		// No body fields; the user is identified only by the token and uid in the query string.
		requ.post(directiveUrl, "", fixedThreadPool, mcallback);
	}

	/**
	 * 修改昵称
	 * 
	 * @param nickName
	 */
	public void updateNickname(Context mcontext, String nickName,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/setnickname"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		Map map = new HashMap();
		map.put("nickName", nickName);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	public void updateEmail(Context mcontext, String code, String email,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/changeemail"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		Map map = new HashMap();
		map.put("code", code);
		map.put("email", email);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	/**
	 * 更改密码
	 * 
	 * @param mcontext
	 * @param oldPassword
	 * @param newPassword
	 * @param mcallback
	 */
	public void updatePassword(Context mcontext, String oldPassword,
			String newPassword, HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/changepwd"
				+ "?token="
				+ application.getUser().getAccessToken() + "&uid="
				+ application.getUser().getUserId();
		HttpRequest requ = new HttpRequest(mcontext);
		Map map = new HashMap();
		map.put("oldPwd", requ.md5(oldPassword));
		map.put("newPwd", requ.md5(newPassword));
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	/**
	 * 忘记密码
	 * 
	 * @param mcontext
	 * @param email
	 * @param authcode
	 * @param password
	 */
	public void forgetPassword(final Context mcontext,
			final CustomProgressBar progressBar, String email, String authcode,
			String password) {
		String directiveUrl = "http://api.sdkhost.example//user/forgotpwd";
		HttpRequest requ = new HttpRequest(mcontext);
		Map map = new HashMap();
		map.put("email", email);
		map.put("key", authcode);
		map.put("pwd", requ.md5(password));
		// A successful reset is handled like a login: the response is parsed into a User and
		// passed to responseLogin.
		requ.post(directiveUrl, map, fixedThreadPool, new HttpCallbackListener() {
			@Override
			public void onSuccess(String url, String data, String resp) {
				// The progress bar is closed in both branches before anything else, so a JSON
				// error in the parsing below still leaves the screen unblocked.
				progressBar.cancel();
				try {
					User user = paresJsonForUser(data, resp);
					responseLogin(user, mcontext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String url, int status, HttpRequest.Error error) {
				progressBar.cancel();
			}
		});
	}

	/**
	 * 获取忘记密码验证码
	 * @param mcontext
	 * @param email
	 * @param mcallback
	 */
	public void getCodeForgetPassword(Context mcontext, String email,
			HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/getcodeforforgotpwd";
		Map map = new HashMap();
		map.put("email", email);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	public void exchangeForgetPassword(Context mcontext, String code,
			String email, HttpCallbackListener mcallback) {
		String directiveUrl = "http://api.sdkhost.example//user/exchangeforforgotpwd";
		Map map = new HashMap();
		map.put("email", email);
		map.put("code", code);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);
	}

	public void register(Context mcontext, String username, String password,
			String email, HttpCallbackListener mcallback) {
		String url = "http://api.sdkhost.example//user/register";
		HttpRequest requ = new HttpRequest(mcontext);
		Map map = new HashMap();
		map.put("user", username);
		map.put("pwd", requ.md5(password));
		map.put("email", email);
		requ.post(url, map, fixedThreadPool, mcallback);
	}

	/**
	 * 标准登陆
	 * 
	 * @param username
	 * @param password
	 * @param authcode
	 */
	public void standardLogin(final Context mcontext,
			final CustomProgressBar progressBar, String username,
			String password, String authcode) {
		// No user is set again unless onSuccess reaches paresJsonForUser, so after a failed login
		// the token-based methods have no session to use.
		application.clearUser();// 先清除用户
		String directiveUrl = "http://api.sdkhost.example//login/bypwd";
		HttpRequest requ = new HttpRequest(mcontext);
		Map map = new HashMap();
		map.put("user", username);
		map.put("pwd", requ.md5(password));
		map.put("code", authcode);
		requ.post(directiveUrl, map, fixedThreadPool, new HttpCallbackListener() {

			@Override
			public void onSuccess(String url, String data, String resp) {
				progressBar.cancel();
				try {
					User user = paresJsonForUser(data, resp);
					responseLogin(user, mcontext);
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the other login paths, a parse error here is also shown to the player
					// as a short toast.
					Toast.makeText(mcontext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String url, int status, HttpRequest.Error error) {
				// The server or network error text is shown before the progress bar is closed.
				Toast.makeText(mcontext, error.message, Toast.LENGTH_SHORT)
						.show();
				progressBar.cancel();
			}
		});
	}

	/**
	 * token slient登陆 没有登陆界面
	 * 
	 * @param token
	 * @param uid
	 */
	public void tokenLogin(Context mcontext, String token, String resTonken,
			String uid, HttpCallbackListener mcallback) {
		application.clearUser();
		// The token is put on the freshly cleared user before the request, while the query string
		// takes token and uid directly from the arguments rather than from the application user.
		application.getUser().setAccessToken(token);
		String directiveUrl = "http://api.sdkhost.example//login/bytoken"
				+ "?token=" + token + "&uid="
				+ uid;
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, "", fixedThreadPool, mcallback);
	}

	/**
	 * 游客登陆
	 * 
	 * @param authcode
	 */
	public void deviceLogin(final Context mcontext,
			final CustomProgressBar progressBar, String authcode) {
		application.clearUser();
		String directiveUrl = "http://api.sdkhost.example//login/bydevice";
		Map map = new HashMap();
		// The device is identified by the UUID from DeviceUuidFactory, sent as its string form.
		map.put("device",
				new DeviceUuidFactory(mcontext).getDeviceUuid().toString());
		map.put("code", authcode);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, new HttpCallbackListener() {
			@Override
			public void onSuccess(String url, String data, String resp) {
				progressBar.cancel();
				try {
					User user = paresJsonForUser(data, resp);
					responseLogin(user, mcontext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String url, int status, HttpRequest.Error error) {
				progressBar.cancel();
			}
		});
	}
	/**
	 * 刷新tonken登陆
	 * @param mcontext
	 * @param resTonken
	 * @param uid
	 * @param mcallback
	 */
	public void reflushTokenLogin(Context mcontext, String resTonken,
			String uid, HttpCallbackListener mcallback) {
		application.clearUser();
		// Only the uid goes in the query string and the refresh token goes in the body; no access
		// token is appended here.
		String directiveUrl = "http://api.sdkhost.example//login/byreflushtoken"
				+ "?uid=" + uid;
		Map map = new HashMap();
		map.put("refreshToken", resTonken);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, mcallback);

	}

	/**
	 * 第三方登陆 NO 回调区域
	 */
	public void thirdLogin(final Context mcontext, String third,
			String thirdInfo, String authcode) {
		// This overload takes no listener and handles the response itself; failures are silently
		// dropped.
		application.clearUser();
		String directiveUrl = "http://api.sdkhost.example//login/byThird";
		Map map = new HashMap();
		map.put("third", third);
		map.put("thirdInfo", thirdInfo);
		map.put("code", authcode);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, new HttpCallbackListener() {
			@Override
			public void onSuccess(String url, String data, String resp) {
				try {
					User user = paresJsonForUser(data, resp);
					responseLogin(user, mcontext);
					// Activities are finished only after responseLogin has saved the user and
					// called startGame.
					PeldeliaManager.getPeldeliaManager().finishAllActivity();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String url, int status, HttpRequest.Error error) {
			}

		});
	}

	/**
	 * Same request as the overload above, but the caller's listener gets the raw response and must
	 * do any user parsing and login handling itself.
	 */
	public void thirdLogin(final Context mcontext, String third,
			String thirdInfo, String authcode,
			HttpCallbackListener httpCallbackLis) {
		application.clearUser();
		String directiveUrl = "http://api.sdkhost.example//login/byThird";
		Map map = new HashMap();
		map.put("third", third);
		map.put("thirdInfo", thirdInfo);
		map.put("code", authcode);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, httpCallbackLis);
	}
	public void thirdLogin(final Context mcontext, String third,
			Map<String, String> thirdInfo, String authcode,
			HttpCallbackListener httpCallbackLis) {
		application.clearUser();
		String directiveUrl = "http://api.sdkhost.example//login/byThird";
		Map map = new HashMap();
		map.put("third", third);
		// Here thirdInfo is put into the body map as a nested Map instead of a string.
		map.put("thirdInfo", thirdInfo);
		map.put("code", authcode);
		HttpRequest requ = new HttpRequest(mcontext);
		requ.post(directiveUrl, map, fixedThreadPool, httpCallbackLis);
	}
	/**
	 * 登陆后的返回得到user对象之后进行的操作
	 * 
	 * @param u
	 */
	public void responseLogin(User u, Context mcontext) {
		changeUserDB(u, mcontext);
		Toast toast = Toast.makeText(mcontext,
				u.getNickName()
						+ mcontext.getString(Resource.getString(mcontext,
								"peldelia_welcome_game")), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
		PeldeLiaSDK.getInstance().startGame(u);
	}

	/**
	 * The data must be an object holding openId, a token object (accessToken, refreshToken and
	 * integer accessExpires and refreshExpires) and a userInfo object (uid, type, nickName, email,
	 * user, bind); any missing key makes the org.json getters throw JSONException. Because setUser
	 * is the last step, a response that fails partway leaves the application's user unchanged.
	 * resp is stored as the login time.
	 */
	public User paresJsonForUser(String data, String resp)
			throws JSONException {
		User u = new User();
		JSONObject jObject = new JSONObject(data);
		u.setOpenId(jObject.getString("openId"));
		JSONObject token = jObject.getJSONObject("token");
		u.setAccessToken(token.getString("accessToken"));
		u.setRefreshToken(token.getString("refreshToken"));
		u.setAccessExpires(token.getInt("accessExpires"));
		u.setRefreshExpires(token.getInt("refreshExpires"));
		JSONObject userInfo = jObject.getJSONObject("userInfo");
		u.setUserId(userInfo.getString("uid"));
		u.setUserType(userInfo.getString("type"));
		u.setNickName(userInfo.getString("nickName"));
		u.setEmail(userInfo.getString("email"));
		u.setUsername(userInfo.getString("user"));
		u.setUserBind(userInfo.getString("bind"));
		u.setLogintime(resp);
		application.setUser(u);
		return u;
	}

	/**
	 * 更新本地信息
	 * 
	 * @param u
	 */
	public void changeUserDB(User u, Context mcontext) {
		// The DAO is obtained, written and closed on every call; the same User was already set on
		// the application by paresJsonForUser.
		UserDao dao = UserDao.getInstance(mcontext);
		dao.insertData(u);
		dao.close();
	}

	/**
	 * 解析广告配置
	 * 
	 * @param data
	 */
	private void paresJsonForAd(Context mcontext, String data) {
		JSONObject jObject;
		try {
			jObject = new JSONObject(data);
			String newVer = jObject.getString("ver");// 当前服务器广告资源版本
			/**
			 * 保存资源加入本地数据库
			 */
			if (!Util.getPara(mcontext, Constants.SP_VER).equals(newVer)) {
				JSONArray array = jObject.getJSONArray("conf");
				List<AdImage> list = new ArrayList<AdImage>();
				for (int i = 0; i < array.length(); i++) {
					// Each entry in conf must be an object with id, img and url; a bad entry
					// throws before the database is touched, so nothing is deleted and the version
					// is not saved.
					JSONObject temp = (JSONObject) array.get(i);
					AdImage ad = new AdImage(temp.getString("id"),
							temp.getString("img"), temp.getString("url"));
					list.add(ad);
				}
				AdImageDao dao = AdImageDao.getInstance(mcontext);
				// An empty stored version is treated as having no earlier rows, so deleteAll is
				// skipped on that first save.
				if (!Util.getPara(mcontext, Constants.SP_VER).equals("")) {
					dao.deleteAll();
				}
				dao.insertListData(list);
				dao.close();
				// The new version is saved only after the rows are inserted, so if anything above
				// throws, the next getAdConfig call sends the old version again.
				Util.savePara(mcontext, Constants.SP_VER, newVer);// 更新广告版本号
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
