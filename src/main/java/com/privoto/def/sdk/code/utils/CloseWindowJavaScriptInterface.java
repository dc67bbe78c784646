/*
 * Bridges JavaScript in a WebView to native actions: closing the activity after payment and
 * notifying payment listeners, reloading the view from a fresh history, changing the title, and
 * opening the dialer or a chat client. ctx and wv must be set before page script calls any method.
 * Methods that touch views post their work to the UI thread, because JavaScript interface calls
 * arrive on a background thread.
 */
package com.privoto.def.sdk.code.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.bean.PaymentCallbackInfo;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.code.ui.PayActivity;
import com.privoto.def.sdk.tools.DefaultConfigs;

public class CloseWindowJavaScriptInterface {
	
	public Activity ctx;
	
	public WebView wv;

	/**
	 * 支付返回游戏
	 */
	@JavascriptInterface
	public void goToGame(){
		PaymentCallbackInfo info = new PaymentCallbackInfo();
		info.setMsg("支付成功");
		// Every listener in the static PayActivity list gets the same success info before the
		// activity closes.
		for (OnSDKListener l : PayActivity.listeners) {
			l.paymentSuccess(info);
		}
		ctx.finish();
	}

	/**
	 * 清空历史记录并加载指定页面
	 */
	@JavascriptInterface
	public void goByUrlNoCache(final String url){
		if (url == null || "".equals(url)) return;
		
		// Clearing the shared history list first means the new page starts a fresh history in
		// FloatWebActivity.
		FloatWebActivity.loadHistoryUrls.clear();
		wv.post(new Runnable() {
			@Override
			public void run() {
				// url is a path appended to the default base address, so "pay/index" loads base +
				// "pay/index".
				wv.loadUrl(DefaultConfigs.DEFAULT_HTTP_ADDRESS + url);
			}
		});
	}
	
	@JavascriptInterface
	public void changeTitle(final String title){
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The title view is looked up by resource name when the task runs, so ctx's
				// current layout must contain lb_title_tv.
				TextView tv = (TextView) ctx.findViewById(MResource.getIdByName(ctx, "id", "lb_title_tv"));
				tv.setText(title);
			}
		});
	}
	
	@JavascriptInterface
	public void callPhone(String phoneNum){
		if (phoneNum == null || "".equals(phoneNum)) return;
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phoneNum));
		// The dial action only fills in the number; the user still places the call.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	@JavascriptInterface
	public void qqChat(String qqNum){
		try {
			if (qqNum == null || "".equals(qqNum)) return;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum));
			ctx.startActivity(i);
		} catch (Exception e) {
			T.showShort(ctx, "您还未安装QQ客户端");
		}
	}
	
}
