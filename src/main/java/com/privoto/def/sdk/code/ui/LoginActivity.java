/*
 * Hosts the login flow as a stack of views. onCreate pushes a LoginView, and callbacks push a
 * CodeView, RegisterView or ShowView on top and later pop them. The static flag tracks the current
 * screen: 0 is login, 1 is the code or one-key registration screen, and 2 is the register form.
 * onBackPressed reads flag to decide whether to ignore the key, pop a view or report loginCancel
 * to every listener in the static listeners list.
 */
package com.privoto.def.sdk.code.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lb.sdk.utils.AppUtil;
import com.lb.sdk.utils.MResource;
import com.lb.sdk.utils.NetworkImpl;
import com.lb.sdk.utils.T;
import com.privoto.def.sdk.code.bean.LoginErrorMsg;
import com.privoto.def.sdk.code.domain.OnSDKListener;
import com.privoto.def.sdk.code.view.CodeView;
import com.privoto.def.sdk.code.view.LoginView;
import com.privoto.def.sdk.code.view.RegisterView;
import com.privoto.def.sdk.code.view.ShowView;

import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * Must be assigned before the activity starts, because onCreate passes it to the views and
     * onBackPressed iterates over it.
     */
    public static List<OnSDKListener> listeners;
    public static int flag = 0;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginView login = new LoginView(this, listeners, onShowView);
        login.setRegisterOnClick(onclick);
        pushView2Stack(login.getContentView());
    }

    private OnShowView onShowView = new OnShowView() {
        @Override
        public void show() {
            // The CodeView callback pops the view and resets flag to 0, so the next back press
            // acts on the login screen.
            flag = 1;
            CodeView com = new CodeView(LoginActivity.this, new OnShowLoginView() {
                @Override
                public void show() {
                    popViewFromStack();
                    flag = 0;
                }
            });

            pushView2Stack(com.getContentView());
        }
    };

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "lb_register_layout")) {
                flag = 2;
                RegisterView r = new RegisterView(LoginActivity.this, listeners);
                r.setRegisterOnClick(onclick);
                pushView2Stack(r.getContentView());
            } else if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "lb_go_back_tv")) {
                popViewFromStack();
                flag = 0;
            } else {
                // Only the one-key registration path needs the network; the register-layout and
                // go-back ids are handled before this check and work offline.
                if (!NetworkImpl.isNetWorkConneted(LoginActivity.this)) {
                    T.showShort(LoginActivity.this, "网络连接错误，请检查当前网络状态！");
                    return;
                }
                if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "lb_register_tv")) {
                    flag = 1;
                    final ShowView showView = new ShowView(LoginActivity.this, listeners);
                    showView.oneKeyRegister(new onRegisterBack() {
                        @Override
                        public void toRegister() {
                            // The ShowView is pushed only when oneKeyRegister calls back, and
                            // AppUtil.saveImage runs one second after that push.
                            pushView2Stack(showView.getContentView());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    AppUtil.saveImage(LoginActivity.this);
                                }
                            }, 1000);
                        }
                    });
                }

            }
        }

    };

    @Override
    public void onBackPressed() {
        // While flag is 1 the back key does nothing, so the code or one-key registration screen
        // can only be left through its own controls.
        if (flag == 1) {
            return;
        } else {
            // LoginView.ignoreLoginResult is set before the pop on every back press that is not
            // ignored.
            LoginView.ignoreLoginResult = true;
            popViewFromStack();
            // Back from the login screen itself counts as a cancel, and each listener gets
            // loginCancel with code -1. Back from the register form only resets flag to 0.
            if (flag == 0) {
                LoginErrorMsg errorMsg = new LoginErrorMsg(-1, "用户取消登录");
                for (OnSDKListener listener : LoginActivity.listeners) {
                    listener.loginCancel(errorMsg);
                }
            } else {
                flag = 0;
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    public interface onRegisterBack {
        public void toRegister();
    }

    public interface OnShowView {
        public void show();
    }

    public interface OnShowLoginView {
        public void show();
    }

}
