/*
 * Shows a dialog that offers an app update and then switches to a download panel driven by a bound
 * DownloadService. showDialog stores the URL and builds the dialog. Pressing the update button
 * starts and binds the service. On connection, the binder receives the URL, the handler and a
 * progress callback before it starts. Status and progress numbers come back through mHandler:
 * negative values switch between the percent and pause views or relabel the cancel button, and any
 * other value sets the percent text and progress bar. dismissDialog tears down the dialog, the
 * binding and the shared instance, so the next getInstance call builds a fresh manager.
 */
package com.privoto.def.sdk.code.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.sdk.LBApplication;
import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.MResource;

@SuppressLint("HandlerLeak")
public class UpdateManager {
	
	/**
	 * Shared instance. dismissDialog clears it, so a later getInstance creates a new one.
	 */
	private static UpdateManager updateManager;
	private Context context;
	private Dialog dialog;
	public View view;
	private RelativeLayout lbUpdateVersion;
	private RelativeLayout lbUpdateDownload;
	private TextView lbUpdateNow;
	private TextView lbSayAgain;
	private ProgressBar lbProgressBar;
	private TextView lbUpdateVersionPercent;
	private TextView lbUpdateCancel;
	private TextView lbUpdateVersionPause;
	/**
	 * Set only in onServiceConnected, so it stays null until the service binds; startDownload and
	 * closeService check it for that reason.
	 */
	private DownloadService.DownloadBinder binder;
	private String url;
	/**
	 * True once bindService succeeds and while the connection is live. It decides whether
	 * closeService signals the binder and whether dismissDialog unbinds.
	 */
	private boolean isBinded; 
	
	public UpdateManager() {
	}
	
	/**
	 * 单例模式，一直只是一个实例
	 * @return
	 */
	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		// Style, layout and view ids are looked up by resource name through MResource rather than
		// through generated constants.
		dialog = new Dialog(context,MResource.getIdByName(context, "style", "default_lb_Custom_Dialog"));
		view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "default_lb_update"), null);
		// initUI must run before initView, because the listeners are attached to the views it
		// finds.
		initUI();
		initView();
		// Neither back press nor an outside touch closes the dialog, so only the buttons can end
		// it, through dismissDialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		lbUpdateVersion = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "lb_update_version"));
		lbUpdateDownload = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "lb_update_download"));
		lbUpdateNow = (TextView) view.findViewById(MResource.getIdByName(context, "id", "lb_update_now"));
		lbSayAgain = (TextView) view.findViewById(MResource.getIdByName(context, "id", "lb_say_again"));
		lbProgressBar = (ProgressBar) view.findViewById(MResource.getIdByName(context, "id", "lb_progressBar"));
		lbUpdateVersionPercent = (TextView) view.findViewById(MResource.getIdByName(context, "id", "lb_update_version_percent"));
		lbUpdateCancel = (TextView) view.findViewById(MResource.getIdByName(context, "id", "lb_update_cancel"));
		lbUpdateVersionPause = (TextView) view.findViewById(MResource.getIdByName(context, "id", "lb_update_version_pause"));
	}
	
	/**
	 * 初始化事件
	 */
	private void initView() {
		lbUpdateNow.setOnClickListener(onclick);
		lbSayAgain.setOnClickListener(onclick);
		lbUpdateCancel.setOnClickListener(onclick);
		lbUpdateVersionPercent.setOnClickListener(onclick);
		lbUpdateVersionPause.setOnClickListener(onclick);
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Views are matched by id, and each is null-checked in case findViewById found
			// nothing.
			if (lbUpdateNow != null && lbUpdateNow.getId() == v.getId()) {
				initDownload();
			} else if (lbSayAgain != null && lbSayAgain.getId() == v.getId()) {
				dismissDialog();
			} else if (lbUpdateCancel != null && lbUpdateCancel.getId() == v.getId()) {
				// When LBApplication.STATUS is -3, the same button that the handler relabels on
				// message -3 installs the APK at the fixed path instead of cancelling.
				if (LBApplication.STATUS == -3) {
					AppUtil.installApk(context, "/sdcard/UpdateRelease.apk");
				} else {
					closeService();
					dismissDialog();
				}
			} else if (lbUpdateVersionPercent != null && lbUpdateVersionPercent.getId() == v.getId()) {
				// Pausing is accepted only while STATUS is -1; the pause view is shown and the
				// binder is given status -2.
				if (LBApplication.STATUS == -1) {
					startAndPauseUI(false);
					binder.setStatus(-2);
				}
			} else if (lbUpdateVersionPause != null && lbUpdateVersionPause.getId() == v.getId()) {
				// Resuming shows the percent view again and restarts the binder through
				// startDownload.
				startAndPauseUI(true);
				startDownload();
			}
		}
	};
	
	private ICallbackResult callback = new ICallbackResult() {
		
		@Override
		public void OnBackResult(Object o) {
			// The Integer progress is sent as the message's what code, so it goes through the same
			// switch as the negative status codes.
			int progress = (Integer)o;
			mHandler.sendEmptyMessage(progress);
		}
	};
	
	
	public interface ICallbackResult{  
	    public void OnBackResult(Object object);  
	}
	
	/**
	 * 开始下载
	 */
	private void startDownload() {
		if (binder != null) {
			binder.setStatus(-1);
			binder.start();
		}
	}
	
	private void initDownload() {
		lbUpdateVersion.setVisibility(View.GONE);
		lbUpdateDownload.setVisibility(View.VISIBLE);
		Intent it = new Intent(context,DownloadService.class);
        // Starting keeps the service running apart from this binding, and BIND_AUTO_CREATE
        // delivers the binder to serviceConnection.
        context.startService(it);
        isBinded = context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The URL, status, handler and callback are all set before start, so the download
			// begins with every input in place.
			isBinded = true;
			binder = (DownloadService.DownloadBinder)service;
			binder.setDownloadUrl(url);
			binder.setStatus(-1);
			binder.setHandler(mHandler);
			binder.addCallback(callback);
			binder.start();
		}
	};
	
	private void startAndPauseUI(boolean isStart) {
		if (isStart) {
			lbUpdateVersionPercent.setVisibility(View.VISIBLE);
			lbUpdateVersionPause.setVisibility(View.GONE);
		} else {
			lbUpdateVersionPercent.setVisibility(View.GONE);
			lbUpdateVersionPause.setVisibility(View.VISIBLE);
		}
	}
	
	private void closeService() {
		if (isBinded && binder != null) {
			// Sends status -4 and cancels the notification, but only while bound with a binder.
			binder.setStatus(-4);
			binder.cancelNotify();
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For example, message 42 sets the text to "42%" and the bar to 42, while -1, -2 and
			// -3 never reach the default branch.
			int progress = msg.what;
			switch (progress) {
			case -1:
				startAndPauseUI(true);
				break;
			case -2:
				startAndPauseUI(false);
				break;
			case -3:
				lbUpdateCancel.setText("马上安装");
				break;
			default:
				lbUpdateVersionPercent.setText(progress+"%");
				lbProgressBar.setProgress(progress);
			}
		}
	};
	
	/**
	 * 显示下载对话框
	 */
	public void showDialog(Context context,String url) {
		// Any exception from building or showing the dialog is printed and swallowed, so the
		// caller gets no error.
		try {
			this.url = url;
			init(context);
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消下载对话框
	 */
	public void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				// closeService runs before unbinding, so the binder still receives status -4 while
				// the connection is live.
				closeService();
				if (isBinded) {
					context.unbindService(serviceConnection);
					isBinded = false;
				}
				updateManager = null; // 不再持有Activity和对话框
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
