/*
 * Shows the URL from the intent in a WebView and takes its initial title from the intent. It keeps
 * its own navigation history in the static loadHistoryUrls list, which onPageStarted appends to
 * unless isBack is set. The back button and back key pop the last entry and reload the one before
 * it. When the intent title is one of the two payment titles, back and close first report a failed
 * payment to every PayActivity listener. Page script can reach a CloseWindowJavaScriptInterface
 * registered as lb_web, which holds this activity and the web view.
 */
package com.privoto.def.sdk.code.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.sdk.utils.Logger;
import com.lb.sdk.utils.MResource;
import com.privoto.def.sdk.code.bean.PaymentErrorMsg;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.utils.CloseWindowJavaScriptInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class FloatWebActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private String url;
	private String title;
	private Handler handler = new Handler();
	// Static, so the history outlives a single activity instance; the close, back-press and
	// last-page paths clear it before finishing.
	public static List<String> loadHistoryUrls = new ArrayList<String>();
	private TextView titleTv;
	private LinearLayout goBackTv,cancelIv;
	private ProgressBar progress;
	// Set to true just before a previous history URL is reloaded, so onPageStarted does not append
	// it again; it is reset to false when a link inside the page is followed.
	private boolean isBack = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "default_lb_float_web"));
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		wv = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "lb_content_wv"));
		goBackTv = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "lb_go_back_tv"));
		cancelIv = (LinearLayout) findViewById(MResource.getIdByName(getApplication(), "id", "lb_cancel_iv"));
		titleTv = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "lb_title_tv"));
		progress = (ProgressBar) findViewById(MResource.getIdByName(getApplication(), "id", "lb_myProgressBar"));
		titleTv.setText(title);
		goBackTv.setOnClickListener(this);
		cancelIv.setOnClickListener(this);
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links are swallowed, since returning true loads nothing. Every other link
				// loads in this same WebView and counts as forward navigation.
				if (url.startsWith("tel:")) {
					return true;
				} else {
					view.loadUrl(url);
					isBack = false;
					return true;
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only forward loads are recorded. For example, visiting A, B and C gives [A, B,
				// C]; going back removes C and loads B with isBack true, so B is not added a
				// second time.
				if (!isBack) {
					loadHistoryUrls.add(url);
				}
			}
		});
		 
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		wv.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the text shown, but the title field keeps the
				// intent value, and the payment checks below compare against that field.
				titleTv.setText(title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
				// At 100 the bar is hidden after 200 ms, so the full bar stays visible briefly;
				// any lower value makes it visible again for the next load.
				if (newProgress >= 100) {
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							progress.setVisibility(View.GONE);
						}
					}, 200);
				} else {
					if(progress.getVisibility() == View.GONE) progress.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		CloseWindowJavaScriptInterface closejs = new CloseWindowJavaScriptInterface();
		closejs.ctx = this;
		closejs.wv = wv;
		// Page JavaScript can call closejs under the name lb_web; it receives this activity and
		// the web view through its ctx and wv fields.
		wv.addJavascriptInterface(closejs, "lb_web");
		wv.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
			
		Logger.msg(FloatWebActivity.this, "loadHistoryUrls.size=" + loadHistoryUrls.size());
		// For either payment title, back first sends paymentError (code 0, money 0) to each
		// PayActivity listener. It then steps back in the WebView's own history, or finishes when
		// there is none. Other titles use the custom history list instead.
		if (goBackTv != null && v.getId() == goBackTv.getId()) {
			if (title.equals("一键支付")) {
				PaymentErrorMsg errorMsg = new PaymentErrorMsg();
				errorMsg.setCode(0);
				errorMsg.setMsg("支付失败");
				errorMsg.setMoney(0f);
				for (OnSDKListener listener : PayActivity.listeners) {
					listener.paymentError(errorMsg);
				}
				if(!wv.canGoBack()){
			    	FloatWebActivity.this.finish();
			    }else{
			    	wv.goBack();
			    }
			} else if (title.equals("代金币支付")) {
				PaymentErrorMsg errorMsg = new PaymentErrorMsg();
				errorMsg.setCode(0);
				errorMsg.setMsg("支付失败");
				errorMsg.setMoney(0f);
				for (OnSDKListener listener : PayActivity.listeners) {
					listener.paymentError(errorMsg);
				}
				if(!wv.canGoBack()){
			    	FloatWebActivity.this.finish();
			    }else{
			    	wv.goBack();
			    }
			} else if(loadHistoryUrls.size() <= 1) {
				loadHistoryUrls.clear();
				finish();
			} else {
				// For example, history [A, B, C] becomes [A, B] and B is reloaded; isBack stops
				// onPageStarted from appending B again.
				isBack = true;
				loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
				wv.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
			}
		}
		
		// Close button: for the one-key payment title a failure is reported first, then the
		// history is cleared and the activity finishes. The next block does the same for the other
		// payment title.
		if (cancelIv != null && v.getId() == cancelIv.getId()) {
			if (title.equals("一键支付")) {
				PaymentErrorMsg errorMsg = new PaymentErrorMsg();
				errorMsg.setCode(0);
				errorMsg.setMsg("支付失败");
				errorMsg.setMoney(0f);
				for (OnSDKListener listener : PayActivity.listeners) {
					listener.paymentError(errorMsg);
				}
			} 
			loadHistoryUrls.clear();
			finish();
		}
		
		if (cancelIv != null && v.getId() == cancelIv.getId()) {
			if (title.equals("代金币支付")) {
				PaymentErrorMsg errorMsg = new PaymentErrorMsg();
				errorMsg.setCode(0);
				errorMsg.setMsg("支付失败");
				errorMsg.setMoney(0f);
				for (OnSDKListener listener : PayActivity.listeners) {
					listener.paymentError(errorMsg);
				}
			} 
			loadHistoryUrls.clear();
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key mirrors onClick: a payment title reports paymentError, then goes back in
		// the WebView or finishes, and returns true to consume the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && title.equals("一键支付")){
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.setCode(0);
			errorMsg.setMsg("支付失败");
			errorMsg.setMoney(0f);
			for (OnSDKListener listener : PayActivity.listeners) {
				listener.paymentError(errorMsg);
			}
		}
		if(keyCode == KeyEvent.KEYCODE_BACK && title.equals("一键支付")){
			if(!wv.canGoBack()){
				FloatWebActivity.this.finish();
			}else{
				wv.goBack();
			}
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_BACK && title.equals("代金币支付")){
			PaymentErrorMsg errorMsg = new PaymentErrorMsg();
			errorMsg.setCode(0);
			errorMsg.setMsg("支付失败");
			errorMsg.setMoney(0f);
			for (OnSDKListener listener : PayActivity.listeners) {
				listener.paymentError(errorMsg);
			}
		}
		if(keyCode == KeyEvent.KEYCODE_BACK && title.equals("代金币支付")){
			if(!wv.canGoBack()){
				FloatWebActivity.this.finish();
			}else{
				wv.goBack();
			}
			return true;
		}
		
		// For other titles the custom history steps back one entry when it holds more than one
		// URL; with one or none, the key falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && loadHistoryUrls.size() > 1) {
			isBack = true;
			loadHistoryUrls.remove(loadHistoryUrls.size() - 1);
			wv.loadUrl(loadHistoryUrls.get(loadHistoryUrls.size() - 1));
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the static history keeps the next instance from starting with this session's
		// URLs.
		loadHistoryUrls.clear();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView together with the activity so its resources are released.
		wv.destroy();
		FloatWebActivity.this.finish();
	}
}
