/*
 * Hosts the test-record screen. Two header tabs load PureFragment or PitchFragment into one
 * container through FragmentController2, and the navigation bar's share button opens a ShareDialog
 * with three targets. The activity is the click listener for the tabs, the share button and the
 * dialog's targets, so a single switch dispatches all of them by view id. A share click captures
 * the window, writes the image to a fixed file on external storage, then passes that path to
 * OnekeyShare for the chosen platform.
 */
package com.bm.earguardian.activity.eartest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.activity.FragmentController2;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.ShareDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 测试记录
 */
@SuppressLint("NewApi")
public class TestRecordActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBar nav;
    private TextView tv_record_left;//纯音测试记录按钮
    private TextView tv_record_right;//言语听阈测试记录按钮
    private FragmentController2 fragmentController2;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private PitchFragment pitchFragment;
    private PureFragment pureFragment;
    private ShareDialog shareDialog;
    /**
     * The activity itself, used as the context for the share dialog and for OnekeyShare.
     */
    Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_test_record);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        nav = (NavigationBar) findViewById(R.id.navbar);
        tv_record_left = (TextView) findViewById(R.id.pure_tone_test_record);
        tv_record_right = (TextView) findViewById(R.id.pitch_test_record);
    }

    @Override
    public void init() {
        nav.setTitle(getResources().getString(R.string.test_record));
        nav.setShareButtonListener(this);
        shareDialog = new ShareDialog(context);
        pureFragment = new PureFragment();
        pitchFragment = new PitchFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentController2 = new FragmentController2(getSupportFragmentManager(), R.id.ll_fragment);
        // The pure-tone record list is placed in the ll_fragment container at start, under the tag
        // "pure".
        fragmentController2.add(PureFragment.class, "pure", null);

    }

    @Override
    public void addListeners() {
        tv_record_left.setOnClickListener(this);
        tv_record_right.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //纯音测试记录按钮点击
            case R.id.pure_tone_test_record:
                leftRecord();
                break;
            //言语听阈试按钮点击
            case R.id.pitch_test_record:
                rightRecord();
                break;
            case R.id.iv_share:
                shareDialog.show();
                // The listeners are attached after show, and all three point back to this
                // activity, whose switch handles the dialog's button ids below.
                shareDialog.setQQListener(this);
                shareDialog.setSinaListener(this);
                shareDialog.setFriendListener(this);
                break;
            case R.id.iv_share_xinlang:
                // The screenshot is saved before showShare because OnekeyShare is given filename
                // as its image path, so the file must exist first. The dialog is dismissed only
                // after sharing has started.
                savePic(takeScreenShot(TestRecordActivity.this),filename);
                showShare(true, "SinaWeibo", false);
                shareDialog.dismiss();
                break;
            case R.id.iv_share_zone:
                savePic(takeScreenShot(TestRecordActivity.this),filename);
                showShare(true, "QZone", false);
                shareDialog.dismiss();
                break;
            case R.id.iv_share_friend:
                savePic(takeScreenShot(TestRecordActivity.this),filename);
                showShare(true, WechatMoments.NAME, false);
                shareDialog.dismiss();
                break;

            default:
                break;
        }
    }
    /**
     * Fixed path on external storage; each share overwrites the same file.
     */
    private String filename=Environment.getExternalStorageDirectory() + "/test.jpg";

    /**
     * Renders the decor view into its drawing cache and crops off the status bar. For example, a
     * 1080×1920 display whose visible frame starts at top 72 yields a bitmap taken from y = 72,
     * 1080 wide and 1848 tall.
     */
    private Bitmap takeScreenShot(Activity activity)
    {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        Rect frame = new Rect();
        // The top edge of the visible display frame is used as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        return screenShot;
    }

    private void savePic(Bitmap bitmap, String strFileName)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(strFileName);
            if (null != fos)
            {
                // PNG is lossless, so the quality value of 90 has no effect. File errors are only
                // printed, and the caller still goes on to share whatever file is at the path.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    //纯音测试记录
    private void leftRecord() {
        tv_record_left.setBackground(getResources().getDrawable(R.drawable.textview_bg));
        tv_record_right.setBackground(getResources().getDrawable(R.drawable.textview_right_n));
        // Each tab click adds its fragment class under its tag through FragmentController2, and
        // the two setBackground calls swap which tab looks selected.
        fragmentController2.add(PureFragment.class, "pure", null);

    }

    //言语听阈测试记录
    private void rightRecord() {
        tv_record_left.setBackground(getResources().getDrawable(R.drawable.textview_left_bg));
        tv_record_right.setBackground(getResources().getDrawable(R.drawable.textview_right_p));
        fragmentController2.add(PitchFragment.class, "pitch", null);
    }
    /**
     * Passed to setShareFromQQAuthSupport and stays false in this code.
     */
    private boolean shareFromQQLogin = false;
    private Handler handler = new Handler();
    /**
     * Posted through handler after a successful Sina Weibo share.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            ToastMgr.show("分享成功",2);
        }
    };
    private void showShare(boolean silent, final String platform, boolean captureView) {
        // Only Sina Weibo gets a toast, both when sharing starts and when it completes; other
        // platforms get no feedback from this method.
        if(platform.equals("SinaWeibo")){
            ToastMgr.show("正在分享",2);
        }
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(context.getString(R.string.app_name));
        oks.setTitleUrl("http://baidu.com");
        String customText = "耳卫士"+"http://baidu.com";
        if (customText != null) {
            oks.setText(customText);
        }

        // The image comes from the file written by savePic, not from captureView, and every caller
        // passes silent as true.
        oks.setImagePath(filename);
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                // Errors and cancellations are only logged, with no message shown to the user.
                System.out.println("onError" + action);
                t.printStackTrace();
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                System.out.println("onComplete");

                if (platform.equals("SinaWeibo")) {
                    // The toast goes through handler, which is created with the activity on the
                    // main thread, so it shows there whichever thread delivers the callback.
                    handler.post(runnable);
                }


            }

            @Override
            public void onCancel(Platform plat, int action) {
                System.out.println("onCancel");
            }

        });

        oks.show(context);
    }
}
