/*
 * Splash screen that waits two seconds and then opens MainActivity if the "first" key in the
 * "FIRST" preferences holds "1". Otherwise it writes "1" there and opens GuidancePageActivity, and
 * it closes itself in both cases.
 */
package com.bm.earguardian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.earguardian.R;

/**
 * 欢迎界面
 */
public class WelComeActivity extends BaseActivity {
    Context context = this;

    SharedPreferencesUtil sp ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {

    }

    @Override
    public void init() {
        sp = new SharedPreferencesUtil(context, "FIRST");
        // A Handler created on the main thread posts startApp to that thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startApp();
            }
        }, 2000);
    }

    @Override
    public void addListeners() {

    }

    /**
     * 启动页面
     */
    public void startApp() {
        String firstStr=sp.getStringByKey("first");
        // Only the exact stored value "1" counts as a returning user.
        if(firstStr.equals("1"))
        {
            Intent intent=new Intent();
            intent.setClass(context, MainActivity.class);
            startActivity(intent);
        }
        else
        {
            // The flag is written before the guide opens, so every later launch goes directly to
            // MainActivity.
            sp.saveString("first", "1");
            Intent intent=new Intent();
            intent.setClass(context, GuidancePageActivity.class);
            startActivity(intent);
        }
        // Closes the splash in both branches so Back from the next screen does not return to it.
        finish();
    }
}
