/*
 * Drives the pay flow from the example game's pay button, through the pay screen, to the web page
 * of the order. Each case checks the result code the game receives and the orders and balances
 * held by the server. Every case first logs player01 in through the shared login helper. started
 * peeks at the next activity without consuming it, so launchNext can still build that activity
 * afterwards.
 */
package com.privoto.def.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.example.game.GameActivity;
import com.lb.sdk.bean.PayParams;
import com.privoto.def.sdk.code.utils.CloseWindowJavaScriptInterface;
import com.privoto.def.sdk.tools.DefaultConfigs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

public class PayTest extends SdkTest {

	private static boolean started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	/** Presses the game's pay button and shows the pay screen that it opens. */
	private Activity openPay() {
		press("支付");
		// The pay screen is requested asynchronously, so the test waits until an activity has been
		// started.
		waitFor(PayTest::started);
		return launchNext();
	}

	/** Pays with one key: the order is made and its page opens. */
	private Activity oneKeyPay() {
		login();
		Activity pay = openPay();
		// The product name and amount come from the pay request the game sends.
		assertEquals("60钻石", text(pay, "lb_product_name_tv"));
		assertEquals("金额：6元", text(pay, "lb_money_tv"));
		click(pay, "lb_one_key_pay_tv");
		waitFor(PayTest::started);
		// Choosing one-key pay closes the pay screen and opens the order's web page.
		assertTrue(pay.isFinishing());
		Activity page = launchNext();
		assertEquals("一键支付", text(page, "lb_title_tv"));
		// The page address ends with the id of the first order the server recorded.
		assertEquals(server.orders.get(0).get("orderid"), shadowOf(web(page)).getLastLoadedUrl().split("orderid=")[1]);
		assertEquals("unpaid", server.orders.get(0).get("status"));
		assertEquals("player01", server.orders.get(0).get("username"));
		return page;
	}

	private static WebView web(Activity page) {
		return (WebView) find(page, "lb_content_wv");
	}

	@Test
	public void oneKeyPaySucceedsWhenThePageGoesBackToTheGame() {
		Activity page = oneKeyPay();
		((CloseWindowJavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("lb_web")).goToGame();
		// The bridge call goToGame reports success with code 1 and closes the page.
		assertEquals(1, game.payResult.getCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void backOnThePayPageOrThePayScreenFails() {
		Activity page = oneKeyPay();
		click(page, "lb_go_back_tv");
		// Back on the order page reports 0, while back on the pay screen itself reports -1.
		assertEquals(0, game.payResult.getCode());
		assertTrue(page.isFinishing());

		Activity pay = openPay();
		pay.onBackPressed();
		assertEquals(-1, game.payResult.getCode());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void coinPayNeedsTheBalance() throws Exception {
		login();
		Activity pay = openPay();
		click(pay, "lb_coin_pay_tv");
		assertEquals("代金币余额不足", toast());
		// With a zero balance only the toast appears: no new screen starts and the pay screen
		// stays open.
		assertFalse(started() || pay.isFinishing());
		pay.onBackPressed();

		server.accounts.get("player01").balance = 100;
		pay = openPay();
		// A copy the lambda can capture, since pay is reassigned above and is not effectively
		// final.
		Activity shown = pay;
		// The balance loads after the screen opens and is shown with one decimal place, as 100.0.
		waitFor(() -> text(shown, "lb_balance_tv").equals("代金币余额：100.0"));
		click(pay, "lb_coin_pay_tv");
		Activity page = launchNext();
		assertEquals("代金币支付", text(page, "lb_title_tv"));
		String url = shadowOf(web(page)).getLastLoadedUrl();
		assertTrue(url.startsWith(DefaultConfigs.DEFAULT_URL_TOKEN_PAY + "?"));
		// The product name goes into the token-pay query UTF-8 percent-encoded.
		assertTrue(url.contains("productname=" + URLEncoder.encode("60钻石", "utf-8")));
		assertTrue(url.contains("mobile=") && url.contains("payPassword=") && url.contains("username=player01"));
	}

	@Test
	public void showPayRefusesMoneyThatIsNoNumberAndAnEmptyName() {
		login();
		PayParams params = GameActivity.samplePay();
		// A price that carries a unit is not a number and is refused with a toast.
		params.setPrice("6元");
		game.pay.pay(params);
		assertEquals("请输入金额,金额为数字", toast());
		// A fresh sample, so that only the empty name is wrong this time.
		params = GameActivity.samplePay();
		params.setProductName("");
		game.pay.pay(params);
		assertEquals("请输入购买的商品名称", toast());
		// Neither refusal opens a screen or reports a pay result.
		assertFalse(started());
		assertNull(game.payResult);
	}
}
