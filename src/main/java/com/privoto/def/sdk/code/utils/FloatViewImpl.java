/*
 * Shows a draggable floating ball as an overlay window, with a side menu that opens on a tap, a
 * drop zone at the bottom for dismissing the ball, and full-screen confirm dialogs. Only one
 * instance exists at a time, and it comes from getInstance. Its init measures the screen, clears
 * leftover windows, adds the ball and starts a shake listener that calls getInstance again, which
 * builds a new ball only after the old one was removed. Touch events on the ball drive most state:
 * moves drag the window, taps at an edge toggle the menu, and a release either snaps the ball to
 * the nearer edge or, inside the drop zone, swaps it for a confirm dialog. Views, layout params
 * and screen size are static and shared with the static helpers, while drag state, menu flags and
 * the idle-icon timers belong to the instance.
 */
package com.privoto.def.sdk.code.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.Logger;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.Md5Util;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.LBSDKManager;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.tools.DefaultConfigs;

import java.net.URLEncoder;
import java.util.List;

@SuppressLint("NewApi")
public class FloatViewImpl {
	/**
	 * Single shared instance; removeFloatView sets it back to null so the next getInstance call
	 * builds fresh windows.
	 */
	private static FloatViewImpl instance = null;

	/**
	 * Application context set in init; the static helpers rely on it and on inflater and
	 * mWindowManager, which are also filled during init.
	 */
	private static Context mContext;
	/**
	 * True while the account dialog is shown; closePopWindow clears it.
	 */
	public static boolean isShow = false;
	private static LinearLayout mFloatLayout;
	/** 添加menu功能 */
	private static LinearLayout menuFloatlayout;
	private static LinearLayout floatHidePlace; // 隐藏按钮功能
	/** 支持全屏特效 */
	private static LinearLayout popWindow; // 退出确认框

	/**
	 * Set in createFloatView and used by the static dialog and drop-zone builders, so those need a
	 * prior getInstance call.
	 */
	private static LayoutInflater inflater;

	/**
	 * Ball image inside mFloatLayout; its drawable reflects the idle and edge stages set by
	 * changeFloatIcon.
	 */
	private ImageView floatBtn;

	/** 添加menu功能 */
	private LinearLayout floatHelpLayout;
	/**
	 * Menu entries found in getViewId; the click listener tells them apart by view id.
	 */
	private LinearLayout floatUserCenterLayout;
	private LinearLayout floatSwitchAccount;

	/**
	 * The ball's top-left position in pixels lives in x and y, rewritten on every drag and snap.
	 */
	private static LayoutParams wmParams;
	/**
	 * Menu window params, positioned beside the ball in showMenu.
	 */
	private static LayoutParams wmParamsMenu;
	/**
	 * Drop-zone params; isReady stays false while they are null.
	 */
	private static LayoutParams placeParams;
	/**
	 * Params for whichever confirm dialog is open; both dialog builders replace them.
	 */
	private static LayoutParams popParams;

	private static WindowManager mWindowManager;

	/**
	 * Raw screen coordinates of the press and of the latest move or release, compared to tell a
	 * tap from a drag.
	 */
	private int startX, startY;
	private int endX, endY;
	/**
	 * Finger offset inside the ball at press time, subtracted while dragging so the ball keeps its
	 * place under the finger.
	 */
	private int mTouchX;
	private int mTouchY;

	/**
	 * 悬浮球的状态
	 */
	private enum FloatStatus {
		FLOAT_SINGLE, FLOAT_MENU, FLOAT_TICK, FLOAT_TICK_FIX
	}

	/**
	 * SINGLE after a press, TICK_FIX after 3 s idle, TICK after 2 s more, MENU while the menu is
	 * open.
	 */
	private FloatStatus windowState = FloatStatus.FLOAT_SINGLE;
	/**
	 * rightFlag marks a menu opened from the left edge and leftFlag one opened from the right
	 * edge; a second tap on that side closes it.
	 */
	private boolean rightFlag, leftFlag; // 默认单个显示
	/**
	 * Edge the ball is docked at; chooses the menu side and the edge icon.
	 */
	private boolean isRight; // 默认在左边

	/**
	 * True between press and release; the timers and the drop zone check it.
	 */
	private boolean isPressed = false;

	/**
	 * Filled in resetParams; Max_Y leaves out the status bar height.
	 */
	private static int Max_X, Max_Y; // 屏幕的宽度和高度

	/**
	 * Only the first idle timer is kept so it can be cancelled; the second one stops itself
	 * through its own checks.
	 */
	private CountDownTimer countDownTimer = null;

	/**
	 * Below this level the windows use the phone or system-alert types and dragging skips the
	 * status-bar correction.
	 */
	private static final int SDK_VERSION = Build.VERSION_CODES.KITKAT;
	/**
	 * 悬浮球 所占的宽度和高度
	 */
	private static final int FLOAT_WIDTH_HEIGHT = 48;
	// 如果移动距离超过这个值，即判定为移动。否则为点击。
	private static final int FLOAT_MOVE_SIZE = 10;
	/** 悬浮menu与悬浮球的距离 **/
	private static final int FLOAT_MENU_DISTANCE = 10;
	/** 移动的最大范围 **/
	private static final int FLOAT_MENU_REMOVE = 20;
	/**
	 * 悬浮球\"X\"的位置宽度和高度
	 */
	private static final int FLOAT_HIDE_X = 170;
	/**
	 * Drop-zone offsets in dp: the zone is centred horizontally and its top sits 108 dp above
	 * Max_Y.
	 */
	private static final int FLOAT_HIDE_Y = 108;
	private static final int FLOAT_HIDE_WIDTH = 170;
	private static final int FLOAT_HIDE_HEIGHT = 34;

	/**
	 * Created in init; stop() pauses it whenever the ball is removed or a web page opens.
	 */
	public static SensorManagerHelper sensor; // 摇一摇

	/**
	 * Uses the application context so the static fields hold no activity.
	 */
	private FloatViewImpl(Context context) {
		init(context.getApplicationContext());
	}

	/**
	 * Synchronized so concurrent first calls create one instance; later calls ignore the context
	 * argument.
	 */
	public static synchronized FloatViewImpl getInstance(Context context) {
		if (instance == null) {
			instance = new FloatViewImpl(context);
		}
		return instance;
	}

	/**
	 * resetParams must fill Max_X and Max_Y before createFloatView places the ball halfway down.
	 * Its removeFloat also stops any earlier sensor and nulls instance, but getInstance assigns
	 * the new object once the constructor returns.
	 */
	protected void init(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		resetParams();
		createFloatView();
		sensor = new SensorManagerHelper(mContext);
		sensor.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
			@Override
			public void onShake() {
				// Shaking brings the ball back only when logged in, with no dialog open and this
				// app's task on top.
				if(LBAppService.isLogin) {
					if(popWindow == null && isShowFloatView()) {
						getInstance(mContext);
					}
				}
			}
		});
	}

	/**
	 * Compares the top activity's package in the most recent task with this app's package; any
	 * exception, such as an empty list at get(0), yields false.
	 */
	public boolean isShowFloatView() {
		try {
			ActivityManager mActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
			if(AppUtil.getPackageName(mContext).equals(rti.get(0).topActivity.getPackageName())){
				return true;
			}
			return false;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重置参数
	 */
	private void resetParams() {
		// Example: a 1080x1920 display with a 72 px status bar gives Max_X 1080 and Max_Y 1848.
		Display display = mWindowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		Max_X = point.x;
		Max_Y = point.y - AppUtil.getStatusBarHeight(mContext);
		rightFlag = false;
		leftFlag = false;
		// Removing leftovers here keeps a rebuild from stacking a second ball, zone or dialog.
		removeFloat();
		removeFloatHidePlace(mContext);
		closePopWindow();
	}

	private void createFloatView() {
		inflater = LayoutInflater.from(mContext);
		// Both layouts are inflated without a parent because each becomes the root of its own
		// overlay window.
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "default_lb_float_circle"), null);
		/* 添加menu */
		menuFloatlayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "default_lb_float_menu"), null);

		wmParams = new LayoutParams();
		wmParamsMenu = new LayoutParams();
		// 设置window type 兼容android 4.4 以下版本
		Logger.msg(mContext, "当前android版本：" + Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT < SDK_VERSION){
			wmParams.type = LayoutParams.TYPE_PHONE;
			wmParamsMenu.type = LayoutParams.TYPE_PHONE;
		}else{
			wmParams.type = LayoutParams.TYPE_TOAST;
			wmParamsMenu.type = LayoutParams.TYPE_TOAST;
		}
		wmParams.format = PixelFormat.RGBA_8888;
		wmParamsMenu.format = PixelFormat.RGBA_8888;
		// Touches elsewhere still reach the app and the ball takes no focus;
		// FLAG_WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events that close the menu.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParamsMenu.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParamsMenu.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParamsMenu.x = 0;
		// If dip2px(48) gives 144, a Max_Y of 1848 puts the ball at y (1848 - 144) / 2 = 852.
		wmParams.y = wmParamsMenu.y = (Max_Y - AppUtil.dip2px(FLOAT_WIDTH_HEIGHT)) / 2;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParamsMenu.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParamsMenu.height = LayoutParams.WRAP_CONTENT;

		mWindowManager.addView(mFloatLayout, wmParams);

		// Views must be found before the measure calls and the listener, which use floatBtn and
		// the menu size.
		getViewId();
		// UNSPECIFIED measuring gives the menu's natural size before it is attached, which
		// showMenu needs to centre it.
		mFloatLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		menuFloatlayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		mFloatLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				// 触摸悬浮窗时更新窗口状态
				switch (event.getAction()) {
				// A press resets the icon and the state to SINGLE, which makes any running idle
				// timer cancel itself at its next tick.
				case MotionEvent.ACTION_DOWN:
					isPressed = true;
					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					mTouchX = (int) event.getX();
					mTouchY = (int) event.getY();
					floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon"));
					windowState = FloatStatus.FLOAT_SINGLE;
					break;
				case MotionEvent.ACTION_MOVE:
					isPressed = true;
					endX = (int) event.getRawX();
					endY = (int) event.getRawY();
					updateFloatPosition(true);

					// Moving more than 20 px on either axis closes an open menu and, through
					// updateViewStatus, shows the drop zone.
					if (Math.abs(startY - endY) > FLOAT_MENU_REMOVE || (Math.abs(startX - endX) > FLOAT_MENU_REMOVE)) {
						if (rightFlag) {
							removeMenu();
							windowState = FloatStatus.FLOAT_SINGLE;
							rightFlag = false;
						}
						if (leftFlag) {
							removeMenu();
							windowState = FloatStatus.FLOAT_SINGLE;
							leftFlag = false;
						}
						updateViewStatus();
					}
					break;
				case MotionEvent.ACTION_UP:
					isPressed = false;
					endX = (int) event.getRawX();
					endY = (int) event.getRawY();

					int x = Math.abs(endX - startX);
					int y = Math.abs(endY - startY);
					// Example: press at (100, 500) and release at (105, 508) give distances 5 and
					// 8, both within 10, so this counts as a tap.
					if (x <= FLOAT_MOVE_SIZE && y <= FLOAT_MOVE_SIZE) { // 拖动的距离很小时，打开menu
						// Within 10 px of the right-docked x the ball counts as docked right, and
						// the tap toggles the menu on its left.
						int right_x = Math.abs(wmParams.x - (Max_X - AppUtil.dip2px(FLOAT_WIDTH_HEIGHT)));
						if (right_x <= FLOAT_MENU_DISTANCE) {
							isRight = true;
							if (!leftFlag) {
								leftFlag = true;
								windowState = FloatStatus.FLOAT_MENU;
								showMenu(true);
							} else {
								leftFlag = false;
								removeMenu();
								windowState = FloatStatus.FLOAT_SINGLE;
							}
						}
						// Docked at the left edge: the tap toggles the menu on the ball's right.
						if (wmParams.x <= FLOAT_MENU_DISTANCE) {
							isRight = false;
							if (!rightFlag) {
								rightFlag = true;
								windowState = FloatStatus.FLOAT_MENU;
								showMenu(false);
							} else {
								rightFlag = false;
								removeMenu();
								windowState = FloatStatus.FLOAT_SINGLE;
							}
						}
						// Snapping after a tap too makes a ball released near an edge land exactly
						// on it.
						updateFloatPosition(false);
					} else { // 拖动的距离大时，menu自动关闭
						if (rightFlag) {
							removeMenu();
							windowState = FloatStatus.FLOAT_SINGLE;
							rightFlag = false;
						}
						if (leftFlag) {
							removeMenu();
							windowState = FloatStatus.FLOAT_SINGLE;
							leftFlag = false;
						}
						// Example: with Max_X 1080, a release at x 600 is past 540 and snaps
						// right.
						updateFloatPosition(false);
					}
					// isPressed is false here, so this either swaps the ball for the exit dialog
					// or just removes the zone.
					updateViewStatus();
					changeFloatIcon(isRight);
					break;
				// These coordinates are relative to the ball window, so menuOutSide tests the menu
				// bounds in that frame.
				case MotionEvent.ACTION_OUTSIDE:
					int touchX = (int) event.getX();
					int touchY = (int) event.getY();
					menuOutSide(touchX, touchY);
					break;
				}
				return true;
			}
		});
		changeFloatIcon(isRight);
	}

	/*
	 * 用户点击menu外部，执行menu关闭
	 */
	private void menuOutSide(int x, int y) {
		// Skipped once the icon has reached the edge stage.
		if (windowState != FloatStatus.FLOAT_TICK) {
			int fl_top = menuFloatlayout.getTop();
			int fl_bottom = menuFloatlayout.getBottom();
			// Ball on the right: the menu lies to its left, so only x between minus the menu's
			// right edge and 0 keeps it open, with y between the menu's top and bottom.
			if (isRight) {
				int fl_len = menuFloatlayout.getRight();
				if ((x <= -fl_len || x >= 0) || (!(y > fl_top && y < fl_bottom))) {
					closeMenu();
				}
			} else {
				// Ball on the left: x must lie between the ball's right edge and that plus the
				// menu's right edge.
				int fl_len = floatBtn.getRight();
				int menu_len = menuFloatlayout.getRight();
				if ((x <= fl_len || x >= (fl_len + menu_len)) || (!(y > fl_top && y < fl_bottom))) {
					closeMenu();
				}
			}
		}
	}

	/*
	 * 关闭menu
	 */
	private void closeMenu() {
		removeMenu();
		leftFlag = false;
		rightFlag = false;
		windowState = FloatStatus.FLOAT_SINGLE;
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		changeFloatIcon(isRight);
	}

	/**
	 * 拖动时显示底部隐藏区域，松开时若落在隐藏区域内则弹出确认框
	 */
	private void updateViewStatus() {
		// A hidden ball only clears the zone.
		if (floatBtn.getVisibility() == View.VISIBLE) {
			if (isPressed) {
				// Logged-out users get no drop zone; dragging only moves the ball.
				if (!LBAppService.isLogin) {
					return;
				}
				createFloatHidePlace(mContext);
				showFloatHideBg();
			} else {
				// Dropped inside the zone, the ball and menu are removed and the exit dialog takes
				// their place.
				if (isReady()) {
					removeFloatView();
					createPopWindow(mContext);
				}
				removeFloatHidePlace(mContext);
			}
		} else {
			removeFloatHidePlace(mContext);
		}
	}

	/*
	 * 移除menu
	 */
	private void removeMenu() {
		// getParent is non-null only while attached, so a second call does nothing.
		if (menuFloatlayout.getParent() != null) {
			mWindowManager.removeView(menuFloatlayout);
		}
	}

	/**
	 * 更新悬浮球位置
	 */
	private void updateFloatPosition(boolean isupdate) {
		if (isupdate) {
			// Example: a raw x of 400 with a 30 px finger offset puts the ball at x 370.
			wmParams.x = endX - mTouchX;
			if (Build.VERSION.SDK_INT < SDK_VERSION) {
				wmParams.y = endY - mTouchY;
			} else {
				// From KitKat on, the status bar height is taken off raw y, matching how Max_Y is
				// measured.
				wmParams.y = endY - mTouchY - AppUtil.getStatusBarHeight(mContext);
			}
			floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon"));
		} else if (wmParams.x <= Max_X / 2) {
			wmParams.x = 0;
			isRight = false;
		} else {
			wmParams.x = Max_X - AppUtil.dip2px(FLOAT_WIDTH_HEIGHT);
			isRight = true;
		}
		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}

	/*
	 * 顯示menu
	 */
	private void showMenu(boolean onRight) {

		if (onRight) {
			// The menu's right edge sits 10 px left of the ball, using the width measured in
			// createFloatView.
			wmParamsMenu.x = Max_X - AppUtil.dip2px(FLOAT_WIDTH_HEIGHT) - menuFloatlayout.getMeasuredWidth() - FLOAT_MENU_DISTANCE;
			// Centres the menu on the ball: y 800, a 144 px ball and a 200 px menu give 800 + 72 -
			// 100 = 772.
			wmParamsMenu.y = wmParams.y + AppUtil.dip2px(FLOAT_WIDTH_HEIGHT) / 2 - menuFloatlayout.getMeasuredHeight() / 2;
		} else {
			wmParamsMenu.x = AppUtil.dip2px(FLOAT_WIDTH_HEIGHT) + FLOAT_MENU_DISTANCE;
			wmParamsMenu.y = wmParams.y + AppUtil.dip2px(FLOAT_WIDTH_HEIGHT) / 2 - menuFloatlayout.getMeasuredHeight() / 2;
		}
		floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon"));
		// Callers reach here only when their side's flag was false.
		mWindowManager.addView(menuFloatlayout, wmParamsMenu);
	}

	/*
	 * 布局初始化
	 */
	private void getViewId() {
		// Ids are resolved by resource name at runtime.
		floatBtn = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "lb_float_btn"));
		floatHelpLayout = (LinearLayout) menuFloatlayout.findViewById(MResource.getIdByName(mContext, "id", "lb_float_help_layout"));
		floatUserCenterLayout = (LinearLayout) menuFloatlayout.findViewById(MResource.getIdByName(mContext, "id", "lb_float_user_center_layout"));
		floatSwitchAccount = (LinearLayout) menuFloatlayout.findViewById(MResource.getIdByName(mContext, "id", "lb_float_logout_layout"));

		floatHelpLayout.setOnClickListener(click);
		floatUserCenterLayout.setOnClickListener(click);
		floatSwitchAccount.setOnClickListener(click);

	}

	/*
	 * 布局控件的响应事件
	 */
	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!LBAppService.isLogin) {
				return;
			}
			// 帮助
			if (floatHelpLayout != null && v.getId() == floatHelpLayout.getId()) {
				// Each entry first calls removeFloat, which clears the ball, menu and instance.
				removeFloat();
				web("帮助", DefaultConfigs.DEFAULT_URL_PAY_HELP);
			}
			// 个人中心
			else if (floatUserCenterLayout != null && v.getId() == floatUserCenterLayout.getId()) {
				removeFloat();
				// The user centre page gets the signed query from url().
				web("个人中心", url(DefaultConfigs.DEFAULT_URL_Float_USER));
			}
			// 切换账号
			else if (floatSwitchAccount != null && v.getId() == floatSwitchAccount.getId()) {
				removeFloat();
				// The dialog's cancel button calls getInstance to bring the ball back.
				createSwitchAccountWindow(mContext);
			}
		}
	};

	/**
	 * Builds nothing while any dialog is open, so the two builders never show two at once.
	 */
	public void createSwitchAccountWindow(Context context) {
		if (popWindow == null) {
			isShow = true;
			popWindow = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "default_lb_float_exit"), null);
			// Reuses the exit layout, with its alert line hidden and a logout question shown
			// instead.
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_alert_msg_tv")).setVisibility(View.GONE);
			TextView msg = (TextView) popWindow.findViewById(MResource.getIdByName(context, "id", "lb_msg_tv"));
			msg.setText("是否注销账号？");
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_confirm_tv")).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopWindow();
					LBSDKManager.getInstance().logout();
				}
			});
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_cancel_tv")).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getInstance builds a new ball whose init already closes this dialog in
					// resetParams, so the closePopWindow after it finds nothing to remove.
					getInstance(mContext);
					closePopWindow();
				}
			});
			popParams = new LayoutParams();
			// A full-screen, match-parent window makes the dialog cover the whole display.
			popParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			if(Build.VERSION.SDK_INT < SDK_VERSION){
				popParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			}else{
				popParams.type = LayoutParams.TYPE_TOAST;
			}
			popParams.format = PixelFormat.RGBA_8888;
			popParams.width = LayoutParams.MATCH_PARENT;
			popParams.height = LayoutParams.MATCH_PARENT;
			mWindowManager.addView(popWindow, popParams);
		}
	}

	/*
	 * 悬浮图标改变状态（主要是图片改变）
	 */
	public void changeFloatIcon(final boolean isRightFlag) {
		// No countdown starts while a press keeps the ball out of SINGLE.
		if (isPressed && windowState != FloatStatus.FLOAT_SINGLE) {
			return;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// First stage: after 3 s untouched in SINGLE the icon takes its pressed look and the state
		// becomes TICK_FIX.
		countDownTimer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Cancelling on a press or state change keeps onFinish from running.
				if (isPressed || windowState != FloatStatus.FLOAT_SINGLE) {
					this.cancel();
				}
			}

			@Override
			public void onFinish() {
				if (!isPressed && windowState == FloatStatus.FLOAT_SINGLE) {
					floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon_press"));
					windowState = FloatStatus.FLOAT_TICK_FIX;

					// Second stage, 2 s later: isRightFlag, captured when changeFloatIcon was
					// called, picks the left drawable when true, and the state becomes TICK.
					new CountDownTimer(2000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							if (isPressed || windowState != FloatStatus.FLOAT_TICK_FIX) {
								this.cancel();
							}
						}

						@Override
						public void onFinish() {
							if (!isPressed && windowState == FloatStatus.FLOAT_TICK_FIX) {
								floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon_right"));
								if (isRightFlag) {
									floatBtn.setImageResource(MResource.getIdByName(mContext, "drawable", "default_lb_float_icon_left"));
								}
								windowState = FloatStatus.FLOAT_TICK;
							}
						}
					}.start();
				}
			}
		};

		countDownTimer.start();
	}

	/**
	 * 创建一个应用外面弹窗
	 */
	private static void createPopWindow(Context context) {
		// Exit dialog shown after a drop on the zone; it leaves isShow unchanged and its confirm
		// only closes the dialog.
		if (popWindow == null) {
			popWindow = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "default_lb_float_exit"), null);
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_alert_msg_tv")).setVisibility(View.VISIBLE);
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_confirm_tv")).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopWindow();
				}
			});
			popWindow.findViewById(MResource.getIdByName(context, "id", "lb_cancel_tv")).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel brings the ball back the same way as in the account dialog.
					getInstance(mContext);
					closePopWindow();
				}
			});
			popParams = new LayoutParams();
			popParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			if(Build.VERSION.SDK_INT < SDK_VERSION){
				popParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			}else{
				popParams.type = LayoutParams.TYPE_TOAST;
			}
			popParams.format = PixelFormat.RGBA_8888;
			popParams.width = LayoutParams.MATCH_PARENT;
			popParams.height = LayoutParams.MATCH_PARENT;
			mWindowManager.addView(popWindow, popParams);
		}
	}

	/**
	 * 关闭弹窗
	 */
	private static void closePopWindow() {
		// popWindow is nulled so the next builder can create a new dialog.
		if (popWindow != null && popWindow.getParent() != null) {
			isShow = false;
			mWindowManager.removeView(popWindow);
			popWindow = null;
		}
	}

	/**
	 * 创建一个屏幕底部的关闭hide
	 */
	public static void createFloatHidePlace(Context context) {
		// A zone made earlier in the same drag is reused.
		if (floatHidePlace == null) {
			floatHidePlace = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "default_lb_float_hide"), null);
			placeParams = new LayoutParams();
			// Example: Max_X 1080 and a 510 px zone give x = (1080 - 510) / 2 = 285.
			placeParams.x = (Max_X - AppUtil.dip2px(FLOAT_HIDE_X)) / 2;
			placeParams.y = Max_Y - AppUtil.dip2px(FLOAT_HIDE_Y);
			placeParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			// 设置window type 兼容android 4.4 以下版本
			if(Build.VERSION.SDK_INT < SDK_VERSION){
				placeParams.type = LayoutParams.TYPE_PHONE;
			}else{
				placeParams.type = LayoutParams.TYPE_TOAST;
			}
			placeParams.format = PixelFormat.RGBA_8888;
			placeParams.gravity = Gravity.LEFT | Gravity.TOP;
			placeParams.width = AppUtil.dip2px(FLOAT_HIDE_WIDTH);
			placeParams.height = AppUtil.dip2px(FLOAT_HIDE_HEIGHT);
			mWindowManager.addView(floatHidePlace, placeParams);
		}
	}

	/**
	 * 移除 关闭
	 */
	private static void removeFloatHidePlace(Context context) {
		// Nulling the field makes the next drag inflate a fresh zone.
		if (floatHidePlace != null && floatHidePlace.getParent() != null) {
			mWindowManager.removeView(floatHidePlace);
			floatHidePlace = null;
		}
	}

	/**
	 * 判断悬浮球是否位于底部隐藏区域内
	 */
	private boolean isReady() {
		// Uses the raw release point, not the window position: with zone x 285 and width 510, x
		// 400 passes because 400 + 144 < 795, and y must lie below the zone's top.
		if (placeParams != null && endX > placeParams.x && (endX + AppUtil.dip2px(FLOAT_WIDTH_HEIGHT) < (placeParams.x + placeParams.width)) && endY > (placeParams.y)) {
			return true;
		}
		return false;
	}

	/**
	 * 高亮底部隐藏区域
	 */
	private void showFloatHideBg() {
		if (floatHidePlace == null) {
			return;
		}
		if (isReady()) {
			TextView hide = (TextView) floatHidePlace.findViewById(MResource.getIdByName(mContext, "id", "lb_hide"));
			hide.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "default_lb_yellow"));
			hide.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Full teardown: dialog, zone, ball and menu go first, then the shake sensor stops.
	 */
	public static void removeFloat() {
		closePopWindow();
		removeFloatHidePlace(mContext);
		removeFloatView();
		stop();
	}

	/**
	 * 摇一摇
	 */
	public static void stop() {
		if (sensor != null) {
			sensor.stop();
		}
	}

	/**
	 * 移除布局
	 */
	public static void removeFloatView() {
		// The fields still point at the detached views; only instance is reset.
		if (mFloatLayout != null && mFloatLayout.getParent() != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		if (menuFloatlayout != null && menuFloatlayout.getParent() != null) {
			mWindowManager.removeView(menuFloatlayout);
		}
		instance = null;
	}

	/**
	 * 生成带参数的url
	 */
	public String url(String url) {
		// Returns an empty string when logged out.
		if(!LBAppService.isLogin) {
			return "";
		}
		try {
			// random is 0 to 999, and sign is the MD5 of it joined with the app key.
			String random = (int) (Math.random() * 1000) + "";
			String sign = Md5Util.md5(random + AuthCode.appkey);
			// The app name is URL-encoded twice. If any step throws, the assignment never happens
			// and the plain url is returned.
			url += "?gameid=" + LBAppService.gameid + "&username=" + LBAppService.userinfo.getUsername() + "&appid=" + LBAppService.appid + "&gamename=" + URLEncoder.encode(URLEncoder.encode(AppUtil.getAppName(mContext), "utf-8"), "utf-8") + "&pwd=" + LBAppService.userinfo.getPassword() + "&agent=" + LBAppService.agentid + "&gameid=" + LBAppService.gameid + "&random=" + random + "&sign=" + sign;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * 打开一个网页
	 */
	public void web(String name, String url) {
		if(!NetworkImpl.isNetWorkConneted(mContext)) {
			T.showShort(mContext, "网络连接错误，请检查网络");
			return;
		}
		// Shake detection stays off while the page is shown.
		stop();
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// NEW_TASK is needed because mContext is the application context, not an activity.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}

}
