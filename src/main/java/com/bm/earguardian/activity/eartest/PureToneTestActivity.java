/*
 * Entry screen for the two pure-tone hearing tests. Each button first requires that no music is
 * playing and then that CheckBlueConnStautus reports a connection. Only when both checks hold does
 * it start the matching test activity and finish this one; otherwise a CommonDialog in mode 1
 * shows the message for whichever check failed.
 */
package com.bm.earguardian.activity.eartest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.NavigationBar;

/**
 * 纯音测试功能
 */
public class PureToneTestActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBar navBar;
    private Button btn_puretest_profession, btn_puretest_interest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puretest);


        findViews();
        init();
        addListeners();
    }

    public void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navbar);
        btn_puretest_profession = (Button) findViewById(R.id.btn_puretest_profession);
        btn_puretest_interest = (Button) findViewById(R.id.btn_puretest_interest);

    }

    public void init() {
        navBar.setTitle(getResources().getString(R.string.puretest));

    }

    public void addListeners() {
        btn_puretest_profession.setOnClickListener(this);
        btn_puretest_interest.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The audio service is looked up on every click, so the music check reflects playback at
        // the moment of the tap.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (v.getId()) {
            // 基准耳纯音测试
            case R.id.btn_puretest_profession:
                // Music playback is checked before the connection, so when both checks fail the
                // user sees the music warning and not the connection hint.
                if (!audioManager.isMusicActive()) {
                    if (CheckBlueConnStautus()==true) {//如果成功连接，就执行测试
                        Intent intent = new Intent(PureToneTestActivity.this, ProfessionToneTestActivity.class);
                        startActivity(intent);
                        // finish removes this chooser, so backing out of the test does not return
                        // to it.
                        finish();
                    } else {
                        CommonDialog dialog = new CommonDialog(PureToneTestActivity.this,
                                getString(R.string.save_hint), getString(R.string.puretest_dg1), 1);
                        dialog.show();
                    }

                } else {
                    CommonDialog dialog = new CommonDialog(PureToneTestActivity.this,
                            getString(R.string.save_hint), getString(R.string.puretest_warning1), 1);
                    dialog.show();
                }
                break;

            //助听器通用保真音听力测试
            case R.id.btn_puretest_interest:
                // Same two checks in the same order as the other button; only the launched
                // activity differs.
                if (!audioManager.isMusicActive()) {
                    // Testing the boolean directly here gives the same result as the comparison
                    // with true in the other branch.
                    if (CheckBlueConnStautus()) {//如果成功连接，就执行测试
                        Intent intent = new Intent(PureToneTestActivity.this, InterestToneTestActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        CommonDialog dialog = new CommonDialog(PureToneTestActivity.this,
                                getString(R.string.save_hint), getString(R.string.puretest_dg1), 1);
                        dialog.show();
                    }
                } else {
                    CommonDialog dialog = new CommonDialog(PureToneTestActivity.this,
                            getString(R.string.save_hint), getString(R.string.puretest_warning1), 1);
                    dialog.show();
                }
                break;
        }
    }


}
