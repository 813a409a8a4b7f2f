/*
 * Second sign-up step: it takes the verified phone from the "phone" extra, collects a user name
 * and a password typed twice, and validates their lengths. It registers through
 * RegisterPasswordManage and, on status 1, logs straight in with the same phone and password
 * through LoginManager. A successful login saves a "Login" flag in the "EarGuardian" preferences
 * and copies member and device fields into PersonalHelper, then closes activities until
 * MainActivity is on top. The progress dialog stays up across both network calls and is dismissed
 * on each ending path.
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
import com.bm.corelibs.AppManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EquipmentInfoBean;
import com.bm.earguardian.bean.MemberInfo;
import com.bm.earguardian.logics.LoginManager;
import com.bm.earguardian.logics.RegisterPasswordManage;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

/**
 * 注册下一页面
 */
public class RegisterNextActivity extends BaseActivity {
    Context context = this;
    private NavigationBar nav;
    private EditText et_input;
    private EditText et_input_again;
    private Button btn_register;
    private EditText et_name;

    /**
     * Set once in init from the intent's "phone" extra and used both to register and to log in.
     */
    private String phone;
    private String password;
    private String passwordAgain;

    private LoginManager loginManager;

    private String name;

    private RegisterPasswordManage manage;

    private CustomProgressDialog customProgressDialog;
    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        nav = (NavigationBar) findViewById(R.id.navbar);
        et_input = (EditText) findViewById(R.id.et_input);
        et_input_again = (EditText) findViewById(R.id.et_input_again);
        et_name = (EditText) findViewById(R.id.et_account_number);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    public void init() {
        nav.setTitle(getResources().getString(R.string.register));
        manage = new RegisterPasswordManage();
        customProgressDialog = CustomProgressDialog.createDialog(context);
        loginManager = new LoginManager();
        phone = getIntent().getStringExtra("phone");
        // Preferences file "EarGuardian", where a successful login stores the "Login" flag.
        sp = new SharedPreferencesUtil(this, "EarGuardian");
    }

    @Override
    public void addListeners() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name = et_name.getText().toString();
                password = et_input.getText().toString();
                passwordAgain = et_input_again.getText().toString();

                // The name must be 4 to 20 characters: "abc" is rejected and "abcd" passes. Only
                // the first failing check shows its toast.
                if (Tools.isNull(name) || name.length() < 4 || name.length() > 20) {
                    // 用户名不能为空
                    ToastMgr.show(getResources().getString(R.string.input_your_name));
                } else if (password.length() < 6 || password.length() > 16) {
                    ToastMgr.show(getResources().getString(R.string.login_hint4));
                } else if (passwordAgain.length() < 6 || passwordAgain.length() > 16) {
                    ToastMgr.show(getResources().getString(R.string.login_hint4));
                } else if (password.equals(passwordAgain)) {

                    // Not dismissed when registration succeeds; the login callbacks dismiss it, so
                    // it covers both requests.
                    customProgressDialog.show();

                    manage.registerPassword(name, password, phone, new BaseLogic.NListener<BaseData>() {
                        @Override
                        public void onResponse(BaseData baseData) {
                            if (baseData.status == 1) {
                                ToastMgr.show(getResources().getString(R.string.register_success));
                                // Logs in with the phone rather than the chosen name, passing the
                                // password just checked; the literal 0 is passed through
                                // unchanged.
                                loginManager.login(phone, password, 0, new BaseLogic.NListener<BaseData>() {
                                    @Override
                                    public void onResponse(BaseData baseData) {
                                        customProgressDialog.dismiss();
                                        if (baseData.status == 1) {
                                            sp.saveString("Login", "1");
                                            // Member fields from the login reply are copied into
                                            // PersonalHelper for later screens.
                                            MemberInfo info = baseData.data.Members;
                                            PersonalHelper.getInstance(context).setUsername(info.username);
                                            PersonalHelper.getInstance(context).setUserId(info.id);
                                            PersonalHelper.getInstance(context).setUserC_E(info.c_E);
                                            PersonalHelper.getInstance(context).setUserIcon(info.photo);
                                            PersonalHelper.getInstance(context).setIsLogin("1");
                                            PersonalHelper.getInstance(context).setNickName(info.nickname);
                                            EquipmentInfoBean equipmentInfoBean = baseData.data.Equipmentmanage;
                                            // Device data is optional, and when it is absent the
                                            // stored serial number, create date and keep year are
                                            // left untouched.
                                            if (equipmentInfoBean != null) {
                                                PersonalHelper.getInstance(context).setUserSerialNumber(equipmentInfoBean.equipmentSerialNumber);
                                                PersonalHelper.getInstance(context).setUserCreateData(equipmentInfoBean.createDate);
                                                PersonalHelper.getInstance(context).setKeepYear(equipmentInfoBean.reservedfield3);
                                            }
                                            finish();
                                            // After finishing this screen, activities on the
                                            // AppManager stack are finished one at a time; the
                                            // loop stops only when MainActivity is the current
                                            // one.
                                            while (!(AppManager.getAppManager().currentActivity() instanceof MainActivity)) {
                                                AppManager.getAppManager().finishActivity();
                                            }
                                        } else {
                                            // Registration has already succeeded, so a failed
                                            // login still closes this screen instead of letting
                                            // the user register again.
                                            ToastMgr.show(getResources().getString(R.string.login_error));
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onErrResponse(VolleyError error) {
                                        customProgressDialog.dismiss();
                                        ToastMgr.show(getResources().getString(R.string.login_error));
                                        finish();
                                    }
                                });
                            } else {
                                customProgressDialog.dismiss();
                                // The server's message is shown when there is one, with a fixed
                                // fail string as the fallback.
                                if (baseData.msg != null) {
                                    ToastMgr.show(baseData.msg);
                                } else {
                                    ToastMgr.show(getResources().getString(R.string.register_fail));
                                }
                            }
                        }

                        @Override
                        public void onErrResponse(VolleyError error) {
                            customProgressDialog.dismiss();
                            ToastMgr.show(getResources().getString(R.string.net_error));
                        }
                    });
                } else {
                    ToastMgr.show(getResources().getString(R.string.password_not_equal));
                }
            }
        });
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
