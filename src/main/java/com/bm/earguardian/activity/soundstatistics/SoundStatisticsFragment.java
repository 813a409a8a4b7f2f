/*
 * Shows the user's sound statistics in a SummaryFragment child and lets the user share a
 * screenshot of them. onCreateView captures the host activity. onViewCreated then runs findViews,
 * init and addListeners in that order, because addListeners registers with the SummaryFragment
 * that init creates. The day, week and month tabs set `type` and refill the date strip. A date
 * item click requests data for that period, and onResponse copies the result into the summary.
 * Share buttons save a window screenshot to `filename` and pass it to OnekeyShare. A back press
 * hides the statistics child and releases the host's back routing.
 */
package com.bm.earguardian.activity.soundstatistics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.SoundStatisticsManager;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.HorizontalDateView;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.ShareDialog;
import com.bm.earguardian.view.SoundStatNavigation;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 声音统计
 */
public class SoundStatisticsFragment extends Fragment implements View.OnClickListener, SoundStatNavigation.OnSoundStatNavClicked, HorizontalDateView.OnDateItemClickedListener, BackHandledInterface.BackHandledFragment, SummaryFragment.onCircleClickedListener, BaseLogic.NListener<BaseData> {
    private NavigationBar navBar;
    private SoundStatNavigation statNav;
    private HorizontalDateView hdView;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private SummaryFragment summary;
    private StatisticsFragment statistics;
    private CustomProgressDialog dialog;


    private Activity mActivity;
    /**
     * Reset to 0 whenever the statistics child is hidden.
     */
    protected int which = 0;
    /**
     * Period mode: 0 day, 1 week, 2 month, set by the tab handlers. It picks the date list and
     * conversion in onDateItemClicked and is sent as a string, so week mode sends "1".
     */
    protected int type = 0;
    private SoundStatisticsManager manager = new SoundStatisticsManager();
    //分享对话框
    private ShareDialog shareDialog;
    /**
     * One fixed path on external storage. Each share overwrites it, and showShare hands the same
     * path to OnekeyShare as the image.
     */
    private String filename = Environment.getExternalStorageDirectory() + "/test.jpg";
    /**
     * Passed to setShareFromQQAuthSupport; nothing shown here changes it from false.
     */
    private boolean shareFromQQLogin = false;
    /**
     * Stays null if the host activity does not implement BackHandledInterface.
     */
    private BackHandledInterface mBackHandledInterface;
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where the success
     * toast is posted.
     */
    private Handler handler = new Handler();
    /**
     * Posted through handler so the toast runs on the thread that created the fragment, whichever
     * thread delivers onComplete.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ToastMgr.show("分享成功", 2);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for later use by init, the share code and the Intents, all of which run after the
        // view exists.
        mActivity = getActivity();
        if (mActivity instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) mActivity; // Here we have assigned our parent activity as a listener to our interface. 我们已经将我们的父活动作为侦听器分配给我们的接口。
        }
        return inflater.inflate(R.layout.fragment_soundstatistics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews(view);
        init();
        addListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    private void addListeners() {
        statNav.setOnSoundStatNavClickedListener(this);
        hdView.setOnDateItemClickedListener(this);
        // summary is created by init through showDefaultFragment, so this line needs init to have
        // run first.
        summary.setonCircleClickedListener(this);
        navBar.setShareButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three listeners are set again on every show; onClick then tells the buttons
                // apart by view id.
                shareDialog.show();
                //给控件设置监听事件
                shareDialog.setQQListener(SoundStatisticsFragment.this);
                shareDialog.setSinaListener(SoundStatisticsFragment.this);
                shareDialog.setFriendListener(SoundStatisticsFragment.this);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void findViews(View view) {
        navBar = (NavigationBar) view.findViewById(R.id.navbar);
        statNav = (SoundStatNavigation) view.findViewById(R.id.statNav);
        hdView = (HorizontalDateView) view.findViewById(R.id.hdView);
    }

    private void init() {
        shareDialog = new ShareDialog(mActivity);
        // The host must be a BaseActivity or this cast throws. The activity's manager is used, so
        // the children are added at activity level.
        fragmentManager = ((BaseActivity) mActivity).getSupportFragmentManager();
        navBar.setTitle(getResources().getString(R.string.main_tongji));
        navBar.hideBackButton();
        showDefaultFragment();
        dialog = CustomProgressDialog.createDialog(mActivity);
        // Data is fetched only for a logged-in user. The first request uses today's date and the
        // initial type 0 (day); otherwise the summary keeps its defaults and no dialog is shown.
        if (!Tools.isNull(PersonalHelper.getInstance(mActivity).getUserId())) {
            dialog.show();
            manager.getSoundStatistics(PersonalHelper.getInstance(mActivity).getUserId(), CalendarUtil.getCurrentDate(), "" + type, "0", this);
        }
    }

    /**
     * Adds a fresh SummaryFragment each time it is called; init calls it once per view creation.
     */
    private void showDefaultFragment() {
        transaction = fragmentManager.beginTransaction();

        summary = new SummaryFragment();
        transaction.add(R.id.container, summary);
        // Unlike commit, this does not throw after state is saved, but the change can be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void showStatisticsFragment() {
        transaction = fragmentManager.beginTransaction();
        // The first call adds the statistics child; later calls just show the existing instance,
        // so it is never added twice.
        if (statistics == null) {
            statistics = new StatisticsFragment();
            transaction.add(R.id.container, statistics);
        } else {
            transaction.show(statistics);
        }
        transaction.commitAllowingStateLoss();
    }

    private void hideStatisticsFragment() {
        which = 0;
        transaction = fragmentManager.beginTransaction();
        // statistics must already have been created by showStatisticsFragment.
        transaction.hide(statistics);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 截图
     */
    private Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // The screenshot is read from the decor view's drawing cache, so it covers the whole
        // window, status bar included.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the status bar height, which becomes the y offset for
        // the crop.
        int statusBarHeight = frame.top;
        Log.i("TAG", statusBarHeight + "");

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // 去掉状态栏
        Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height
                - statusBarHeight);
        // The cache is released once the cropped bitmap has been built.
        view.destroyDrawingCache();
        return screenShot;
    }

    /**
     * 保存图片
     */
    private void savePic(Bitmap b, String strFileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_xinlang://分享到新浪微博
                savePic(takeScreenShot(mActivity), filename);
                showShare(true, "SinaWeibo", false);
                shareDialog.dismiss();
                break;

            case R.id.iv_share_zone://分享到QQ空间
                savePic(takeScreenShot(mActivity), filename);
                showShare(true, "QZone", false);
                shareDialog.dismiss();
                break;

            case R.id.iv_share_friend://分享到朋友圈
                savePic(takeScreenShot(mActivity), filename);
                showShare(true, WechatMoments.NAME, false);
                shareDialog.dismiss();
                break;
        }

    }

    /**
     * Presets the platform, so with silent true the content goes straight to that platform. The
     * image is whatever savePic last wrote to filename.
     */
    private void showShare(boolean silent, final String platform, boolean captureView) {
        if (platform.equals("SinaWeibo")) {
            // Only Sina Weibo shows a "sharing" toast here and a success toast in onComplete.
            ToastMgr.show("正在分享", 2);
        }

        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle(mActivity.getString(R.string.app_name));
        oks.setTitleUrl("http://baidu.com");

        String customText = "耳卫士" + "http://baidu.com";
        if (customText != null) {
            oks.setText(customText);
        }
        oks.setImagePath(filename);
        // 是否直接分享
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(shareFromQQLogin);
        // platform If platform nonexist, will show platform list dialog
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();
        // 授权时不使用SSO
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                System.out.println("onError" + action);
                t.printStackTrace();
            }

            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                System.out.println("onComplete");
                if (platform.equals("SinaWeibo")) {

                    // The callback may arrive off the UI thread, so the toast is posted to handler
                    // instead of being shown directly.
                    handler.post(runnable);
                }
            }

            @Override
            public void onCancel(Platform plat, int action) {
                System.out.println("onCancel");
            }
        });
        oks.show(mActivity);
    }

    @Override
    public void onDayClicked(View v) {
        type = 0;
        hdView.setData(CalendarUtil.getDayData());

    }

    @Override
    public void onWeekClicked(View v) {
        type = 1;
        hdView.setData(CalendarUtil.getWeekData());
    }

    @Override
    public void onMonthClicked(View v) {
        type = 2;
        hdView.setData(CalendarUtil.getMonthData());
    }

    @Override
    public void onDateItemClicked(int pos, View view, ViewGroup parent) {
        System.out.println("type:" + type + " position:" + pos);
        switch (type) {
            case 0:
                List<String> list = CalendarUtil.getDayData();
                String msg = CalendarUtil.convetPointToNomal(list.get(pos));
                ToastMgr.show(msg);
                dialog.show();
                manager.getSoundStatistics(PersonalHelper.getInstance(mActivity).getUserId(), msg, "" + type, "0", this);
                System.out.println("day");

                break;
            case 1:
                List<String> listweek = CalendarUtil.getWeekData();
                String msgweek = CalendarUtil.convetPointToNomalWeek(listweek.get(pos));
                ToastMgr.show(msgweek);
                dialog.show();
                manager.getSoundStatistics(PersonalHelper.getInstance(mActivity).getUserId(), msgweek, "" + type, "0", this);
                System.out.println("week");
                break;
            case 2:
                List<String> listmonth = CalendarUtil.getMonthData();
                String msgmoth = CalendarUtil.convetPointToNomalMonth(listmonth.get(pos));
                ToastMgr.show(msgmoth);
                dialog.show();
                manager.getSoundStatistics(PersonalHelper.getInstance(mActivity).getUserId(), msgmoth, "" + type, "0", this);
                System.out.println("month");
                break;
        }

    }

    @Override
    public boolean handleBackPressed() {
        hideStatisticsFragment();
        mBackHandledInterface.shouldHandle(false, this);
        return true;
    }

    @Override
    public void onCircleClicked(int which, View v) {
        switch (which) {
            case 0:
                Intent intent = new Intent(mActivity, StatisticDetailActivity.class);
                intent.putExtra("category", "noise");
                intent.putExtra("value", summary.getHjzy());
                startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(mActivity, StatisticDetailActivity.class);
                intent1.putExtra("category", "volume");
                intent1.putExtra("value", summary.getTyyl());
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(mActivity, StatisticDetailActivity.class);
                intent2.putExtra("category", "hour");
                intent2.putExtra("value", summary.getTysc());

                startActivity(intent2);
                break;

        }
    }

    @Override
    public void onResponse(BaseData data) {
        // The progress dialog is dismissed on both the success and error paths.
        dialog.dismiss();
        // Only status 1 updates the summary; any other status leaves the previous values on
        // screen.
        if (data.status == 1) {
            System.out.println(data.msg);
            //环境噪音
            summary.setHjzy(data.data.AvgNoise);
			//总时长
            summary.setTysc(data.data.SUMTime);
			//平均音量
            summary.setTyyl(data.data.AvgSound);

            summary.set18DbTime(data.data.EtdbTime);
            summary.set35DbTime(data.data.TfdbTime);
            summary.setGqdTime(data.data.AcousticTime);
            summary.setGhjTime(data.data.Exposure_time);
			/*
			 * 声音总结部分
			 */
            summary.setSoundsCommand(data.data.TestSuggestion);

        }
    }

    @Override
    public void onErrResponse(VolleyError error) {
        // On a network error the dialog closes and the summary keeps its previous values.
        dialog.dismiss();
        System.out.println(error.getMessage());

    }
}
