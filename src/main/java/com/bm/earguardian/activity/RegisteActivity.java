/*
 * First step of sign-up, where the user enters a phone number, asks for a verification code,
 * accepts the agreement and submits the code. A get-code click runs validatePhone, which saves the
 * field into phoneNumber and, if it is valid, calls getResisterCode; a successful request starts
 * the 60-second DownTimer that keeps the button disabled. A register click checks the isRead flag
 * and the code, then has GetCodeManager check the code against phoneNumber, and on status 1 it
 * opens RegisterNextActivity with that phone. isRead is flipped by the tick row and forced true
 * when the agreement screen returns result 20 for request 100.
 */
package com.bm.earguardian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.GetCodeManager;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

/**
 * 注册
 */
public class RegisteActivity extends BaseActivity implements View.OnClickListener {
    Context context = this;
    private NavigationBar nav;
    private EditText et_phone;
    private EditText et_code;
    private Button btn_get_code;
    private Button btn_register;
    private TextView tv_register_agreement;
    private ImageView iv_read;
    private LinearLayout ll_read;

    /**
     * Holds the phone field's text as of the last get-code click, not its current text; the
     * register path sends this value.
     */
    private String phoneNumber;
    /**
     * Starts false, so registration is refused until the tick row is tapped or the agreement
     * screen returns 20.
     */
    private boolean isRead = false;

    /**
     * Made once in init and reused for every code request; start() restarts it from the full 60
     * seconds.
     */
    private DownTimer downTimer;

    private CustomProgressDialog customProgressDialog;

    private GetCodeManager getCodeManager;

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        nav = (NavigationBar) findViewById(R.id.navbar);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_verification_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_register_agreement = (TextView) findViewById(R.id.tv_registration_agreement);
        iv_read = (ImageView) findViewById(R.id.iv_read);
        ll_read = (LinearLayout) findViewById(R.id.ll_read);
    }

    @Override
    public void init() {
        nav.setTitle(getResources().getString(R.string.register));
        // 60000 ms in total, with one tick every 1000 ms; each tick writes the remaining seconds
        // onto the get-code button.
        downTimer = new DownTimer(60 * 1000, 1000);
        customProgressDialog = CustomProgressDialog.createDialog(context);
        getCodeManager = new GetCodeManager();
    }

    @Override
    public void addListeners() {
        btn_get_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_register_agreement.setOnClickListener(this);
        ll_read.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code: // 点击获取验证码

                validatePhone();

                break;
            case R.id.btn_register: // 点击注册

                // The agreement check comes before the code check, so an empty code with the box
                // unticked shows only the agreement hint.
                if (!isRead) {
                    ToastMgr.show(getResources().getString(
                            R.string.register_hint7));
                } else {
                    code = et_code.getText().toString();
                    if (Tools.isNull(code)) {
                        ToastMgr.show(getResources().getString(R.string.code_empty));
                    } else {
                        customProgressDialog.show();
                        // The code is checked against phoneNumber from the last get-code click, so
                        // editing the phone field afterwards does not change what is sent.
                        getCodeManager.checkCode(phoneNumber, code, new BaseLogic.NListener<BaseData>() {
                            @Override
                            public void onResponse(BaseData baseData) {
                                customProgressDialog.dismiss();
                                // Only status 1 moves on; the phone goes along as the "phone"
                                // extra, and finish() removes this screen so Back does not return
                                // to it.
                                if (baseData.status == 1) {
                                    Intent registerNextIntent = new Intent();
                                    registerNextIntent.setClass(context, RegisterNextActivity.class);
                                    registerNextIntent.putExtra("phone", phoneNumber);
                                    startActivity(registerNextIntent);
                                    finish();
                                } else {
                                    // On any other status the server's msg is shown and the user
                                    // stays here to try again.
                                    ToastMgr.show(baseData.msg);
                                }
                            }

                            @Override
                            public void onErrResponse(VolleyError error) {
                                customProgressDialog.dismiss();
                                ToastMgr.show(getResources().getString(R.string.net_error));
                            }
                        });
                    }
                }

                break;
            case R.id.ll_read:
                // Each tap flips the flag, and the image is swapped to match so the tick mark
                // always shows the current state.
                isRead = !isRead;
                if (isRead) {
                    iv_read.setImageResource(R.drawable.gou);
                } else {
                    iv_read.setImageResource(R.drawable.xuanze);
                }
                break;
            case R.id.tv_registration_agreement:
                Intent agreementIntent = new Intent();
                agreementIntent.setClass(context, RegisterAgreementActivity.class);
                // Request code 100 must match the case in onActivityResult, which reads the
                // agreement screen's answer.
                startActivityForResult(agreementIntent, 100);
                break;
        }
    }

    /**
     * 验证手机号
     */
    private void validatePhone() {
        phoneNumber = et_phone.getText().toString();
        // The empty check runs first so an empty field gets its own message rather than the format
        // error.
        if (Tools.isNull(phoneNumber)) {
            ToastMgr.show(getResources()
                    .getString(R.string.register_no_phone));
        } else if (Tools.validatePhone(phoneNumber)) {
            getResisterCode();
        } else {
            ToastMgr.show(getResources().getString(
                    R.string.register_phone_error));
        }
    }

    /**
     * 链接服务器去获取注册验证码
     */
    private void getResisterCode() {
        getCodeManager.getCode(phoneNumber, "contact", new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData baseData) {
                // Status 0 shows the server message and leaves the button usable; any other status
                // is taken as success and starts the countdown.
                if (baseData.status == 0) {
                    ToastMgr.show(baseData.msg);
                } else {
                    // Set by hand because the timer's first tick may not have run yet when the
                    // button is redrawn.
                    btn_get_code.setText("59 秒");
                    downTimer.start();
                    // Stays unclickable until DownTimer.onFinish enables it again, which blocks
                    // repeat requests during the 60 seconds.
                    btn_get_code.setClickable(false);
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                ToastMgr.show(getResources().getString(R.string.net_error));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // 20 is the result RegisterAgreementActivity sets on agree; a decline sets no
                // result, so the flag keeps its value. This path only ever sets the flag to true.
                if (resultCode == 20) {
                    isRead = true;
                    iv_read.setImageResource(R.drawable.gou);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks stop writing to this screen's button after it is
        // destroyed.
        downTimer.cancel();
        super.onDestroy();
    }

    /**
     * 点击键盘外收回键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch that reaches the activity itself, the keyboard is hidden when a focused view
        // with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    private final class DownTimer extends CountDownTimer {

        public DownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds mod 60: 59000 ms gives 59 and "59"; 5000 ms gives 5, padded to "05".
            String ss = String.valueOf((millisUntilFinished / 1000) % 3600
                    % 60);
            ss = twoLength(ss);

            btn_get_code.setText(ss + " 秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label so a new code can be requested.
            btn_get_code.setClickable(true);
            btn_get_code.setText("获取验证码");
        }

        private String twoLength(String str) {
            // Pads one-digit values, so "7" becomes "07"; longer strings are returned as they are.
            if (str.length() == 1) {
                str = "0" + str;
            }
            return str;
        }

    }
}
