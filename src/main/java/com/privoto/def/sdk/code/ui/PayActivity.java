/*
 * Shows a PayView built with the static listeners list, which must be set before launch. Pressing
 * back runs the default back handling and then reports a cancellation as paymentError, with code
 * -1 and money 0, to each listener. FloatWebActivity notifies this same list.
 */
package com.privoto.def.sdk.code.ui;

import android.os.Bundle;

import com.privoto.def.sdk.code.bean.PaymentErrorMsg;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.view.PayView;

import java.util.List;

public class PayActivity extends BaseActivity {
    public static List<OnSDKListener> listeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayView pay = new PayView(this, listeners);
        pushView2Stack(pay.getContentView());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PaymentErrorMsg  error = new PaymentErrorMsg ();
        error.setCode(-1);
        error.setMsg("支付取消");
        error.setMoney(0f);
        for (OnSDKListener listener : listeners) {
            listener.paymentError(error);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
