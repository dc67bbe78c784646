/*
 * Callback contract for SDK outcomes: login success, cancel and error; logout and exit success or
 * error; and payment success, error and cancel. The activities shown keep static lists of these
 * listeners and call paymentError or loginCancel on each one in turn.
 */
package com.privoto.def.sdk.code.domain;

import com.privoto.def.sdk.code.bean.CallBackInfo;
import com.privoto.def.sdk.code.bean.LoginErrorMsg;
import com.privoto.def.sdk.code.bean.LogincallBack;
import com.privoto.def.sdk.code.bean.PaymentCallbackInfo;
import com.privoto.def.sdk.code.bean.PaymentErrorMsg;

public interface OnSDKListener {

    void loginSuccess(LogincallBack info);

    void logoutSuccess(CallBackInfo info);

    void logoutError(CallBackInfo info);

    void paymentSuccess(PaymentCallbackInfo info);

    void paymentError(PaymentErrorMsg errorMsg);

    void paymentCancel(PaymentErrorMsg errorMsg);

    void loginCancel(LoginErrorMsg errorMsg);
    void loginError(LoginErrorMsg errorMsg);

    void exitSuccess(CallBackInfo info);

    void exitError(CallBackInfo info);

}
