/*
 * Shows the registration agreement with an agree and a disagree button, and reports the choice
 * back to RegisteActivity through the activity result.
 */
package com.bm.earguardian.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bm.earguardian.R;
import com.bm.earguardian.view.NavigationBar;

/**
 * 注册协议
 */
public class RegisterAgreementActivity extends BaseActivity implements View.OnClickListener{
    Context context = this;
    private NavigationBar nav;
    private Button btn_agree;
    private Button btn_no_agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_agreement);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_no_agree = (Button) findViewById(R.id.btn_no_agree);
        nav = (NavigationBar) findViewById(R.id.navbar);
    }

    @Override
    public void init() {
        nav.setTitle(getResources().getString(R.string.register_agreement));
    }

    @Override
    public void addListeners() {
        btn_agree.setOnClickListener(this);
        btn_no_agree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_no_agree:
                // No result is set, so the caller receives the default canceled result and leaves
                // its agreement flag as it was.
                finish();
                break;
            case R.id.btn_agree:
                // Result code 20 must match the value RegisteActivity.onActivityResult checks
                // before it marks the agreement as accepted.
                setResult(20);
                finish();
                break;
        }
    }
}
