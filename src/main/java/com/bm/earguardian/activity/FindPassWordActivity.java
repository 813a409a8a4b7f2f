/*
 * Password recovery screen. The user enters a phone number and requests a code of type "fp", then
 * submits the code. If the server returns status 1, the screen opens SetPassWordActivity with the
 * phone number and finishes. validatePhone is the only place phoneNumber is set, so checkCode uses
 * the number from the last get-code tap, or null if there was none. After a code is sent, the
 * get-code button is disabled and counts down for 60 seconds.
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

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.GetCodeManager;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Lets the anonymous listeners refer to this activity as a Context.
	 */
	Context context=this;
	private NavigationBar nav;
	private EditText et_code;
	private EditText et_phone;

	private Button btn_register_next;
	private String phoneNumber;
	private String code;
	private GetCodeManager getCodeManager;
	private Button btn_getCode;
	// 再获取验证码的倒计时
	private DownTimer downTimer;

	private CustomProgressDialog customProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		findViews();
		init();
		addListeners();
	}
	@Override
	public void findViews() {
		nav=(NavigationBar) findViewById(R.id.navbar);
		et_code=(EditText) findViewById(R.id.et_verification_code);
		et_phone=(EditText) findViewById(R.id.et_phone);
		btn_register_next=(Button) findViewById(R.id.btn_register);
		btn_getCode=(Button) findViewById(R.id.btn_get_code);
	}

	@Override
	public void init() {
		nav.setTitle(getResources().getString(R.string.find_password));
		// 60000 ms total with a 1000 ms interval, so onTick runs about once a second for a minute.
		downTimer = new DownTimer(60000, 1000);
		customProgressDialog = CustomProgressDialog.createDialog(context);
		getCodeManager =new GetCodeManager();
	}
	@Override
	public void addListeners() {
		btn_getCode.setOnClickListener(this);
		btn_register_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:// 发送验证码
			validatePhone();
			break;

		case R.id.btn_register:

			code = et_code.getText().toString();
			// Only emptiness is checked here; the server judges whether the code is right.
			if (Tools.isNull(code)) {
				ToastMgr.show(getResources().getString(R.string.code_empty));
			} else {
				// The dialog is dismissed in both callbacks, so it closes on success, on rejection
				// and on network error.
				customProgressDialog.show();
				getCodeManager.checkCode(phoneNumber, code, new BaseLogic.NListener<BaseData>() {

					@Override
					public void onResponse(BaseData data) {
						customProgressDialog.dismiss();
						if(data.status ==1){//验证码正确
							Intent setPassWordIntent= new Intent();
							setPassWordIntent.setClass( context, SetPassWordActivity.class);
							// Passes the phoneNumber the code was checked against, not the field
							// as it is now.
							setPassWordIntent.putExtra("phone", phoneNumber);
							startActivity(setPassWordIntent);
							finish();
							
						}else{
							ToastMgr.show(data.msg);
						}

					}

					@Override
					public void onErrResponse(VolleyError error) {
						customProgressDialog.dismiss();
						ToastMgr.show(getResources().getString(R.string.net_error));
					}
				});

			}
			break;

		default:
			break;
		}

	}



	/**
	 * 验证手机号
	 */
	private void validatePhone() {

		phoneNumber = et_phone.getText().toString();
		if (Tools.isNull(phoneNumber)) {
			ToastMgr.show(getResources().getString(R.string.register_no_phone));
		} else {
			// An empty field and a badly formatted number give different toasts, and no request is
			// sent in either case.
			if (Tools.validatePhone(phoneNumber)) {
				getResisterCode();
			} else {
				ToastMgr.show(getResources().getString(R.string.register_phone_error));
			}
		}
	}

	/**
	 * 获取找回密码的验证码
	 */
	private void getResisterCode() {
		getCodeManager.getCode(phoneNumber, "fp", new BaseLogic.NListener<BaseData>() {
			@Override
			public void onResponse(BaseData data) {
				// Status 0 shows the server's message and leaves the button usable; any other
				// status starts the countdown.
				if(data.status  ==0){
					ToastMgr.show(data.msg);
				}else{
					// Shows 59 right away so the label changes before the first tick arrives.
					btn_getCode.setText(59+" 秒");
					downTimer.start();
					btn_getCode.setClickable(false);
				}

			}

			@Override
			public void onErrResponse(VolleyError error) {
				ToastMgr.show(getResources().getString(R.string.net_error));
			}
		});

	}
	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from touching the button after the activity is gone.
		downTimer.cancel();
		super.onDestroy();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the soft keyboard, and only on ACTION_DOWN, so a
		// single gesture hides it once.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	private final class DownTimer extends CountDownTimer {

		public DownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, kept under 60. For example 58400 ms becomes 58, and 5400 ms
			// becomes 5, which twoLength turns into "05".
			String ss = String.valueOf(millisUntilFinished / 1000 % 3600 % 60);

			ss = twoLength(ss);
			btn_getCode.setText(ss + " 秒");
		}

		@Override
		public void onFinish() {

			// Makes the button clickable again so the user can request a new code.
			btn_getCode.setClickable(true);
			btn_getCode.setText("获取验证码");
		}

		/**
		 * Pads a one-digit count with a leading zero, so the label keeps two digits.
		 */
		private String twoLength(String str) {

			if (str.length() == 1)
				str = "0" + str;
			return str;

		}
	}


}
