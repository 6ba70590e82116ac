/*
 * Sends signed form POSTs to the SDK server and delivers the parsed result to a callback. A public
 * post overload stores the listener and the body, computes a verify signature with rsa, builds the
 * final URL with setCommonUrl, and then runs the no-argument post on the supplied executor. That
 * worker writes the encoded body, parses the JSON reply in response, and hands a ResponseInfo
 * (what 17) or an Error (what 18) to a WeakHandler. The handler's callback logs failures and calls
 * the listener. All per-request state lives in instance fields, so the callback sees whatever the
 * latest post on this instance set.
 */
package com.peldelia.gamelunesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.util.Constants;
import com.peldelia.gamelunesdk.util.GLApplication;
import com.peldelia.gamelunesdk.util.MLog;
import com.peldelia.gamelunesdk.util.RSAUtils;
import com.peldelia.gamelunesdk.util.Util;
import com.peldelia.gamelunesdk.util.WeakHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	/**
	 * This value is in milliseconds and is used for both the connect timeout and the read timeout.
	 */
	private final int TIMEOUT = 5000;
	private String CHARSET = "utf-8";
	private HttpCallbackListener mCallbackListener;
	private String mUrl;
	private Context mContext;
	private GLApplication application;
	private WeakHandler handler;
	/**
	 * This holds the raw JSON before Util.encode is applied. The failure branch also logs it, with
	 * the double quotes removed.
	 */
	private String reqestData;
    /**
     * rsa writes this field and setCommonUrl reads it, so rsa has to run first for the URL to
     * carry the signature of the current body.
     */
    private String verify;
	/**
	 * The callback reads mUrl and mCallbackListener at delivery time rather than capturing them
	 * for each request.
	 */
	public HttpRequest(Context context) {
		this.mContext = context;
		application = GLApplication.getInstance();
		handler = new WeakHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 17:// success
					ResponseInfo responseInfo = (ResponseInfo) msg.obj;
					MLog.i(Constants.TAG, responseInfo.toString());
					// The listener receives the full URL with the query string that setCommonUrl
					// appended, not the URL the caller passed in.
					mCallbackListener.onSuccess(mUrl, responseInfo.data, responseInfo.time);
					break;
				case 18:// failure
					Error error = (Error) msg.obj;
					MLog.e(Constants.TAG, error.toString());
					//记录报错信息
					Util.addLog(mContext,application.getInitParam().getGameId(),application.getUser().getUserId()
							,application.getUser().getOpenId(),"url="+mUrl+"***statusCode="+msg.arg1+",reqestData="+reqestData.replace("\"", "")
							+",Error="+error.toString());
					mCallbackListener.onFailure(mUrl, msg.arg1, error);
					// The res value is the server's code when it came from the body and the HTTP
					// status for NETWORK_FAILURE. It stays 0 for errors built from exception
					// messages, so only a server res of 4 clears the stored user.
					if (error.res == 4) {
					    application.clearUser(); 
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * For example, a url of BASE_URL + "/login/bypwd" becomes that url +
	 * "?os=android&gid=<gameId>&lan=ch&verify=<verify>". A url that already has a "?" gets "&"
	 * instead.
	 */
	public String setCommonUrl(String url) {
		if (!PeldeLiaSDK.isDebug()) {
			mUrl = url;
		} else {
			mUrl = url.replace(HttpConstants.BASE_URL, HttpConstants.TEST_BASE_URL);
		}
		if (!mUrl.contains("?")) {
			mUrl += "?";
		} else {
			mUrl += "&";
		}
		// If rsa threw, verify keeps its previous value, or null on the first call, which string
		// concatenation writes out as the text "null".
		mUrl += "os=android&gid="+application.getInitParam().getGameId()+"&lan=ch"+"&verify=" + verify;
		MLog.d(Constants.TAG, mUrl);
		return mUrl;
	}
	/**
	 * 发送POST请求，结果通过回调返回
	 */
	public void post() {
		HttpURLConnection conn = null;
		try {
			// The body sent is Util.encode's output rather than the raw JSON. Content-Length is
			// the byte count of its UTF-8 form.
			byte [] data = Util.encode(reqestData).getBytes("UTF-8");//获得请求参数的字节数据 
			URL url = new URL(mUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIMEOUT);// 超时5秒
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);// 输出
			conn.setDoInput(true);// 输入
			conn.setRequestMethod("POST");

			// 设置拒绝使用缓存
			conn.setUseCaches(false);
			// 设置请求内容类型和采用的编码方式
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 设置数据内容的长度
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Accept-Charset", CHARSET);

			// 获得输出流，向服务器输出请求参数
			OutputStream outStrm = conn.getOutputStream();
			outStrm.write(data);
			outStrm.flush();
			outStrm.close();
			response(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handlerFailure(HttpConstants.NETWORK_ERRO, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			handlerFailure(HttpConstants.NETWORK_ERRO, e.getMessage());
		} catch (Exception e) {
			handlerFailure(HttpConstants.NETWORK_ERRO, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	public synchronized void post(String url ,@NonNull Map<String, Object> params,ExecutorService fixedThreadPool,HttpCallbackListener callbackListener) {
		String reqestData = JSON.toJSONString(params);
		post(url,reqestData,fixedThreadPool,callbackListener);
	}
	
	/**
	 * The order matters here: the fields are set first, then rsa computes verify, which
	 * setCommonUrl embeds in mUrl, and only then is the network task queued.
	 */
	public synchronized void post(String url, String reqestData,ExecutorService fixedThreadPool,HttpCallbackListener callbackListener) {
		this.mCallbackListener = callbackListener;
		this.reqestData = reqestData;
		rsa(reqestData);
		this.mUrl = setCommonUrl(url);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				post();
			}
		});
	}

	/**
	 * 对连接进行HTTP响应
	 * 
	 * @param conn
	 *            HttpURLConnection对象
	 * @throws IOException
	 */
	private void response(HttpURLConnection conn) throws IOException {
		int response = conn.getResponseCode(); // 从Request请求相应
		String msg = conn.getResponseMessage();
		// Only HTTP 200 bodies are parsed. Any other status becomes an Error whose res is the HTTP
		// code and whose message is the reason phrase.
		if (response == HttpURLConnection.HTTP_OK) {
			InputStream inputStm = conn.getInputStream();
			byte[] data = read(inputStm);
			// new String(data) decodes the reply with the platform default charset.
			String info = new String(data);
			try {
				JSONObject obj = new JSONObject(info);
				if (obj.getInt("res")==0) {
					ResponseInfo responseInfo = new ResponseInfo();
					responseInfo.res = obj.getInt("res");
					responseInfo.time = obj.getString("time");
					responseInfo.data = obj.getString("data");
					handlerSuccess(responseInfo);
				}else {
					Error error = new Error();
					error.res = obj.getInt("res");
					error.time = obj.getString("time");
					// A failure reply must carry a data object with type, error and message. A
					// missing key raises JSONException, which is reported as NETWORK_ERRO without
					// the server's res.
					JSONObject subobj =obj.getJSONObject("data");
					error.type = subobj.getInt("type");
					error.error = subobj.getString("error");
					error.message = subobj.getString("message");
					handlerFailure(HttpConstants.GL_FAILURE, error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handlerFailure(HttpConstants.NETWORK_ERRO, e.getMessage());
			}
		} else {
			Error error = new Error();
			error.message = msg;
			error.res = response;
			handlerFailure(HttpConstants.NETWORK_FAILURE, error);
		}
	}

	/**
	 * 网络请求出错失败
	 * 
	 * @param statusCode
	 * @param msg
	 */
	private void handlerFailure(int statusCode, String msg) {
		Error error = new Error();
		error.message = msg;
		// arg1 carries the status code that the callback passes to onFailure, and obj carries the
		// Error.
		handler.sendMessage(Message.obtain(handler.getHandler(), 18, statusCode, -1, error));
	}

	/**
	 * 网络请求出错失败
	 * 
	 * @param statusCode
	 * @param error
	 */
	private void handlerFailure(int statusCode, Error error) {
		handler.sendMessage(Message.obtain(handler.getHandler(), 18, statusCode, -1, error));
	}

	/**
	 * 网络请求成功
	 * 
	 * @param info
	 */
	private void handlerSuccess(ResponseInfo info) {
		handler.sendMessage(Message.obtain(handler.getHandler(), 17, info));
	}

	
	/**
	 * 从输入流中读取数据
	 * 
	 * @param inStream
	 *            输入流
	 * @return 字节数组
	 * @throws IOException
	 */
	public byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// The loop reads in 1024-byte chunks until read returns -1, then closes the input stream.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		inStream.close();
		outSteam.close();
		return outSteam.toByteArray();
	}
	
	/**
	 * For example, {b=2, a=1} gives "a=1&b=2". Keys are sorted in natural String order, values are
	 * not URL-encoded, and a null or empty map returns "".
	 */
	public String sortParams(Map<String, String> params) {// 参数排序
		if (params != null && !params.isEmpty()) {
			List<String> paramKeys = new ArrayList<String>(params.keySet());
			Collections.sort(paramKeys);
			String sortParams = "";
			for (String key : paramKeys) {
				String value = params.get(key);
				sortParams += key + "=" + value + "&";
			}
			return sortParams.substring(0, sortParams.length() - 1);
		} else {
			return "";
		}
	}
	
	/**
	 * The signature is built in steps: Base64 of the JSON bytes, then that text plus the user's
	 * access token, then the MD5 hex of the result. That hex is RSA-encrypted with the game public
	 * key, Base64-encoded and URL-encoded twice. Any exception leaves verify unchanged.
	 */
	public void rsa(String reqestData) { // 加密过程
        try {
        	String dataBaseData = Base64.encodeToString(reqestData.getBytes(), Base64.DEFAULT);
    		String md5 = md5(dataBaseData+application.getUser().getAccessToken());
    		PublicKey publicKey = RSAUtils.loadPublicKey(application.getInitParam().getGamePublicKey());
            verify = URLEncoder.encode(URLEncoder.encode(Base64.encodeToString(RSAUtils.encryptData(md5.getBytes(), publicKey), Base64.DEFAULT), "utf-8"), "utf-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public String md5(String str) {
		if (str != null) {
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(str.getBytes());
				str = new BigInteger(1, md.digest()).toString(16);
				// For example, a digest whose first byte is 0x0f gives a hex string of only 31
				// characters, so a single "0" is prepended.
				while (str.length() < 32) { // 1个byte转换成2个16进制字符，16字节共32位
					str = "0" + str; // 补回被BigInteger省略的前导零
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// A null input returns null, and a missing MD5 algorithm returns the input string
			// unchanged.
			return str;
		} else {
			return str;
		}
	}
	/**
	 * Only server failures fill every field. HTTP errors set res and message, and exception errors
	 * set message alone.
	 */
	public class Error implements Serializable{
		private static final long serialVersionUID = 1L;
		public int res;
		public String time;
		public int type;
		public String error;
		public String message;
		@Override
		public String toString() {
			return "Error [res=" + res + ", time=" + time + ", type=" + type + ", error=" + error + ", message="
					+ message + "]";
		}
		
	}
	
	public class ResponseInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public int res;
		public String time;
		public String data;
		@Override
		public String toString() {
			return "ResponseInfo [res=" + res + ", time=" + time + ", data=" + data + "]";
		}
		
		
	}
}
