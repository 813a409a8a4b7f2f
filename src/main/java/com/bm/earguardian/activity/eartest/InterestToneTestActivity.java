/*
 * Runs a two-ear hearing threshold test that plays five tone files one frequency at a time,
 * raising the output one level for each "not heard" answer and lowering it two levels for each
 * "heard". init copies every asset into an EarGuardian folder on external storage, builds the
 * playback list in playsort order and starts the first tone through ListenTestStep. Each answer in
 * onClick appends a ListenStepBean to mListTmpTone and calls playstep. playstep sends the level to
 * the device, replays the tone and, once enough reversals agree, adds a threshold to mLeftData or
 * mRightData and advances hzLevel. After the left ear's five tones curIndex moves to the right
 * ear, and after the right ear InterestToneFinishActivity opens with both lists.
 */
package com.bm.earguardian.activity.eartest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.InterestToneBean;
import com.bm.earguardian.bean.ListenStepBean;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.ToolsUtil;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomPureTestView;
import com.bm.earguardian.view.NavigationBar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both answer buttons and for the navigation bar buttons passed to
 * setPureTestButton in init.
 */
public class InterestToneTestActivity extends BaseActivity implements View.OnClickListener {

    private CustomPureTestView mCpView;
    // 触发器，检测此刻是否为停止播放
    private boolean isPause;
    // 最大输出：22格,最小输出：0格
    private static int MAX_DBLEVEL = 22, DB_DEFAULT = 40, DB_MAX = 90;
    private NavigationBar navbar;
    private Button btn_interest_nohear;
    private Button btn_interest_ishear;

    /**
     * Absolute paths of the five copied tone files in playsort order, indexed by hzLevel - 1.
     */
    private List<String> mMusicFileList = new ArrayList<String>();
    /**
     * Index hzLevel - 1 picks the tone; the chart places index 4 (500hz.wav) at x position 1 and
     * indices 0 to 3 at x positions 2 to 5.
     */
    private String[] playsort = { "1000hz.wav", "2000hz.wav", "3000hz.wav", "4000hz.wav", "500hz.wav" };
    private MusicPlayer musicPlayer;

    private RelativeLayout rl_add;
    /**
     * 1-based position in playsort of the tone under test; it reaches 6 when an ear's five tones
     * are done and is set to 0 once both ears finish.
     */
    private int hzLevel = 1;
    /**
     * Output level step sent to the device, clamped to 0..MAX_DBLEVEL after each answer;
     * ListenTestStep resets it to 12 (40 dB) for every new tone.
     */
    private int dbLevel = 12;
    private int curIndex = 0;// 0表示播放左耳，1表示播放右耳，2表示结束
    /**
     * Answer history for the current tone only; playstep rescans it for reversals and clears it
     * once a threshold is recorded.
     */
    private List<ListenStepBean> mListTmpTone = new ArrayList<ListenStepBean>();
    // 用于数据库存储相关
    private InterestToneBean mBean = new InterestToneBean();
    /**
     * Gets one InterestToneBean (chart x position, dB) per finished tone of the left ear, and is
     * passed to the chart, the saved table and the finish screen.
     */
    private ArrayList<InterestToneBean> mLeftData = new ArrayList<InterestToneBean>();// 八个点（左耳的）
    private ArrayList<InterestToneBean> mRightData = new ArrayList<InterestToneBean>();// 八个点（右耳的）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listentone_interest);

        // findViews must come first because init uses the views it looks up; addListeners runs
        // last.
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        navbar = (NavigationBar) findViewById(R.id.navbar);
        mCpView = (CustomPureTestView) findViewById(R.id.cp_listentone_interest);
        btn_interest_nohear = (Button) findViewById(R.id.btn_interest_nohear);
        btn_interest_ishear = (Button) findViewById(R.id.btn_interest_ishear);

        rl_add = (RelativeLayout) findViewById(R.id.rl_listen);
    }

    @Override
    public void init() {
        navbar.setTitle(getResources().getString(R.string.puretest_listenfa));
        navbar.setPureTestButton(this, this);
        mCpView.setPoint(false);
        mCpView.setMode(2);
        /**
         * 打开自由声场
         */
        sendFrame(SendCommand.EarMuteCommand(2));

        musicPlayer = new MusicPlayer(this);
        // The tones are copied and listed before ListenTestStep, which plays from mMusicFileList.
        ReadFromSd();

        // Starts the left ear (curIndex 0) on hzLevel 1, which plays 1000hz.wav.
        ListenTestStep(hzLevel);
    }

    @Override
    public void addListeners() {
        btn_interest_nohear.setOnClickListener(this);
        btn_interest_ishear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_interest_nohear:
            // 1.检测蓝牙当前连接是否存在
            if (CheckBlueConnStautus()) {
                // Answers are ignored while paused; the navigation bar's history text toggles
                // isPause.
                if (!isPause) {
                    // curIndex 2 means both ears are done, so an answer offers the finish dialog
                    // instead.
                    if (curIndex < 2) {
                        // Not heard: one level louder, recorded as false. Example: level 12
                        // becomes 13, charted as 45 dB. Past 22 the step is not recorded and the
                        // level is clamped back to 22 and replayed.
                        dbLevel++;
                        if (dbLevel <= MAX_DBLEVEL && dbLevel >= 0) {

                            // hzLevel 1 to 4 map to chart x 2 to 5, and hzLevel 5 (500hz.wav) maps
                            // to x 1.
                            if (hzLevel <= 4) {
                                mCpView.setCurrentState(hzLevel + 1, convertLeveltoDb(dbLevel), curIndex);
                                mListTmpTone.add(new ListenStepBean(hzLevel + 1, convertLeveltoDb(dbLevel), false));

                            } else {
                                mCpView.setCurrentState(hzLevel - 4, convertLeveltoDb(dbLevel), curIndex);
                                mListTmpTone.add(new ListenStepBean(hzLevel - 4, convertLeveltoDb(dbLevel), false));

                            }
                        }
                        // 防止数组越界
                        if (dbLevel < 0) {
                            dbLevel = 0;
                        }
                        if (dbLevel > MAX_DBLEVEL) {
                            dbLevel = MAX_DBLEVEL;
                        }
                        // Plays the clamped level and may settle this tone's threshold, which
                        // advances hzLevel.
                        playstep(dbLevel);
                    } else {
                        showDialog();
                    }
                } else {
                    ToastMgr.show("当前测试已暂停，点击开始进行测试");
                }
            } else {
                showDisconnctDialog();
            }

            break;
        case R.id.btn_interest_ishear:
            if (CheckBlueConnStautus()) {
                if (!isPause) {
                    if (curIndex < 2) {
                        // Heard: two levels quieter, recorded as true. Below 0 the step is not
                        // recorded and the level is clamped, e.g. 1 becomes -1, then 0.
                        if ((dbLevel -= 2) <= MAX_DBLEVEL && dbLevel >= 0) {

                            if (hzLevel <= 4) {
                                mCpView.setCurrentState(hzLevel + 1, convertLeveltoDb(dbLevel), curIndex);
                                mListTmpTone.add(new ListenStepBean(hzLevel + 1, convertLeveltoDb(dbLevel), true));

                            } else {
                                mCpView.setCurrentState(hzLevel - 4, convertLeveltoDb(dbLevel), curIndex);
                                mListTmpTone.add(new ListenStepBean(hzLevel - 4, convertLeveltoDb(dbLevel), true));

                            }
                        }
                        if (dbLevel < 0) {
                            dbLevel = 0;
                        }
                        if (dbLevel > MAX_DBLEVEL) {
                            dbLevel = MAX_DBLEVEL;
                        }
                        playstep(dbLevel);
                    } else {
                        showDialog();
                    }
                } else {
                    ToastMgr.show("当前测试已暂停，点击开始进行测试");
                }
            } else {
                showDisconnctDialog();
            }
            break;
        case R.id.Navi_tv_exit:
            showExitDialog();

            break;
        // Resuming sends mute command 4 and relabels the button. Pausing first asks for
        // confirmation, then replaces the stored listen-tone table with the current left and right
        // results.
        case R.id.ll_histroy_text:
            if (isPause) {
                isPause = false;
                navbar.setPureHistoryText("暂停");
                // 发送静音命令
                sendFrame(SendCommand.EarMuteCommand(4));
            } else {
                final CommonDialog commonDialog = new CommonDialog(this, getString(R.string.save_hint),
                        getString(R.string.is_readystart), 2);
                commonDialog.show();
                commonDialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 先删除听力测试相关数据表
                        InterestToneBean beandelete = new InterestToneBean();
                        // Stored rows are deleted first, so the table then holds only this run's
                        // points, named LeftEar and RightEar.
                        beandelete.deleteListenTone();

                        for (int i = 0; i < mLeftData.size(); i++) {
                            InterestToneBean bean = new InterestToneBean();
                            bean.setName("LeftEar");
                            bean.setXhz(mLeftData.get(i).getXhz());
                            bean.setYDb(mLeftData.get(i).getYDb());
                            bean.save();
                        }
                        for (int i = 0; i < mRightData.size(); i++) {
                            InterestToneBean bean = new InterestToneBean();
                            bean.setName("RightEar");
                            bean.setXhz(mRightData.get(i).getXhz());
                            bean.setYDb(mRightData.get(i).getYDb());
                            bean.save();
                        }

                        // The test is paused and the button relabelled only after both lists are
                        // saved.
                        isPause = true;
                        commonDialog.dismiss();
                        navbar.setPureHistoryText("开始");

                        // ------------测试数据保存---------------------
                    }
                });
            }

        default:
            break;
        }

    }

    /**
     * Copies every file at the assets root to the EarGuardian folder on external storage, printing
     * 0 or -1 per file, then adds the five playsort paths whether or not their copies succeeded.
     */
    private void ReadFromSd() {
        String[] files = null;
        try {
            files = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMusicFileList.clear();
        // The folder must exist before FileOutputStream can create files inside it.
        new java.io.File(Environment.getExternalStorageDirectory(), "EarGuardian").mkdirs();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EarGuardian/" + fileName;
            int reuslt = this.CopySdcardFile(fileName, filePath);
            System.out.println(" fileName: " + fileName + " result:" + reuslt);
        }
        for (int i = 0; i < playsort.length; i++) {
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EarGuardian/"
                    + playsort[i];
            mMusicFileList.add(filepath);
        }
    }

    /**
     * Streams the named asset into toFile in 1 KB chunks, overwriting any existing file; returns 0
     * on success and -1 if opening, reading or writing throws.
     */
    public int CopySdcardFile(String filename, String toFile) {
        int i = 0;
        // Both streams are closed on a failure too.
        try (InputStream fosfrom = getAssets().open(filename);
            OutputStream fosto = new FileOutputStream(toFile)) {
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }

    /**
     * For hzlevel 1 to 5 it starts that tone at DB_DEFAULT. For hzlevel 6 the ear is done: after
     * the left ear it restarts at hzLevel 1 on the right ear and sends mute command 3; after the
     * right ear it sends mute command 4 and opens the finish screen. The chart receives both
     * result lists in each case.
     */
    private void ListenTestStep(int hzlevel) {

        // Every tone restarts from the middle level instead of keeping the previous tone's level.
        dbLevel = 12;
        if (hzlevel <= mMusicFileList.size()) {
            if (hzlevel <= 4) {
                mCpView.setCurrentState(hzlevel + 1, DB_DEFAULT, curIndex);
                // Only hzlevel 0 takes this branch, which plays the first file.
                if (hzlevel - 1 < 0) {
                    musicPlayer.playUrl(mMusicFileList.get(0));
                    System.out.println("hzlevel + 1:" + (hzlevel + 1) + mMusicFileList.get(0));
                } else {
                    musicPlayer.playUrl(mMusicFileList.get(hzlevel - 1));
                    System.out.println("hzlevel + 1:" + (hzlevel + 1) + mMusicFileList.get(hzlevel - 1));
                }
            } else {
                mCpView.setCurrentState(hzlevel - 4, DB_DEFAULT, curIndex);

                System.out.println("hzlevel - 4:" + (hzlevel - 4) + mMusicFileList.get(hzlevel - 1));
                musicPlayer.playUrl(mMusicFileList.get(hzlevel - 1));
            }
            mCpView.setPoint(false);
            mCpView.setInterestData(mLeftData, mRightData);
        } else {
            mCpView.setInterestData(mLeftData, mRightData);
            if (curIndex == 0) {
                ToastMgr.show("左耳测试已经结束");
                // Sets the field, not the parameter, so the right ear begins again at 1000hz.wav.
                hzLevel = 1;
                curIndex = 1;
                mCpView.setCurrentState(hzLevel + 1, DB_DEFAULT, curIndex);
                musicPlayer.playUrl(mMusicFileList.get(hzLevel - 1));
                // 发送静音命令
                mSendByte = SendCommand.EarMuteCommand(3);
                if (mSendByte != null && mSendByte.length > 0) {
                    sendFrame(mSendByte);
                }

            } else if (curIndex == 1) {
                ToastMgr.show("右耳测试已经结束");
                // With hzLevel 0 and curIndex 2 no tone is active, and later answers lead to the
                // finish dialog.
                hzLevel = 0;
                curIndex = 2;
                // 发送静音命令
                mSendByte = SendCommand.EarMuteCommand(4);
                if (mSendByte != null && mSendByte.length > 0) {
                    sendFrame(mSendByte);
                    // The finish screen opens only if mute command 4 built a non-empty frame.
                    Intent intent = new Intent(InterestToneTestActivity.this, InterestToneFinishActivity.class);
                    intent.putExtra("LeftEar", mLeftData);
                    intent.putExtra("RightEar", mRightData);
                    startActivity(intent);
                    finish();

                }

            }
        }
    }

    /**
     * 结束时弹出对话框 点击提交按钮 跳转到INTERESTTONE类
     */
    private void showDialog() {
        final CommonDialog dialog = new CommonDialog(this, getString(R.string.save_hint),
                getString(R.string.puretest_finish), 2);
        dialog.show();
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands both result lists to the finish screen as extras and closes this test.
                Intent intent = new Intent(InterestToneTestActivity.this, InterestToneFinishActivity.class);
                intent.putExtra("LeftEar", mLeftData);
                intent.putExtra("RightEar", mRightData);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 转换传输过来的dblevel为db
     * 
     * @param level
     *            传入的levle
     * @return 转换后的db
     */
    private int convertLeveltoDb(int level) {
        // Each level is 5 dB: level 22 gives 90, level 12 gives 90 - 10 * 5 = 40 and level 0 gives
        // -20, while levels outside 0..22 give 0.
        return level >= 0 && level <= MAX_DBLEVEL ? DB_MAX - (MAX_DBLEVEL - level) * 5 : 0;
    }

    /**
     * Each false-to-true step in mListTmpTone is one reversal, and its dB joins list_repeat. At
     * the third or fourth reversal, a value that ToolsUtil.CalRePeatTimes finds with count 3 is
     * stored plus 10 dB. At the fifth, counts 3, 2, then 1 are tried and the result is stored
     * unchanged.
     */
    private void playstep(int dbLevel) {
        if (hzLevel <= mMusicFileList.size()) {
            mSendByte = SendCommand.PureDBCommand(0x10, dbLevel);
            if (mSendByte != null && mSendByte.length > 0) {
                sendFrame(mSendByte);
            }
            System.out.println("mMusicFileList.get(hzLevel):" + mMusicFileList.get(hzLevel - 1));

            musicPlayer.playUrl(mMusicFileList.get(hzLevel - 1));
            List<Integer> list_repeat;
            // 计算当前yDb值
            int testcount = 0;
            list_repeat = new ArrayList<Integer>();
            // The whole history is rescanned on every answer, so testcount and list_repeat are
            // rebuilt each call rather than kept between answers.
            for (int i = 0; i < mListTmpTone.size(); i++) {
                if (i > 0) {
                    // Example: answers false, true, false, true give reversals at indices 1 and 3,
                    // so testcount ends at 2.
                    if ((mListTmpTone.get(i).isHear() && !mListTmpTone.get(i - 1).isHear())) {
                        testcount += 1;
                        list_repeat.add(mListTmpTone.get(i).ydbValue);
                        System.out.println("yDb count:" + testcount + " " + mListTmpTone.get(i).ydbValue + " length:"
                                + list_repeat.size());
                        int yDb;
                        if (testcount >= 3 && testcount < 5) {
                            yDb = ToolsUtil.CalRePeatTimes(list_repeat, 3);
                            if (yDb != -1) {
                                // Clearing the list also ends the for loop, since i is no longer
                                // below its size.
                                mListTmpTone.clear();

                                if (curIndex == 0) {
                                    if (hzLevel <= 4) {
                                        mLeftData.add(new InterestToneBean(hzLevel + 1, yDb + 10));
                                    } else {
                                        mLeftData.add(new InterestToneBean(hzLevel - 4, yDb + 10));

                                    }

                                } else if (curIndex == 1) {
                                    if (hzLevel <= 4) {
                                        mRightData.add(new InterestToneBean(hzLevel + 1, yDb + 10));
                                    } else {
                                        mRightData.add(new InterestToneBean(hzLevel - 4, yDb + 10));

                                    }

                                }

                                // The toast names the finished tone before hzLevel moves on;
                                // ListenTestStep then starts the next tone or ends the ear.
                                ToastMgr.show(playsort[hzLevel - 1] + "测试结束", 3000);
                                hzLevel++;
                                ListenTestStep(hzLevel);
                                System.out.println("hzLevel:" + hzLevel);
                            }
                        }

                        // At the fifth reversal a threshold is always stored, taking the first
                        // value that the counts 3, 2 and 1 accept, and break stops the scan.
                        if (testcount == 5) {
                            yDb = ToolsUtil.CalRePeatTimes(list_repeat, 3);
                            if (yDb == -1) {
                                yDb = ToolsUtil.CalRePeatTimes(list_repeat, 2);
                                if (yDb == -1) {
                                    yDb = ToolsUtil.CalRePeatTimes(list_repeat, 1);
                                }
                            }
                            System.out.println("yDb:" + yDb);
                            mListTmpTone.clear();
                            if (curIndex == 0) {
                                if (hzLevel <= 4) {
                                    mLeftData.add(new InterestToneBean(hzLevel + 1, yDb));
                                } else {
                                    mLeftData.add(new InterestToneBean(hzLevel - 4, yDb));

                                }

                            } else if (curIndex == 1) {
                                if (hzLevel <= 4) {
                                    mRightData.add(new InterestToneBean(hzLevel + 1, yDb));
                                } else {
                                    mRightData.add(new InterestToneBean(hzLevel - 4, yDb));

                                }

                            }
                            ToastMgr.show(playsort[hzLevel - 1] + "测试结束", 3000);
                            hzLevel++;
                            ListenTestStep(hzLevel);
                            System.out.println("hzLevel:" + hzLevel);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for exit confirmation instead of closing at once.
        showExitDialog();
    }

    /**
     * On confirm, sends the mute command, clears the stored InterestToneBean listen-tone data
     * and returns to PureToneTestActivity.
     */
    private void showExitDialog() {
        final CommonDialog dialog = new CommonDialog(this, getString(R.string.save_hint), getString(R.string.puretest_dg2),
                2);
        dialog.show();
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 1.发送消音指令
                sendFrame(SendCommand.EarMuteCommand(4));// 发送命令
                dialog.dismiss();
                InterestToneBean bean = new InterestToneBean();
                bean.deleteListenTone();

                Intent intent = new Intent(InterestToneTestActivity.this, PureToneTestActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 蓝牙断开连接时弹出对话框
     */
    private void showDisconnctDialog() {
        // Shown when an answer arrives while CheckBlueConnStautus returns false; confirming only
        // dismisses it, and the test state stays unchanged.
        final CommonDialog dialog = new CommonDialog(this, getString(R.string.save_hint), getString(R.string.puretest_disconnect),
                2);
        dialog.show();
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
