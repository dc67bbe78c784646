/*
 * Downloads an update package in a background service and mirrors its progress in an ongoing
 * custom notification. A bound client uses DownloadBinder to set the URL, status and handler, then
 * calls start. start shows the notification, allocates a local file once, then streams the body
 * from the saved offset using a Range header. Worker threads and mHandler share two values: the
 * status code in LBApplication.STATUS (-1 downloading, -2 paused, -3 done, -4 cancel) and the
 * static currentInfo offsets. Tapping the notification broadcasts TAG, which pauses, resumes or
 * installs depending on the status.
 */
package com.privoto.def.sdk.code.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lb.sdk.LBApplication;
import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.ThreadPoolManager;
import com.privoto.def.sdk.code.bean.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "HandlerLeak", "SdCardPath", "InlinedApi", "NewApi" })
public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	// One id for every notify and cancel, so each update replaces the previous notification.
	private static final int NOTIFY_ID = 200;

	private Context mContext = this;
	private int progress = 0;
	private int fileSize = 0;

	private ButtonBroadcastReceiver receiver;
	private NotificationManager mNotificationManager;
	private Handler notifyHandler;
	private NotificationCompat.Builder mBuilder;
	private Notification mNotification;
	// Null means the file has not been allocated yet, so the next start re-sizes it. cancelNotify
	// resets it, and so does being null on a fresh service.
	private static DownloadInfo currentInfo;
	private DownloadBinder binder;
	private RemoteViews contentview;
	private UpdateManager.ICallbackResult callback;

	// 状态: -1 下载中, -2 已暂停, -3 下载完成, -4 取消
	private Handler mHandler = new Handler() {
		// The handler is created during construction, so it runs on the main thread; worker
		// threads post status codes here instead of touching the notification views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -4:
				cancelNotification();
				DownloadService.this.stopSelf();
				break;
			case -2:
				// Paused: shows the text row and hides the bar. This reuses mNotification's view,
				// so showNotify must have built it first.
				contentview = mNotification.contentView;
				contentview.setTextViewText(MResource.getIdByName(mContext,
						"id", "lb_pause_update"), "已暂停，");
				contentview.setTextViewText(MResource.getIdByName(mContext,
						"id", "lb_go_update"), "点击继续下载");
				contentview.setViewVisibility(MResource.getIdByName(mContext,
						"id", "lb_text_content_layout"), View.VISIBLE);
				contentview.setViewVisibility(MResource.getIdByName(mContext,
						"id", "lb_progressBar_notify"), View.GONE);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			case -1:
				contentview = mNotification.contentView;
				contentview.setTextViewText(MResource.getIdByName(mContext,
						"id", "lb_update_percent"), progress + "%");
				contentview.setProgressBar(MResource.getIdByName(mContext,
						"id", "lb_progressBar_notify"), 100, progress, false);
				contentview.setViewVisibility(MResource.getIdByName(mContext,
						"id", "lb_text_content_layout"), View.GONE);
				contentview.setViewVisibility(MResource.getIdByName(mContext,
						"id", "lb_progressBar_notify"), View.VISIBLE);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				// Reaching 100 swaps in the completion layout and stops the service.
				if (progress == 100) {
					showFinishNotify();
					DownloadService.this.stopSelf();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initNotifyView();
		initButtonReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		killReceiver();
	}

	private void initNotifyView() {
		mBuilder = new NotificationCompat.Builder(mContext);
		// Shared by showNotify and showFinishNotify; ongoing and not auto-cancelled, so the user
		// cannot swipe it away.
		mBuilder
				.setTicker("正在下载中")
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true)
				.setAutoCancel(false)
				.setSmallIcon(AppUtil.getApplicationIcon(mContext))
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								AppUtil.getApplicationIcon(mContext)));
	}

	private void showNotify() {

		// On a resume the existing view only gets the new percent and bar; the first call builds
		// the layout and its click intent.
		if (mNotification != null) {
			contentview = mNotification.contentView;
			contentview.setTextViewText(MResource.getIdByName(mContext, "id",
					"lb_update_percent"), progress + "%");
			contentview.setProgressBar(MResource.getIdByName(mContext, "id",
					"lb_progressBar_notify"), 100, progress, false);
		} else {
			contentview = new RemoteViews(mContext.getPackageName(),
					MResource.getIdByName(mContext, "layout",
							"default_lb_download_progress"));
			contentview.setImageViewResource(
					MResource.getIdByName(mContext, "id", "lb_update_icon"),
					AppUtil.getApplicationIcon(mContext));
			contentview.setTextViewText(
					MResource.getIdByName(mContext, "id", "lb_icon_text"),
					AppUtil.getAppName(mContext));
			contentview.setTextViewText(MResource.getIdByName(mContext, "id",
					"lb_update_percent"), progress + "%");
			contentview.setProgressBar(MResource.getIdByName(mContext, "id",
					"lb_progressBar_notify"), 100, progress, false);
			Intent downIntent = new Intent(TAG);
			// The request code is whatever status is set at build time; FLAG_UPDATE_CURRENT reuses
			// a matching pending intent and refreshes its extras.
			PendingIntent allIntent = PendingIntent.getBroadcast(mContext,
					LBApplication.STATUS, downIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			contentview.setOnClickPendingIntent(
					MResource.getIdByName(mContext, "id",
							"lb_download_progress_layout"), allIntent);
			mNotification = mBuilder.build();
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotification.contentView = contentview;
		}
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	private void showFinishNotify() {
		contentview = new RemoteViews(mContext.getPackageName(),
				MResource.getIdByName(mContext, "layout",
						"default_lb_download_progress"));
		contentview.setImageViewResource(
				MResource.getIdByName(mContext, "id", "lb_update_icon"),
				AppUtil.getApplicationIcon(mContext));
		contentview.setTextViewText(
				MResource.getIdByName(mContext, "id", "lb_icon_text"),
				AppUtil.getAppName(mContext));
		contentview.setTextViewText(MResource.getIdByName(mContext, "id",
				"lb_pause_update"), "已完成，");
		contentview.setTextViewText(MResource.getIdByName(mContext, "id",
				"lb_go_update"), "点击安装");
		contentview.setTextViewText(MResource.getIdByName(mContext, "id",
				"lb_update_percent"), "100%");
		contentview.setProgressBar(MResource.getIdByName(mContext, "id",
				"lb_progressBar_notify"), 100, 100, false);
		contentview.setViewVisibility(MResource.getIdByName(mContext, "id",
				"lb_text_content_layout"), View.VISIBLE);
		contentview.setViewVisibility(MResource.getIdByName(mContext, "id",
				"lb_progressBar_notify"), View.GONE);
		mNotification = mBuilder.build();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.contentView = contentview;
		Intent downIntent = new Intent(TAG);
		PendingIntent finishIntent = PendingIntent.getBroadcast(mContext,
				LBApplication.STATUS, downIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = finishIntent;
		// Cancelling before notifying forces a full redraw with the new layout and content intent.
		mNotificationManager.cancel(NOTIFY_ID);
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	public void getDownloaderInfo(CallBack callBack) {
		// First start: size the file on a worker thread, then continue through the callback. Later
		// starts resume at once from the saved offsets.
		if (currentInfo == null) {
			init(callBack);
		} else {
			callBack.tokenFileSize();
		}
	}

	private void init(final CallBack callBack) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				RandomAccessFile raf = null;
				HttpURLConnection httpURLConnection = null;
				try {
					URL url = new URL(downloadUrl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(8000);
					httpURLConnection.setRequestMethod("GET");
					// The file is pre-allocated to the reported length so later writes can seek to
					// any offset and fill it in place.
					fileSize = httpURLConnection.getContentLength();
					File file = new File("/sdcard/UpdateRelease.apk");
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					raf = new RandomAccessFile(file, "rwd");
					raf.setLength(fileSize);
					// currentInfo is created only after the file is allocated, so a failure before
					// this leaves it null and the next start sizes again.
					currentInfo = new DownloadInfo(0, 0, 0);
					callBack.tokenFileSize();
				} catch (Exception e) {
					e.printStackTrace();
					// Only an active download is switched to paused on failure; a pause or cancel
					// already in effect is left alone.
					if (LBApplication.STATUS == -1) { // 失败时暂停，可点击继续下载重试
						pause();
					}
				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			}
		});
	}

	private interface CallBack {
		void tokenFileSize();
	}

	/**
	 * 下载服务Binder
	 */
	public class DownloadBinder extends Binder {

		/**
		 * 开始下载
		 */
		public void start() {
			showNotify();
			getDownloaderInfo(new CallBack() {

				@Override
				public void tokenFileSize() {
					startDownload();
				}
			});
		}

		/**
		 * 设置下载地址
		 */
		public void setDownloadUrl(String url) {
			downloadUrl = url;
		}

		public void setStatus(int status) {
			LBApplication.STATUS = status;
		}

		public void setHandler(Handler handler) {
			notifyHandler = handler;
		}

		public void cancelNotify() {
			currentInfo = null;
			mHandler.sendEmptyMessage(-4);
		}

		public int getProgress() {
			return progress;
		}

		public void addCallback(UpdateManager.ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}
	}

	private String downloadUrl;
	private int lastRate = 0;

	private void startDownload() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection httpURLConnection = null;
				RandomAccessFile raf = null;
				InputStream in = null;
				try {
					URL url = new URL(downloadUrl);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(8000);
					httpURLConnection.setRequestMethod("GET");
					// Resumes at start plus completed bytes: with 4096 bytes done of 10000, it
					// asks for bytes=4096-10000 and seeks the file to 4096.
					httpURLConnection.setRequestProperty("Range", "bytes="
							+ (currentInfo.getStartPos() + currentInfo.getCompeleteSize())
							+ "-" + fileSize);
					httpURLConnection.connect();
					raf = new RandomAccessFile("/sdcard/UpdateRelease.apk", "rwd");
					raf.seek(currentInfo.getStartPos() + currentInfo.getCompeleteSize());
					in = httpURLConnection.getInputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					int total = currentInfo.getCompeleteSize();
					while ((len = in.read(buffer)) != -1) {
						raf.write(buffer, 0, len);
						total += len;
						currentInfo.setCompeleteSize(total);
						// Status is checked after each chunk of up to 1 KB, so a pause or cancel
						// takes effect within one buffer. The completed size is saved first, so a
						// resume continues from the right byte.
						if (LBApplication.STATUS == -4) {
							try {
								if (in != null) {
									in.close();
								}
								if (raf != null) {
									raf.close();
								}
								if (httpURLConnection != null) {
									httpURLConnection.disconnect();
								}
								mHandler.sendEmptyMessage(-4);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						} else if (LBApplication.STATUS == -2) {
							mHandler.sendEmptyMessage(-2);
							break;
						}
						// Percent is computed from bytes, so 5120 of 10240 gives 50. The
						// notification and callback fire only when the percent rises at least one
						// point past lastRate, which caps updates near one hundred.
						progress = (int) ((float) total / fileSize * 100);
						if (progress >= lastRate + 1) {
							mHandler.sendEmptyMessage(-1);
							lastRate = progress;
							if (callback != null) {
								callback.OnBackResult(progress);
							}
						}
						// At 100 the status becomes -3, so a notification tap installs the file;
						// the callback gets -3 as a done signal instead of a percent.
						if (progress == 100) {
							LBApplication.STATUS = -3;
							if (callback != null) {
								callback.OnBackResult(-3);
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (LBApplication.STATUS == -1) { // 失败时暂停，可点击继续下载重试
						pause();
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (raf != null) {
							raf.close();
						}
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 初始化点击通知的广播接收器
	 */
	private void initButtonReceiver() {
		receiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * 定义广播接收器
	 */
	private class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TAG)) {
				// The same tap pauses a running download, resumes a paused one, or installs a
				// finished one; any other status ignores it.
				switch (LBApplication.STATUS) {
				case -1:
					pause();
					break;
				case -2:
					// Status is set to downloading before start, so the worker loop does not exit
					// at once. mHandler then redraws the running view, and the client handler is
					// told it resumed.
					LBApplication.STATUS = -1;
					binder.start();
					mHandler.sendEmptyMessage(LBApplication.STATUS);
					notifyHandler.sendEmptyMessage(-1);
					break;
				case -3:
					AppUtil.installApk(mContext, "/sdcard/UpdateRelease.apk");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 暂停下载：通知栏和对话框都显示为已暂停
	 */
	private void pause() {
		// Pause redraws the notification through mHandler and tells the client handler; a running
		// loop stops at its next chunk when it sees -2.
		LBApplication.STATUS = -2;
		mHandler.sendEmptyMessage(LBApplication.STATUS);
		notifyHandler.sendEmptyMessage(-2);
	}

	/**
	 * 杀死Receiver
	 */
	private void killReceiver() {
		if (receiver != null) {
			try {
				// An unregister failure is printed and ignored so onDestroy still completes.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消notification
	 */
	private void cancelNotification() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFY_ID);
		}
	}
}
