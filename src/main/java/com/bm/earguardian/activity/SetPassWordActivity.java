/*
 * Final step of password recovery: it reads the phone from the "phone" extra and takes a new
 * password typed twice. submitPassword requires both entries to be 6 to 16 characters and equal,
 * then sends the phone and password through FindPassWordManager.findPassword. On status 1 the
 * screen closes; on any other result it shows a toast and stays open so the user can retry.
 */
package com.bm.earguardian.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.FindPassWordManager;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

public class SetPassWordActivity extends BaseActivity implements View.OnClickListener {
    Context context = this;
    private NavigationBar nav;
    private EditText et_input;
    private EditText et_input_again;
    private Button btn_confirm;

    private CustomProgressDialog customProgressDialog;

    private String phone;
    private String password;
    private String passwordAgain;

    private FindPassWordManager findPassWordManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        nav = (NavigationBar) findViewById(R.id.navbar);
        et_input = (EditText) findViewById(R.id.et_input);
        et_input_again = (EditText) findViewById(R.id.et_input_again);
        btn_confirm = (Button) findViewById(R.id.btn_commit);
    }

    @Override
    public void init() {
        nav.setTitle(getResources().getString(R.string.find_password));
        customProgressDialog = CustomProgressDialog.createDialog(context);
        findPassWordManager = new FindPassWordManager();
        // The account's phone number, sent with the new password; it comes from whichever screen
        // started this one.
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void addListeners() {
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                submitPassword();
                break;
        }
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        password = et_input.getText().toString();
        passwordAgain = et_input_again.getText().toString();
        // Lengths are checked before equality: "abc" fails the first check, and "abcdef" against
        // "abcdeg" passes both length checks and then gets the mismatch message.
        if (password.length() < 6 || password.length() > 16) {
            ToastMgr.show(getResources().getString(R.string.login_hint4));
        } else if (passwordAgain.length() < 6 || passwordAgain.length() > 16) {
            ToastMgr.show(getResources().getString(R.string.login_hint4));
        } else if (password.equals(passwordAgain)) {
            customProgressDialog.show();
            findPassWordManager.findPassword(phone, password, new BaseLogic.NListener<BaseData>() {
                @Override
                public void onResponse(BaseData baseData) {
                    customProgressDialog.dismiss();
                    // Any status other than 1 shows a fixed failure string; the server's msg is
                    // not shown here.
                    if (baseData.status == 1) {
                        ToastMgr.show(getResources().getString(R.string.setting_password_success));
                        finish();
                    } else {
                        ToastMgr.show(getResources().getString(R.string.setting_password_fail));
                    }
                }

                @Override
                public void onErrResponse(VolleyError error) {
                    customProgressDialog.dismiss();
                    // The dialog is dismissed before the toast so a failed request leaves the form
                    // usable.
                    ToastMgr.show(getResources().getString(R.string.net_error));
                }
            });
        } else {
            ToastMgr.show(getResources().getString(R.string.password_not_equal));
        }
    }

    /**
     * 点击键盘外收回键盘
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // On a touch-down that reaches the activity, the keyboard is hidden when a focused view
        // with a window token exists.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }
}
