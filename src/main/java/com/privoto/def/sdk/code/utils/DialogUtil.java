/*
 * Shows and hides a single modal dialog kept in static fields. It is either a loading dialog with
 * a spinning image or a prompt with confirm and cancel buttons. Each showDialog call builds a
 * fresh Dialog from named resources and replaces the previous reference, so dismissDialog only
 * closes the most recent one. ISSHOW is set by the loading variants through init, but not by the
 * prompt variant, while isShowing asks the current dialog directly.
 */
package com.privoto.def.sdk.code.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.sdk.utils.MResource;

@SuppressLint("NewApi")
public class DialogUtil {

	/**
	 * Set true by init and false by dismissDialog after a dismissal; the prompt built by
	 * initDialog leaves it unchanged.
	 */
	public static boolean ISSHOW = false;
	private static Dialog mDialog;
	private static TextView mTextView;
	private static TextView mAlertTextView;
	private static TextView mConfirmTv, mCancelTv;
	private static ImageView mImageView;
	public static View view;

	/**
	 * Builds a non-cancelable loading dialog, and keeps the spinner image so callers can start and
	 * stop its animation.
	 */
	private static void init(Context context) {
		mDialog = new Dialog(context, MResource.getIdByName(context, "style",
				"default_lb_Custom_Dialog"));
		view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", "default_lb_loading"),
				null);
		mImageView = (ImageView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_circle_iv"));
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mTextView = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_msg_tv"));
		mDialog.setContentView(view);
		ISSHOW = true;
	}

	/**
	 * Builds the prompt layout; mImageView is not touched, so it still refers to the last loading
	 * dialog's spinner.
	 */
	private static void initDialog(Context context) {
		mDialog = new Dialog(context, MResource.getIdByName(context, "style",
				"default_lb_Custom_Dialog"));
		view = LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout",
						"default_lb_float_exit"), null);
		mTextView = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_msg_tv"));
		mAlertTextView = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_alert_msg_tv"));
		mConfirmTv = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_confirm_tv"));
		mCancelTv = (TextView) view.findViewById(MResource.getIdByName(
				context, "id", "lb_cancel_tv"));
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(view);
	}

	/**
	 * 显示 不可取消
	 */
	public static void showDialog(Context context, String msg) {
		try {
			init(context);
			// An empty msg keeps the layout's default text.
			if (!"".equals(msg)) {
				mTextView.setText(msg);
			}
			// A freshly built dialog is not showing yet, so it normally shows here; any exception
			// is printed and swallowed.
			if (mDialog != null && !mDialog.isShowing()) {
				mImageView.startAnimation(rotaAnimation());
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(Context context, String msg,
			boolean isOnlyConfirm, View.OnClickListener listener) {
		try {
			initDialog(context);
			if (!"".equals(msg)) {
				mTextView.setText(msg);
			}
			// Only-confirm mode hides the extra alert line; otherwise it stays visible alongside
			// the message.
			if (isOnlyConfirm) {
				mAlertTextView.setVisibility(View.GONE);
			} else {
				mAlertTextView.setVisibility(View.VISIBLE);
			}
			// Both buttons share one listener, which must tell them apart by the clicked view's
			// id; nothing here dismisses the dialog.
			mConfirmTv.setOnClickListener(listener);
			mCancelTv.setOnClickListener(listener);
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialog(Context ctx, boolean cancelable, String msg) {
		try {
			init(ctx);
			if (!"".equals(msg)) {
				mTextView.setText(msg);
			}
			if (mDialog != null && !mDialog.isShowing()) {
				// Replaces init's non-cancelable default, so true lets the back key dismiss the
				// loading dialog.
				mDialog.setCancelable(cancelable);
				mImageView.startAnimation(rotaAnimation());
				mDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissDialog() {
		try {
			if (mDialog != null) {
				// Only a showing dialog is dismissed and cleared; one that was built but never
				// shown keeps its reference and ISSHOW.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mImageView.clearAnimation();
					mDialog = null;
					DialogUtil.ISSHOW = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Animation rotaAnimation() {
		// Turns 355 degrees around the view's centre every 888 ms, repeating forever; the linear
		// interpolator keeps the speed constant.
		RotateAnimation ra = new RotateAnimation(0, 355,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setInterpolator(new LinearInterpolator());
		ra.setDuration(888);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setStartOffset(0);
		ra.setRepeatMode(Animation.RESTART);
		return ra;
	}

	public static boolean isShowing() {
		if (mDialog != null) {
			return mDialog.isShowing();
		} else {
			return false;
		}

	}
}
