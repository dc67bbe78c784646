/*
 * Shows a verification-code panel and checks the typed text against a shared Code instance before
 * continuing to login. The constructor inflates the layout and draws the first code image. Refresh
 * spins its button and draws a new image. Confirm rejects empty or mismatched input with a short
 * message and, on an exact match, calls the OnShowLoginView callback given by the caller. Focus
 * changes recolour the underline and hide the hint while the field is being edited.
 */
package com.privoto.def.sdk.code.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.ui.LoginActivity;
import com.privoto.def.sdk.code.utils.Code;

public class CodeView extends BaseView {

	private EditText codeEt;
	private ImageView codeIv;
	private TextView confirmTv;
	public Activity acontext;
	private LoginActivity.OnShowLoginView showLogin;
	/**
	 * Static, so every CodeView shares it; each constructor reassigns it from Code.getInstance.
	 */
	private static Code code;
	private ImageView refreshIv;
	private TextView codeLine;

	public CodeView(Activity context,LoginActivity.OnShowLoginView showlogin) {
		code = Code.getInstance();
		acontext = context;
		showLogin = showlogin;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(context,
				"layout", "default_lb_code"), null);
		initUI();
	}

	private void initUI() {
		codeEt = (EditText) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_code_et"));
		codeIv = (ImageView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_code_iv"));
		confirmTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_confrim_tv"));
		refreshIv = (ImageView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_refresh_iv"));
		codeLine = (TextView) content_view.findViewById(MResource.getIdByName(acontext, 
				"id", "lb_code_line"));
		// The image and the later getCode check both come from the same shared instance.
		codeIv.setImageBitmap(code.createBitmap());
		confirmTv.setOnClickListener(this);
		refreshIv.setOnClickListener(this);
		codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
	            EditText et = (EditText) v;
	            if (hasFocus) {
	            	codeLine.setBackgroundColor(Color.parseColor("#f0e125"));
	                // The hint is kept in the view's tag while the field has focus; on focus loss
	                // it is read back from that tag.
	                String hint = et.getHint().toString();
	                et.setTag(hint);
	                et.setHint(null);
	            } else {
	            	codeLine.setBackgroundColor(Color.parseColor("#bebeb9"));
	        		et.setHint(et.getTag().toString());
	            }
			}
		});
	}
	
    public static Animation rotaAnimation() {
        // One full turn about the view's centre in 500 ms at constant speed; the repeat count
        // stays at its default, so the turn plays once.
        RotateAnimation ra = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(500);
        ra.setStartOffset(0);
        ra.setRepeatMode(Animation.RESTART);
        return ra;
    }

	@Override
	public View getContentView() {
		return content_view;
	}
	
	@Override
	public void onClick(View v) {
		if (refreshIv != null && refreshIv.getId() == v.getId()) {
			refreshIv.startAnimation(rotaAnimation());
			codeIv.setImageBitmap(code.createBitmap());
		} else if (confirmTv != null && confirmTv.getId() == v.getId()) {
			// Empty input is rejected before any comparison.
			if (TextUtils.isEmpty(codeEt.getText().toString())) {
				T.showShort(acontext, "验证码不能为空");
				return;
			}
			// The comparison uses equals, so it is case-sensitive: for example, "ab12" does not
			// match "AB12".
			if (!codeEt.getText().toString().equals(code.getCode())) {
				T.showShort(acontext, "验证码不正确");
				return;
			}
			showLogin.show();
		}
	}

}
