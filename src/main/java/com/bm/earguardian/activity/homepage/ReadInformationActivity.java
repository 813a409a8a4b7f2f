/*
 * Shows the device's serial number, activation date and warranty term to a logged-in user. init
 * asks ReadInformationManager for the data, passes this activity as the listener, and shows the
 * loading dialog. The dialog stays up until onResponse or onErrResponse dismisses it. A successful
 * reply fills the three text views and also stores the values through PersonalHelper.
 */
package com.bm.earguardian.activity.homepage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.ReadInformationManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.NavigationBar;

public class ReadInformationActivity extends BaseActivity implements BaseLogic.NListener<BaseData>, View.OnClickListener {

    private NavigationBar navBar;
    private TextView tv_rf_guaranteeperiod,//保修期限。一年
            tv_rf_serialnumber,//机器的编号
            tv_rf_activationdate; //激活日期

    private ReadInformationManager informationManager = new ReadInformationManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readinformation);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navbar);
        tv_rf_guaranteeperiod = (TextView) findViewById(R.id.tv_rf_guaranteeperiod);
        tv_rf_serialnumber = (TextView) findViewById(R.id.tv_rf_serialnumber);
        tv_rf_activationdate = (TextView) findViewById(R.id.tv_rf_activationdate);
    }

    @Override
    public void init() {
        navBar.setTitle("信息读取");
        //已登录时才请求设备信息
        if (!Tools.isNull(PersonalHelper.getInstance(this).getUserId())) {
            loadingDialog.show();
            // The arguments are the user id, a fixed "0", and the Bluetooth id and location name
            // from StatusInfoHelper; this activity receives the reply.
            informationManager.getInformationResult(PersonalHelper.getInstance(this).getUserId(),
                    "0", StatusInfoHelper.getInstatnce(this).
                            getBlueToothID(), StatusInfoHelper.getInstatnce(this).getLocationName(), this);
        } else {
            ToastMgr.show("用户登录后才能进行数据绑定");
        }
    }

    @Override
    public void addListeners() {
    }

    @Override
    public void onResponse(BaseData data) {
        loadingDialog.dismiss();
        // Views and stored values change only when status is 1 and the equipment record is
        // present; in any other case only the dialog closes.
        if (data.status == 1) {
            if (data.data.Equipmentmanage != null) {
                tv_rf_serialnumber.setText(data.data.Equipmentmanage.equipmentSerialNumber);
                System.out.println("data.data.Equipmentmanage.createDate:"+data.data.Equipmentmanage.createDate);
                tv_rf_activationdate.setText(data.data.Equipmentmanage.createDate);
                // The warranty term is a fixed string rather than a value from the reply, and the
                // same string is stored.
                tv_rf_guaranteeperiod.setText("1年");
                PersonalHelper.getInstance(this).setUserSerialNumber(data.data.Equipmentmanage.equipmentSerialNumber);
                PersonalHelper.getInstance(this).setUserCreateData(data.data.Equipmentmanage.createDate);
                PersonalHelper.getInstance(this).setKeepYear("1年");
            }
        }
    }

    @Override
    public void onErrResponse(VolleyError error) {
        // A failed request only closes the dialog; no message is shown.
        loadingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes the activity directly and reports the key as handled; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("按下了back键   onKeyDown()");
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_operate://返回
                finish();
                break;
        }
    }
}
