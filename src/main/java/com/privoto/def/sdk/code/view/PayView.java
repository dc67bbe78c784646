/*
 * Builds the recharge screen inside a host activity whose intent supplies the role, server,
 * product, amount, mobile number and pay password. On creation it shows the product and a balance
 * of 0, then fetches the token-coin balance in the background. One-key pay sends the order to the
 * server and opens the payment page it returns. Coin pay checks the network marker and the
 * balance, then opens the token-pay page with the order in its query. After either page opens, the
 * host activity is finished.
 */
package com.privoto.def.sdk.code.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.LBAppService;
import com.privoto.def.sdk.code.LBSDKManager;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.ui.FloatWebActivity;
import com.privoto.def.sdk.code.utils.DialogUtil;
import com.privoto.def.sdk.tools.DefaultConfigs;
import com.privoto.def.sdk.tools.DefaultGetDataImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值页面：显示商品和代金币余额，一键支付或代金币支付
 */
@SuppressLint("NewApi")
public class PayView extends BaseView {
	private TextView productNameTv, productDescTv, moneyTv, balanceTv;
	private TextView oneKeyPayTv, coinPayTv;

	private String roleid, serverid, productname, productdesc, attach, mobile, payPassword;
	private int money;
	private float balance = 0;
	/**
	 * Set by each constructor and used by every method and task here, so it refers to the activity
	 * of the most recently created pay screen.
	 */
	public static Activity acontext;

	public PayView(Activity context, List<OnSDKListener> lis) {
		acontext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(MResource.getIdByName(context, "layout",
				"default_lb_pay"), null);
		initUI();
		initData();
	}

	private void initUI() {
		productNameTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_product_name_tv"));
		productDescTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_product_desc_tv"));
		moneyTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_money_tv"));
		balanceTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_balance_tv"));
		oneKeyPayTv = (TextView) content_view.findViewById(MResource
				.getIdByName(acontext, "id", "lb_one_key_pay_tv"));
		coinPayTv = (TextView) content_view.findViewById(MResource.getIdByName(
				acontext, "id", "lb_coin_pay_tv"));

		oneKeyPayTv.setOnClickListener(this);
		coinPayTv.setOnClickListener(this);
	}

	/**
	 * Extras missing from the intent stay null and money defaults to 0. The balance request starts
	 * only after the views are filled, so its result can overwrite the 0 shown.
	 */
	private void initData() {
		Intent intent = acontext.getIntent();
		roleid = intent.getStringExtra("roleid");
		money = intent.getIntExtra("money", 0);
		serverid = intent.getStringExtra("serverid");
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		attach = intent.getStringExtra("attach");
		mobile = intent.getStringExtra("mobile");
		payPassword = intent.getStringExtra("payPassword");

		productNameTv.setText(productname);
		productDescTv.setText(productdesc);
		moneyTv.setText("金额：" + money + "元");
		balanceTv.setText("代金币余额：" + balance);
		new TokenMoneyTask().execute();
	}

	/**
	 * 订单参数：充值信息、用户以及游戏和设备信息
	 */
	private Map<String, Object> order() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("roleid", roleid);
		map.put("money", money);
		map.put("serverid", serverid);
		map.put("productname", productname);
		map.put("productdesc", productdesc);
		map.put("attach", attach);
		map.put("username", LBAppService.userinfo.getUsername());
		map.put("userid", LBAppService.userinfo.getUid());
		map.put("gameid", LBAppService.gameid);
		map.put("appid", LBAppService.appid);
		map.put("agent", LBAppService.agentid);
		map.put("device", LBAppService.dm.getDevice());
		map.put("imei", LBAppService.dm.getImei());
		map.put("deviceinfo", LBAppService.dm.getDeviceinfo());
		return map;
	}

	/**
	 * 获取代金币余额
	 */
	private class TokenMoneyTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", LBAppService.userinfo.getUsername());
			map.put("userid", LBAppService.userinfo.getUid());
			return DefaultGetDataImpl.getInstance(acontext).tokenMoneyPay(map);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The code is compared as text, so a numeric 200 and a string "200" both count. On any
			// other reply the balance stays 0, so coin pay refuses every amount above 0.
			if (result != null && "200".equals(String.valueOf(result.get("code")))) {
				balance = Float.parseFloat(String.valueOf(result.get("money")));
				balanceTv.setText("代金币余额：" + balance);
			}
		}
	}

	/**
	 * 一键支付：创建订单，打开服务器返回的支付页面
	 */
	private class PayTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			return DefaultGetDataImpl.getInstance(acontext).pay(order());
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// The dialog opened in onClick is dismissed before any check, so it closes whether the
			// order failed or succeeded.
			DialogUtil.dismissDialog();
			if (result == null || result.isEmpty()) {
				T.showShort(acontext, "网络连接错误，请检查网络");
				return;
			}
			// On success the payment page opens and the pay screen closes; any other code shows
			// the server's message and keeps the screen open.
			if ("200".equals(String.valueOf(result.get("code")))) {
				web("一键支付", String.valueOf(result.get("url")));
				acontext.finish();
			} else {
				T.showShort(acontext, String.valueOf(result.get("msg")));
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (oneKeyPayTv != null && view.getId() == oneKeyPayTv.getId()) {
			// Shows a progress dialog, which PayTask closes when the server answers.
			DialogUtil.showDialog(acontext, "正在提交订单...");
			new PayTask().execute();
		} else if (coinPayTv != null && view.getId() == coinPayTv.getId()) {
			if (LBSDKManager.NO_NETWORK_RESPONSE.equals(mobile)) {
				T.showShort(acontext, "网络连接错误，请检查网络");
				return;
			}
			// A float balance is compared with whole yuan: 5.5 against 6 is refused, and 6.0
			// against 6 passes.
			if (balance < money) {
				T.showShort(acontext, "代金币余额不足");
				return;
			}
			Map<String, Object> query = order();
			// Coin pay adds the mobile number and pay password to the order, and a missing
			// password is sent as an empty value.
			query.put("mobile", mobile);
			query.put("payPassword", payPassword == null ? "" : payPassword);
			web("代金币支付", DefaultConfigs.DEFAULT_URL_TOKEN_PAY + "?" + encode(query));
			acontext.finish();
		}
	}

	/**
	 * Joins key=value pairs with &, URL-encoding values as UTF-8 and leaving keys as they are. A
	 * value "a b" becomes "a+b", and a null value becomes the text "null". HashMap iteration
	 * decides the order of the pairs.
	 */
	private String encode(Map<String, Object> query) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : query.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * Opens FloatWebActivity in a new task, with the page's url and title as extras.
	 */
	public void web(String title, String url) {
		Intent intent_view = new Intent(acontext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", title);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		acontext.startActivity(intent_view);
	}
}
