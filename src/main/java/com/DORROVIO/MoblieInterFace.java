/*
 * Static entry points the game calls to reach the device: payment and login calls passed on to the
 * running UnityPlayerNativeActivity, opening a URL, checking for Wi-Fi, measuring how much of the
 * screen the keyboard covers, and copying or reading plain clipboard text. All methods but
 * LangType and TimeZone go through UnityPlayerNativeActivity.GetUnityPlayer() or its s_Activity
 * field.
 */
package com.DORROVIO;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

public class MoblieInterFace {

	/**
	 * Returns a constant; nothing is read from the device.
	 */
	static public  int LangType()
	{
		return 10;
	}
	
	static public  int TimeZone()
	{
		return 8;
	}
	
	static public void WechatPay(final String orderinfo)
	{
		UnityPlayerNativeActivity.GetUnityPlayer().payWechat(orderinfo);
	}
	
	static public void Alipay(String orderinfo)
	{
		UnityPlayerNativeActivity.GetUnityPlayer().payAliPay(orderinfo);
	}
	
	static public void Login()
	{
		UnityPlayerNativeActivity.GetUnityPlayer().Login();
	}
	
	
	static public void OpenUrl(String URL)
	{
		Uri uri=Uri.parse(URL);
		// ACTION_VIEW lets the system choose an app for the URI, such as a browser for an http
		// link.
		Intent it = new Intent(Intent.ACTION_VIEW, uri); 
		UnityPlayerNativeActivity.GetUnityPlayer().startActivity(it);
	}
	
	static public boolean IsWifi()
	{
		 ConnectivityManager connMgr = (ConnectivityManager) UnityPlayerNativeActivity.GetUnityPlayer().getSystemService(Context.CONNECTIVITY_SERVICE); 
		 boolean isWifi = false; 
		 NetworkInfo activeInfo = connMgr.getActiveNetworkInfo(); 
		 // False when no network is active or the active one is not connected; otherwise true only
		 // for the Wi-Fi type.
		 if (activeInfo != null && activeInfo.isConnected()) {           isWifi = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;         } 
		 return isWifi;
	}
	
	
	static public int GetKeyBoardSize()
	{
		View rootview=UnityPlayerNativeActivity.GetUnityPlayer().mUnityPlayer.getView();
		Rect rec=new Rect();
		rootview.getWindowVisibleDisplayFrame(rec);
		
		DisplayMetrics metric = new DisplayMetrics();
		UnityPlayerNativeActivity.GetUnityPlayer().getWindowManager().getDefaultDisplay().getMetrics(metric);        
		int height = metric.heightPixels;
		// Full display height minus the visible window frame; for example 1920 minus a 1200-pixel
		// frame gives 720. Any system bar area outside the frame is counted too, so the result can
		// be nonzero with no keyboard shown.
		return height-rec.height();
	}

	public static void CopyText(String str)
	{
		ClipboardManager clipboard = (ClipboardManager) UnityPlayerNativeActivity.s_Activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		
		// The label only describes the clip; the text is its content.
		ClipData clip = ClipData.newPlainText("gameChat", str);
		clipboard.setPrimaryClip(clip);
	} 
	public static String PasteText()
	{
		String desc="";
		ClipboardManager clipboard = (ClipboardManager) UnityPlayerNativeActivity.s_Activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		if (clipboard.hasPrimaryClip()) {
			ClipData clipData = clipboard.getPrimaryClip(); 
			int count = clipData.getItemCount(); 
			// Only the first item is examined, since the loop always breaks after it; if that item
			// has no text, the empty string is returned.
			for (int i = 0; i < count; ++i) { 
				ClipData.Item item = clipData.getItemAt(i); 
				CharSequence text = item.getText();
				if (text != null) {
					desc = text.toString(); 
				}
				break;
			}
			return desc;
		} 
		
		return "";
	}
	
}
