/*
 * Shows the result of a five-tone hearing threshold test for both ears and lets the user share a
 * screenshot of it. init reads the left and right tone lists from the launching Intent and sorts
 * them. It draws them on the result chart, turns each ear's thresholds into a score, shows both
 * scores and their mean, and sends them to the server through PureToneManager; onResponse then
 * fills in the advice text and posts a refresh event. The stored tone data is deleted afterwards
 * whether or not the lists arrived. Share icons route through onClick, which captures the window,
 * writes it to filename and passes that path to OnekeyShare.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EventBusBean;
import com.bm.earguardian.bean.InterestToneBean;
import com.bm.earguardian.logics.PureToneManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomPureTestView;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.ShareDialog;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 纯音测试结果界面
 */

public class InterestToneFinishActivity extends BaseActivity implements View.OnClickListener,
        BaseLogic.NListener<BaseData> {

    private NavigationBar   navBar;
    private Button	btn_restart;// 重新测试
    private CustomPureTestView ctv_result; // 结果
    private ArrayList<InterestToneBean> leftlist, rightlist;
    private TextView tv_leftscore, tv_rightscore, tv_average_score, tv_puretone_advice;
    /**
     * Requests made here report back to this activity as NListener, so their results arrive in
     * onResponse or onErrResponse.
     */
    private PureToneManager manager = new PureToneManager();
    /**
     * Built once when the activity is constructed; every share overwrites this same file and
     * showShare reads it through setImagePath, so savePic has to run before showShare.
     */
    private String filename = Environment.getExternalStorageDirectory() + "/test.jpg";

    private ShareDialog shareDialog;
    /**
     * Passed to setShareFromQQAuthSupport; nothing in this class changes it from false.
     */
    private boolean shareFromQQLogin = false;
    private Handler handler = new Handler();
    /**
     * findViews must run before init, because init writes into the views it looks up; listeners
     * are attached last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listentone_interestfinish);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        navBar = (NavigationBar) findViewById(R.id.navbar);
        btn_restart = (Button) findViewById(R.id.btn_interest_puretest_restart);
        ctv_result = (CustomPureTestView) findViewById(R.id.cp_interesttone_finish);
        tv_leftscore = (TextView) findViewById(R.id.tv_interest_left_score);
        tv_rightscore = (TextView) findViewById(R.id.tv_interest_right_score);
        tv_average_score = (TextView) findViewById(R.id.tv_interest_average_score);
        tv_puretone_advice = (TextView) findViewById(R.id.tv_interest_puretone_advise);
    }

    @Override
    public void init() {
        navBar.setTitle("听阈测试");
        // The back control reports to this activity, so a back tap is handled in onClick.
        navBar.setBackListener(this);


        shareDialog = new ShareDialog(this);

        Intent intent = getIntent();

        ToastMgr.show("纯音测试已完成");

        leftlist = (ArrayList<InterestToneBean>) intent.getSerializableExtra("LeftEar");
        rightlist = (ArrayList<InterestToneBean>) intent.getSerializableExtra("RightEar");

        // If either extra is missing, nothing is scored, sent or drawn and the loading dialog
        // never opens; the database delete below still runs.
        if (leftlist != null && rightlist != null) {

            Collections.sort(leftlist);
            Collections.sort(rightlist);

            ctv_result.setPoint(true);

            ctv_result.setMode(2);// 设置显示测试结果模式

            ctv_result.hidePoint();

            // The chart gets the sorted lists, so its points follow the same order that
            // calutelateResult reads by index.
            ctv_result.setInterestData(leftlist, rightlist);

            /**
             * 分析左耳听音数据
             */
            float leftpoint = calutelateResult(leftlist);

            /**
             * 分析右耳听音数据
             */
            float rightpoint = calutelateResult(rightlist);

            tv_leftscore.setText(leftpoint + "");
            tv_rightscore.setText(rightpoint + "");
            // Example: left 9.0 and right 8.0 give 8.5. The float concatenation shows whole scores
            // as "9.0", not "9".
            float averagepoint = (leftpoint + rightpoint)/2;
            tv_average_score.setText(averagepoint+ "");

            // Both onResponse and onErrResponse dismiss this dialog, so it closes whether the
            // request succeeds or fails.
            loadingDialog.show();
            manager.getPureToneResult(PersonalHelper.getInstance(this).getUserId(),
                    leftpoint,rightpoint,averagepoint,"0", this);


        }

        //检测完毕后清空数据库数据
        InterestToneBean beandelete = new InterestToneBean();
        // This runs outside the null check, so the stored tones are cleared even when no result
        // was shown.
        beandelete.deleteListenTone();

    }

    @Override
    public void addListeners() {
        btn_restart.setOnClickListener(this);

        navBar.setShareButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three listeners are reattached on every open; all of them point at this
                // activity, so each share icon ends up in onClick.
                shareDialog.show();
                shareDialog.setQQListener(InterestToneFinishActivity.this);
                shareDialog.setSinaListener(InterestToneFinishActivity.this);
                shareDialog.setFriendListener(InterestToneFinishActivity.this);

            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Restart and back both open a fresh PureToneTestActivity and finish this screen, so
            // going back from the new test does not return here.
            case R.id.btn_interest_puretest_restart:
                intent = new Intent(InterestToneFinishActivity.this, PureToneTestActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_back_operate:
                intent = new Intent(InterestToneFinishActivity.this, PureToneTestActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.iv_share_xinlang:

                // The screenshot is written before showShare is called because the share reads the
                // image from filename.
                savePic(takeScreenShot(InterestToneFinishActivity.this),
                        filename);
                showShare(true, "SinaWeibo", false);
                shareDialog.dismiss();
                break;
            case R.id.iv_share_zone:

                savePic(takeScreenShot(InterestToneFinishActivity.this),
                        filename);
                showShare(true, "QZone", false);
                shareDialog.dismiss();
                break;
            case R.id.iv_share_friend:

                savePic(takeScreenShot(InterestToneFinishActivity.this),
                        filename);
                showShare(true, WechatMoments.NAME, false);
                shareDialog.dismiss();
                break;

            default:
                break;
        }

    }

    /*
	 * 保存图片
	 */
    private void savePic(Bitmap bitmap, String strFileName) {
        FileOutputStream fos;
        try {
            // Failures are only printed; sharing then goes ahead with whatever file is already at
            // that path.
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                // PNG is lossless, so the quality value 90 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 截屏函数
     */
    private Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache holds the whole window, including the status bar area
        // that is cropped off below.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height. Example: with top
        // 75 and a 1920-pixel-high display, the crop keeps 1845 rows starting at y = 75.
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // 去掉状态栏
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height
                - statusBarHeight);
        // The cache is destroyed only after screenShot has been cut from it.
        view.destroyDrawingCache();
        return screenShot;
    }



    /**
     * 一键分享界面
     *
     * @param silent 是否直接分享
     * @param platform
     *            如果指定了此参数，可以给这个平台直接分享，否则就显示九宫格平台选择
     */
    private void showShare(boolean silent, String platform, boolean captureView) {


        // Only a Sina Weibo share shows the progress toast.
        if (platform.equals("SinaWeibo")) {
            ToastMgr.show("正在分享", 2);
        }
        final OnekeyShare oks = new OnekeyShare();

        // 设置分享标题
        oks.setTitle(getString(R.string.app_name));

        // 分享链接设置
        oks.setTitleUrl("http://baidu.com");

        // text是分享文本，所有平台都需要这个字段
        String customText = "耳卫士" + "http://baidu.com";
        if (customText != null) {
            oks.setText(customText);
        }

        // This points at the file savePic just wrote.
        oks.setImagePath(filename);

        // silent为true时，将不会显示编辑页面，而是直接分享。
        oks.setSilent(silent);
        // 要给哪个平台分享，就设置平台名称而不用显示以编辑。
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        // Naming a platform together with silent true makes OnekeyShare share straight to that
        // platform, with no grid of platforms and no edit page.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 以对话框的方式显示编辑界面
        oks.setDialogMode();
        // 授权时禁用SSO
        oks.disableSSOWhenAuthorize();
        // 分享结果回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform plat, int action) {
                System.out.println("onCancel");
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                System.out.println("onComplete");
                // After a completed Sina Weibo share, runnable is posted through handler, which is
                // bound to the thread that created this activity.
                if (platform.equals("SinaWeibo")) {
                    handler.post(runnable);
                }

            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                System.out.println("onError" + action);
                t.printStackTrace();
            }
        });

        // 启动分享
        oks.show(this);

    }



    /**
     * 分析单耳数据
     */
    private float calutelateResult(ArrayList<InterestToneBean> list) {
        float result = 0;
        // Only a list of exactly five tones is scored; null or any other size returns 0.
        if (list != null && list.size() == 5) {


            // These indices rely on the order left by Collections.sort in init (500, 1000, 2000,
            // 3000, 4000 Hz), so changing how InterestToneBean compares changes which tone is read.
            int db1000 = list.get(1).getYDb();// 取1000 dB index 1
            int db2000 = list.get(2).getYDb();// 取2000 dB index 2
            int db500 = list.get(0).getYDb();// 取500 dB index 0

            int point500 = calculatePoint(db500);
            int point2000 = calculatePoint(db2000);
            int point1000 = calculatePoint(db1000);
            // The sum is divided as an int before the value becomes a float, so it truncates. For
            // example, 10 + 9 + 8 = 27 gives 9, and 10 + 10 + 9 = 29 also gives 9.
            result = (point500 + point2000 + point1000) / 3;

        }
        return result;
    }

    /**
     * 根据分贝计算得分
     */
    private int calculatePoint(int dbvalue) {

        int result = 0;

        // The bands run without gaps from 0 dB upward, and lower thresholds score higher. For
        // example, 30 dB falls in 26 to 40 and scores 8. Scores 6, 4 and 3 never occur, and a
        // negative value returns 0.
        if (dbvalue >= 0 && dbvalue <= 9) {
            result = 10;
        } else if (dbvalue >= 10 && dbvalue <= 25) {
            result = 9;
        } else if (dbvalue >= 26 && dbvalue <= 40) {
            result = 8;
        } else if (dbvalue >= 41 && dbvalue <= 55) {
            result = 7;

        } else if (dbvalue >= 56 && dbvalue <= 70) {
            result = 5;
        } else if (dbvalue >= 71 && dbvalue <= 90) {
            result = 2;
        } else if (dbvalue > 90) {
            result = 1;
        }
        return result;
    }

    /**
     * @param point 得分
     *
     *              根据分数计算结果
     */

    private String calculateResult(float point) {
        String result = "";

        // The fractional part is dropped before the bands are checked. For example, an average of
        // 8.5 becomes 8 and gets the diet advice.
        int points = (int) point;

        if (points == 10) {
            result = ("请继续保护好你的金耳朵，避免长时间待在有害噪音区，可以继续购买一些高级的音响设备来继续训练你耳朵");
        } else if (points < 10 && points >= 9) {
            result = ("你可以再做适当训练，你也就成为金耳朵了");
        } else if (points < 9 && points >= 8) {
            result = ("建议你改变一些不良习惯，不要长时间大音量地听音乐，避开重度噪音区， （ 注意饮食一些有益于听力的食物，如 ： 1.富含胡萝卜素的食物，比如胡萝卜、木瓜、南瓜等，2、富含锌的食物，比如芝麻、核桃、花生、大豆、糙米，3、富含镁的食物，4、富含维生素 D 和钙的食物）");
        } else if (points < 8 && points >= 7) {
            result = ("你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期");
        } else if (points < 7 && points >= 5) {
            result = ("你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期");
        } else if (points < 5 && points >= 2) {
            result = ("你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期");
        } else if (points < 2 && points >= 1) {
            // A score of 0, or anything above 10, matches no branch and returns the empty string.
            result = ("建议就近配合适的助听器，以达到能正常与人交往。");

        }
        return result;

    }

    @Override
    public void onResponse(BaseData data) {
        loadingDialog.dismiss();
        // Only status 1 counts as success; any other status leaves the advice text unchanged and
        // posts no event.
        if(data.status == 1){
            System.out.println("成功");
            // The server's suggestion replaces the advice text only when it is present, so a null
            // suggestion keeps the layout's default text.
            if(data.data.pureTest.test_Suggestion != null){
                tv_puretone_advice.setText(data.data.pureTest.test_Suggestion);
            }

            // The event carries isFresh = true, so any EventBus subscriber for EventBusBean can
            // reload after a result is saved.
            EventBusBean busBean = new EventBusBean();
            busBean.isFresh = true;
            EventBus.getDefault().post(busBean);

        }
    }

    @Override
    public void onErrResponse(VolleyError error) {
        // On a network error only the dialog closes; the scores shown locally stay and no advice
        // or event follows.
        loadingDialog.dismiss();
    }
}
