/*
 * Runs a multiple-choice listening test in which each question is tied to one audio clip. Built-in
 * questions are loaded first, then the server is asked for the question list; comparing it with
 * the copy saved in shared preferences under "timu", and checking whether its audio paths name the
 * bundled clips, decides between downloading every clip in turn through FinalHttp and playing the
 * bundled files. The start button plays the current clip at most three times, and the option rows
 * record one letter. Commit advances current and musicIndex together and appends to a
 * comma-separated answer string. After the last question the answers and question ids are sent,
 * and the returned score opens the report screen.
 */
package com.bm.earguardian.activity.eartest;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.corelibs.http.RequestManager;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EventBusBean;
import com.bm.earguardian.bean.PitchTestReultBean;
import com.bm.earguardian.bean.TestTimuBean;
import com.bm.earguardian.logics.GetTopicManager;
import com.bm.earguardian.logics.SendAnswerManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.UpdateVersionBroadCast;
import com.bm.earguardian.utils.VolleyRequest;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * The activity is its own click listener, so every click from the start button, commit button,
 * option rows and navigation exit lands in onClick and is told apart by view id.
 */
@SuppressLint("NewApi")
public class PitchTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every list below sized to ten (al_view, al_musicLocalpath, downloadFinish, al_music_name)
     * assumes count never exceeds 10; a larger server count would index past their ends in the
     * download and playback code.
     */
    protected LinearLayout ll_progress;
    private ImageView iv_kaishi, radio_a, radio_b, radio_c, radio_d;
    private TextView tv_timu_title, tv_surplus_play_times, tv_index;
    private TextView tv_timu_a, tv_timu_b, tv_timu_c, tv_timu_d;
    private Button btn_comfirm;
    private LinearLayout ll_radio_a, ll_radio_b, ll_radio_c, ll_radio_d;
    private MusicPlayer player;
    NavigationBar nav;
    private CommonDialog dialog, commonDialog;
    /**
     * Activity reference kept under the name used by the dialogs, managers and the player.
     */
    Context context = this;
    private boolean isfinished = false;// 测试是否完成
    /**
     * Number of questions; 10 for the built-in set, replaced by countSubject when the server
     * answers with status 1.
     */
    private int count = 10;// 题目数量
    /**
     * One-based number of the question on screen; it moves ahead of musicIndex only on the final
     * commit, when it becomes count + 1.
     */
    private int current = 1;
    /**
     * Plays left for the current clip; reset to 3 on each commit.
     */
    private int playCount = 3;
    private String musicPath = "", musicPath1 = "";
    private String userAnswer = "";
    /**
     * Zero-based index of the clip for the current question; it reaches count after the final
     * commit, which makes the start button do nothing.
     */
    private int musicIndex = 0;
    /**
     * Set when the FinalHttp chain has fetched every clip, or when the stored copy matches the
     * server and the existing files are reused.
     */
    private boolean isDownFinished = false;
    /**
     * Playback completions still awaited before the start button is enabled again.
     */
    private int musicCount = 1;
    private GetTopicManager manager = new GetTopicManager();
    private ArrayList<TestTimuBean> al_timu = new ArrayList<>();
    private boolean isFirst = true;
    private SendAnswerManager sendManager = new SendAnswerManager();
    private boolean isDone = false;
    private String timuId = "";
    private ArrayList<View> al_view;
    private ArrayList<ImageView> al_radio;// 选项
    /**
     * Download targets test0.wav to test9.wav; the same index serves both download and playback.
     */
    private ArrayList<String> al_musicLocalpath = new ArrayList<>();
    private ArrayList<String> al_musicpath = new ArrayList<>();
    /**
     * Per-clip download flags read by checkFinished.
     */
    private SparseBooleanArray downloadFinish = new SparseBooleanArray();
    /**
     * Names of the bundled clips, played when isPlaylocal is set and matched against server audio
     * paths in checkLocalMusic.
     */
    private ArrayList<String> al_music_name = new ArrayList<>();

    private boolean isRecord = false;
    /**
     * Set when the server fails or its audio paths all name the bundled clips; playback then uses
     * al_music_name instead of the downloaded files.
     */
    private boolean isPlaylocal = false;
    private CustomProgressDialog progressDialog;

    FinalHttp fh;
    /**
     * Index of the next file in the sequential download chain, shared by ajaxCallBack and
     * successListener; it starts at 0 and only grows.
     */
    private int volleyIndex = 0;
    /**
     * Set when any stored audio path differs from the server's at the same position.
     */
    private boolean isDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must come before init and addListeners, which both use the views it looks up.
        setContentView(R.layout.activity_pitch_test);
        findViews();
        init();
        addListeners();

    }

    @Override
    public void findViews() {
        nav = (NavigationBar) findViewById(R.id.navbar);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);

        al_view = new ArrayList<View>();
        for (int i = 0; i < 10; i++) {
            // Relies on the ten progress segment ids being consecutive integers starting at
            // R.id.v1.
            View v = findViewById(R.id.v1 + i);
            al_view.add(v);
        }
        btn_comfirm = (Button) findViewById(R.id.btn_commit);

        // 选项
        radio_a = (ImageView) findViewById(R.id.radio_a);
        radio_b = (ImageView) findViewById(R.id.radio_b);
        radio_c = (ImageView) findViewById(R.id.radio_c);
        radio_d = (ImageView) findViewById(R.id.radio_d);

        iv_kaishi = (ImageView) findViewById(R.id.iv_kaishi);
        tv_timu_title = (TextView) findViewById(R.id.tv_timu_title);
        tv_surplus_play_times = (TextView) findViewById(R.id.tv_surplus_play_times);
        tv_index = (TextView) findViewById(R.id.tv_index);

        tv_timu_a = (TextView) findViewById(R.id.tv_timu_a);
        tv_timu_b = (TextView) findViewById(R.id.tv_timu_b);
        tv_timu_c = (TextView) findViewById(R.id.tv_timu_c);
        tv_timu_d = (TextView) findViewById(R.id.tv_timu_d);

        ll_radio_a = (LinearLayout) findViewById(R.id.ll_radio_a);
        ll_radio_b = (LinearLayout) findViewById(R.id.ll_radio_b);
        ll_radio_c = (LinearLayout) findViewById(R.id.ll_radio_c);
        ll_radio_d = (LinearLayout) findViewById(R.id.ll_radio_d);
    }

    @Override
    public void init() {
        fh = new FinalHttp();
        // sp must be assigned here, before addListeners, because the topic response and the guards
        // in onClick read and clear "timu" through it.
        sp=new SharedPreferencesUtil(context, "EarGuardian");
        player = new MusicPlayer(context);
        iv_kaishi.setEnabled(true);
        tv_surplus_play_times.setText(playCount + "");
        nav.setTitle(getResources().getString(R.string.pitch_test));
        dialog = new CommonDialog(context, getResources().getString(R.string.test_not_done), getResources().getString(R.string.shifou_exit), 2);
        // Built-in questions act as the fallback set: they stay in use when the server fails or
        // answers with a status other than 1, and are replaced only on status 1.
        TestTimuBean bean = new TestTimuBean();
        bean.id = 1;
        bean.questionName = "播放 A1 和 A2 后，回答";
        bean.select1 = "A、两段音调一样的";
        bean.select2 = "B、A1 的音调比 A2 的音调高";
        bean.select3 = "C、A1 的音调比 A2 的音调低";
        al_timu.add(bean);

        TestTimuBean bean1 = new TestTimuBean();
        bean1.id = 2;
        bean1.questionName = "播放 B1 和 B2 后，回答";
        bean1.select1 = "A、两段音调一样的";
        bean1.select2 = "B、 B1 的音调比 B2 的音调高";
        bean1.select3 = "C、B1 的音调比 B2 的音调低";
        al_timu.add(bean1);

        TestTimuBean bean2 = new TestTimuBean();
        bean2.id = 3;
        bean2.questionName = "播放 C1 后，回答：这段音乐中总共敲击了多少次";
        bean2.select1 = "A、12";
        bean2.select2 = "B、11";
        bean2.select3 = "C、10";
        bean2.select4 = "D、9";
        al_timu.add(bean2);

        TestTimuBean bean3 = new TestTimuBean();
        bean3.id = 4;
        bean3.questionName = "播放 D1 和 D2 后，回答";
        bean3.select1 = "A、两段音乐完全一样的";
        bean3.select2 = "B、D1 敲鼓声弹性比 D2 敲鼓声弹性好";
        bean3.select3 = "C、D1 敲鼓声弹性比 D2 敲鼓声弹性差";
        al_timu.add(bean3);

        TestTimuBean bean4 = new TestTimuBean();
        bean4.id = 5;
        bean4.questionName = "播放 E1 和 E2 后，回答";
        bean4.select1 = "A、两段音乐完全一样的";
        bean4.select2 = "B、E1 高音比 E2 高音好";
        bean4.select3 = "C、 E1 高音比 E2 高音差";
        al_timu.add(bean4);

        TestTimuBean bean5 = new TestTimuBean();
        bean5.id = 6;
        bean5.questionName = "播放 F1 后，回答这段音乐中钢琴演奏速度是否有变化";
        bean5.select1 = "A、没变化";
        bean5.select2 = "B、先慢后快再慢";
        bean5.select3 = "C、先快后慢";
        al_timu.add(bean5);

        TestTimuBean bean6 = new TestTimuBean();
        bean6.id = 7;
        bean6.questionName = "这段音乐中吹哨声来自哪个方向";
        bean6.select1 = "A、左边";
        bean6.select2 = "B、右边";
        bean6.select3 = "C、中央";
        al_timu.add(bean6);

        TestTimuBean bean7 = new TestTimuBean();
        bean7.id = 8;
        bean7.questionName = "播放 G1 和 G2 两种乐器的声音后，回答这段音乐中哪个乐器声音更饱满一些？";
        bean7.select1 = "A、前者比后者更饱满一些";
        bean7.select2 = "B、后者比前者更饱满一些";
        bean7.select3 = "C、两者一样";
        al_timu.add(bean7);

        TestTimuBean bean8 = new TestTimuBean();
        bean8.id = 9;
        bean8.questionName = "播放 H1 和 H2 后，回答这段音乐中哪个乐器声音更柔和一些？";
        bean8.select1 = "A、前者比后者更柔和一些";
        bean8.select2 = "B、后者比前者更柔和一些";
        bean8.select3 = "C、两者一样";
        al_timu.add(bean8);

        TestTimuBean bean9 = new TestTimuBean();
        bean9.id = 10;
        bean9.questionName = "播放 11，回答这段音乐敲鼓的分为几段 ？";
        bean9.select1 = "A、3";
        bean9.select2 = "B、4";
        bean9.select3 = "C、5";
        bean9.select4 = "D、6";
        al_timu.add(bean9);

        al_music_name.add("music1.wav");
        al_music_name.add("music2.wav");
        al_music_name.add("music3.wav");
        al_music_name.add("music4.wav");
        al_music_name.add("music5.wav");
        al_music_name.add("music6.wav");
        al_music_name.add("music7.wav");
        al_music_name.add("music8.wav");
        al_music_name.add("music9.wav");
        al_music_name.add("music10.wav");

        // Absolute paths under external storage for the FinalHttp downloads, one per possible
        // question.
        for (int i = 0; i < 10; i++) {
            al_musicLocalpath.add(Environment.getExternalStorageDirectory().getPath() + "/EarGuardian/Download/" + "Bluemobi/Music/test" + i + ".wav");
        }
        // Every clip starts as not downloaded; the topic response marks all of them done when
        // playback falls back to bundled files.
        for (int i = 0; i < 10; i++) {
            downloadFinish.put(i, false);
        }
        // 选项
        al_radio = new ArrayList<ImageView>();
        al_radio.add(radio_a);
        al_radio.add(radio_b);
        al_radio.add(radio_c);
        al_radio.add(radio_d);

        // The loading dialog stays up until the topic response either finishes without a download
        // or the download chain ends, succeeds or fails.
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.waiting_for_loading));
        
        // mkdirs also creates the parent Music directory that holds the test<i>.wav download
        // targets.
        File dirFile = new File(Environment.getExternalStorageDirectory().getPath() + "/EarGuardian/Download/" + "Bluemobi/Music/test");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    @Override
    public void addListeners() {
        // The topic request runs asynchronously, so the listeners below are already wired when it
        // returns; the first question appears only after the callback calls setTimu(0).
        manager.getTopic(PersonalHelper.getInstance(context).getUserId(), PersonalHelper.getInstance(context).getUserC_E(), new BaseLogic.NListener<BaseData>() {

            @Override
            public void onResponse(BaseData data) {
                if (data.status == 1) {
                    // From here al_timu and count come from the server, and every loop below runs
                    // over the server's count.
                    al_timu = data.data.PtBmk;
                    count = data.data.countSubject;
                    // 本地目前的数据
                    String timuStr = sp.getStringByKey("timu");
                    if (!Tools.isNull(timuStr)) {
                        // The new response is saved before the old string is parsed; timuStr
                        // already holds the previous copy, so overwriting the key loses nothing.
                        sp.saveString("timu", new Gson().toJson(data));
                        BaseData bean = new Gson().fromJson(timuStr, BaseData.class);
                        ArrayList<TestTimuBean> al_timu_local = bean.data.PtBmk;
                        int countLoacal = bean.data.countSubject;
                        // With equal counts, audio paths are compared position by position; any
                        // single difference causes all clips to be deleted and fetched again.
                        if (countLoacal == count) {
                            Log.e("yzh", "题目数量相等 对比音频路径 选择下载");
                            for (int i = 0; i < count; i++) {
                                al_musicpath.add(al_timu.get(i).audio);
                            }
                            for (int i = 0; i < count; i++) {
                                if (!al_timu_local.get(i).audio.equals(al_timu.get(i).audio)) {
                                    isDown = true;
                                }
                            }

                            if (isDown) {
                                isDownFinished = false;
                                // 删除替换本地音乐 并下载
                                for (int i = 0; i < count; i++) {
                                    // Existing files are removed first so the FinalHttp chain
                                    // writes each target from scratch.
                                    File file = new File(al_musicLocalpath.get(i));
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                progressDialog.show();
                                // Starts the chain with the first clip at volleyIndex;
                                // ajaxCallBack.onSuccess fetches each next one until volleyIndex
                                // reaches count.
                                fh.download(al_musicpath.get(volleyIndex), al_musicLocalpath.get(volleyIndex), true, ajaxCallBack);
                            } else {
                                // Same count and same paths as the stored copy, so the files
                                // already on disk are played without downloading.
                                isDownFinished = true;
                                progressDialog.dismiss();
                            }
                        } else {
                            // 不相等 删除替换本地音乐 并下载
                            sp.saveString("timu", new Gson().toJson(data));
                            for (int i = 0; i < count; i++) {
                                al_musicpath.add(al_timu.get(i).audio);
                                File file = new File(al_musicLocalpath.get(i));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            progressDialog.show();
                            fh.download(al_musicpath.get(volleyIndex), al_musicLocalpath.get(volleyIndex), true, ajaxCallBack);
                        }
                    } else {
                        // No stored copy: if the server paths do not all name the bundled clips in
                        // order, everything is downloaded; otherwise the bundled files are played
                        // and the list is not saved.
                        if (!checkLocalMusic()) {
                            Log.e("yzh", "第一次下载");
                            sp.saveString("timu", new Gson().toJson(data));
                            for (int i = 0; i < count; i++) {
                                al_musicpath.add(al_timu.get(i).audio);
                            }
                            for (int i = 0; i < count; i++) {
                                File file = new File(al_musicLocalpath.get(i));
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            progressDialog.show();
                            fh.download(al_musicpath.get(volleyIndex), al_musicLocalpath.get(volleyIndex), true, ajaxCallBack);
                        } else {
                            isPlaylocal = true;
                            progressDialog.dismiss();
                            // Bundled playback needs no download, so every flag is marked done for
                            // checkFinished.
                            for (int i = 0; i < count; i++) {
                                downloadFinish.put(i, true);
                            }
                        }
                    }
                    // The first question is shown whatever branch ran, even while the download
                    // continues; playing and committing stay blocked by the
                    // isDownFinished/isPlaylocal guard in onClick.
                    setTimu(0);
                    tv_index.setText(current + "");
                    if (isFirst) {
                        // Hides progress segments past count; with count 6, segments 6 to 9 are
                        // hidden. The first segment is highlighted as the current question.
                        for (int i = count; i < 10; i++) {
                            al_view.get(i).setVisibility(View.GONE);
                        }
                        al_view.get(0).setBackgroundColor(getResources().getColor(R.color.app_blue));
                    }
                } else {
                    // The server refused the request: its message is shown and the test runs on
                    // the built-in questions, with count unchanged at 10, using bundled audio.
                    progressDialog.dismiss();
                    isPlaylocal = true;
                    ToastMgr.show(data.msg);
                    Log.e("yzh", "size" + al_timu.size());
                    setTimu(0);
                    tv_index.setText(current + "");
                    if (isFirst) {
                        for (int i = count; i < 10; i++) {
                            al_view.get(i).setVisibility(View.GONE);
                        }
                        al_view.get(0).setBackgroundColor(getResources().getColor(R.color.app_blue));
                    }
                    for (int i = 0; i < count; i++) {
                        downloadFinish.put(i, true);
                    }
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                // A network failure takes the same fallback as a refused request: built-in
                // questions, bundled clips, all flags marked done.
                progressDialog.dismiss();
                isPlaylocal = true;
                ToastMgr.show(getResources().getString(R.string.net_error));
                Log.e("yzh", "size" + al_timu.size());
                setTimu(0);
                tv_index.setText(current + "");
                if (isFirst) {
                    for (int i = count; i < 10; i++) {
                        al_view.get(i).setVisibility(View.GONE);
                    }
                    al_view.get(0).setBackgroundColor(getResources().getColor(R.color.app_blue));
                }
                for (int i = 0; i < count; i++) {
                    downloadFinish.put(i, true);
                }
            }

        });

        nav.showExitButtonListener(this);
        btn_comfirm.setOnClickListener(this);
        iv_kaishi.setOnClickListener(this);

        // Each play starts one clip and sets musicCount to 1, so one completion drops it to 0 and
        // re-enables the start button that playMusic disabled.
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                musicCount--;
                Log.e("yzh", musicCount + "");
                if (musicCount < 1) {
                    iv_kaishi.setEnabled(true);
                }
            }
        });
        ll_radio_a.setOnClickListener(this);
        ll_radio_b.setOnClickListener(this);
        ll_radio_c.setOnClickListener(this);
        ll_radio_d.setOnClickListener(this);

    }

    /**
     * Letter of the last option chosen; read only on commit when isDone is set, and isDone is set
     * together with it.
     */
    private String result;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_kaishi:
            // Neither source is ready. Clearing "timu" makes the next topic response take the
            // no-stored-copy branch and check the bundled clips or download again.
            if (!isDownFinished && !isPlaylocal) {
                ToastMgr.show("题目没有下载完成，请先下载");
                sp.clearInfo("timu");
            } else if (musicIndex < count) { // no clip is left once the last answer is committed
                // playCount is reduced before the check: starting at 3, the first three presses
                // leave 2, 1 and 0 and play; the fourth leaves -1 and only shows the hint.
                playCount--;
                musicCount = 1;
                if (playCount >= 0) {
                    tv_surplus_play_times.setText(playCount + "");
                    if (isPlaylocal) {
                        // Bundled clips are played by name and downloaded clips by absolute path;
                        // the log line prints the download path in either case.
                        playMusic(al_music_name.get(musicIndex));
                    } else {
                        playMusic(al_musicLocalpath.get(musicIndex));
                    }
                    Log.e("yzh", "play" + al_musicLocalpath.get(musicIndex));
                } else {
                    tv_surplus_play_times.setText("0");
                    ToastMgr.show(getResources().getString(R.string.play_hint));
                }
            }
            break;
        // Each option row stores its letter, marks the question answered and shows only its own
        // radio as selected.
        case R.id.ll_radio_a:
            result = "A";
            isDone = true;
            radio_a.setImageDrawable(getResources().getDrawable(R.drawable.radio_p));
            radio_b.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_c.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_d.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            break;
        case R.id.ll_radio_b:
            result = "B";
            isDone = true;
            radio_a.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_b.setImageDrawable(getResources().getDrawable(R.drawable.radio_p));
            radio_c.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_d.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            break;
        case R.id.ll_radio_c:
            result = "C";
            isDone = true;
            radio_a.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_b.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_c.setImageDrawable(getResources().getDrawable(R.drawable.radio_p));
            radio_d.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            break;
        case R.id.ll_radio_d:
            result = "D";
            isDone = true;
            radio_a.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_b.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_c.setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
            radio_d.setImageDrawable(getResources().getDrawable(R.drawable.radio_p));
            break;
        case R.id.btn_commit:
            // Commit uses the same readiness guard as the start button, including clearing the
            // stored list.
            if (!isDownFinished && !isPlaylocal) {
                ToastMgr.show("题目没有下载完成，请先下载");
                sp.clearInfo("timu");
            } else {
                if (isDone) {
                    // Per-question state is reset before moving on: three fresh plays, the next
                    // clip index, and any playing clip paused.
                    playCount = 3;
                    musicIndex++;
                    iv_kaishi.setEnabled(true);
                    tv_surplus_play_times.setText(playCount + "");
                    player.pause();

                    current++;
                    // With count 10, commits after questions 1 to 9 move current from 2 to 10 and
                    // take the else branch; the commit after question 10 makes current 11, equal
                    // to count + 1, and opens the finish dialog.
                    if (current <= count + 1) {
                        if (current == count + 1) {
                            // The final letter is appended without a trailing comma, so ten
                            // answers give a string such as "A,B,C,A,B,C,A,B,C,D".
                            userAnswer = userAnswer + result;
                            commonDialog = new CommonDialog(context, getResources().getString(R.string.tip), getResources().getString(R.string.pitch_finish), 1);
                            commonDialog.show();
                            commonDialog.setPositiveListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    progressDialog.show();
                                    // getTimuId lists ids in al_timu order, the same order in
                                    // which the answers were appended, so the two strings pair up
                                    // by position.
                                    sendManager.sendAnswer(PersonalHelper.getInstance(context).getUserId(), getTimuId(), PersonalHelper.getInstance(context).getUserC_E(),
                                            userAnswer, new BaseLogic.NListener<BaseData>() {

                                                @Override
                                                public void onResponse(BaseData data) {
                                                    if (data.status == 1) {
                                                        progressDialog.dismiss();
                                                        // The returned score and suggestion are passed to
                                                        // the report screen as the extras test_score and
                                                        // test_suggestion.
                                                        bean = data.data.PitchBean;
                                                        String test_score = bean.test_score;
                                                        String test_suggestion = bean.test_Suggestion;
                                                        Intent pitchReportIntent = new Intent();
                                                        pitchReportIntent.setClass(context, PitchReportActivity.class);
                                                        pitchReportIntent.putExtra("test_score", test_score);
                                                        pitchReportIntent.putExtra("test_suggestion", test_suggestion);
                                                        startActivity(pitchReportIntent);
                                                        EventBusBean busBean = new EventBusBean();
                                                        busBean.isFresh = true;
                                                        // An EventBusBean with isFresh set is posted on the
                                                        // default bus before this screen closes.
                                                        EventBus.getDefault().post(busBean);
                                                        finish();
                                                    } else {
                                                        progressDialog.dismiss();
                                                        ToastMgr.show(getResources().getString(R.string.net_error));
                                                    }
                                                }

                                                @Override
                                                public void onErrResponse(VolleyError error) {
                                                    progressDialog.dismiss();
                                                    ToastMgr.show(error.getMessage());
                                                }
                                            });
                                }
                            });
                        } else {
                            // Reaching the last question relabels the button so the next commit
                            // reads as finishing the test.
                            if (current == count) {
                                btn_comfirm.setText(getResources().getString(R.string.finished));
                            }
                            // Intermediate answers end with a comma so the final one can be
                            // appended bare.
                            userAnswer = userAnswer + result + ",";
                            tv_index.setText(current + "");
                            // Clears the radios and isDone, so the next commit needs a new choice;
                            // setTimu takes current - 1 because current is one-based.
                            setInitImage();
                            setTimu(current - 1);
                            al_view.get(current - 1).setBackgroundColor(getResources().getColor(R.color.app_blue));
                        }
                    } else {
                        // A commit after the final one, for example after the finish dialog is
                        // dismissed, pushes current past count + 1 and disables the button.
                        btn_comfirm.setEnabled(false);
                    }

                } else {
                    ToastMgr.show(getResources().getString(R.string.test_hint1));
                }
            }
            break;
        case R.id.Navi_tv_exit:
            // 测试是否完成
            if (isfinished) {
                finish();

            } else {
                dialog.show();
                dialog.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        player.pause();
                        finish();
                    }
                });

            }

            break;
        }
    }

    // 恢复选项图片
    protected void setInitImage() {
        // Clearing isDone here makes commit refuse to advance until an option is picked again.
        for (int i = 0; i < al_radio.size(); i++) {
            al_radio.get(i).setImageDrawable(getResources().getDrawable(R.drawable.radio_n));
        }
        isDone = false;
    }

    private void playMusic(final String musicPath) {
        // The button stays disabled until the completion listener sees musicCount drop below 1.
        iv_kaishi.setEnabled(false);
        // Playback starts on a new background thread; the choice between playData and playUrl
        // reads isPlaylocal when the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                
                Log.e("yzh", new File(musicPath).length()+"");
                if (isPlaylocal) {
                    player.playData(musicPath);
                } else {
                    player.playUrl(musicPath);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is stopped and set to null so this callback does not stop it twice.
        if (player != null) {
            player.stop();
            player = null;
        }

    }

    private void setTimu(int index) {
        // select4 is empty for three-option questions, which hides radio_d below.
        String timuA = al_timu.get(index).select1;
        Log.e("yzh", "1" + timuA);
        String timuB = al_timu.get(index).select2;
        String timuC = al_timu.get(index).select3;
        String timuD = al_timu.get(index).select4;
        tv_timu_title.setText(al_timu.get(index).questionName);

        radio_a.setVisibility(View.VISIBLE);
        radio_b.setVisibility(View.VISIBLE);
        radio_c.setVisibility(View.VISIBLE);
        radio_d.setVisibility(View.VISIBLE);

        tv_timu_a.setText(timuA);
        // INVISIBLE rather than GONE keeps each row's space, so the option layout does not shift
        // between three- and four-option questions.
        if (!Tools.isNull(timuA)) {
            radio_a.setVisibility(View.VISIBLE);
        } else {
            radio_a.setVisibility(View.INVISIBLE);
        }

        tv_timu_b.setText(timuB);
        if (!Tools.isNull(timuB)) {
            radio_b.setVisibility(View.VISIBLE);
        } else {
            radio_b.setVisibility(View.INVISIBLE);
        }

        tv_timu_c.setText(timuC);
        if (!Tools.isNull(timuC)) {
            radio_c.setVisibility(View.VISIBLE);
        } else {
            radio_c.setVisibility(View.INVISIBLE);
        }

        tv_timu_d.setText(timuD);
        if (!Tools.isNull(timuD)) {
            radio_d.setVisibility(View.VISIBLE);
        } else {
            radio_d.setVisibility(View.INVISIBLE);
        }
    }

    private PitchTestReultBean bean;

    /**
     * Joins the question ids with commas and no trailing comma; ids 1, 2, 3 give "1,2,3", and an
     * empty list gives an empty string.
     */
    public String getTimuId() {
        // timuId is rebuilt from empty on every call, so repeated calls do not append to the
        // previous result.
        timuId = "";
        for (int i = 0; i < al_timu.size(); i++) {
            if (i < al_timu.size() - 1) {
                timuId = timuId + al_timu.get(i).id + ",";
            } else {
                timuId = timuId + al_timu.get(i).id;
            }
        }

        return timuId;
    }

    DownloadManager downloadManager;
    UpdateVersionBroadCast broadCast;
    UpdateVersionBroadCast broadCast2;

    /**
     * Fetches one clip through the system DownloadManager instead of FinalHttp and registers a
     * receiver for ACTION_DOWNLOAD_COMPLETE that marks the index done and recomputes
     * isAllFinished.
     */
    private void startDownLoadMusic(final int index) {
        try {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(al_musicpath.get(index));
            Log.e("yzh", "musicPath" + al_musicpath.get(index));
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.allowScanningByMediaScanner();

            // 不显示下载通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            // 设置下载后文件存放的位置
            StringBuilder sb = new StringBuilder(); // 构建字符串
            sb.append("/EarGuardian/Download/");// 存放到指定文件夹
            sb.append("Bluemobi/Music/");
            // The public directory is resolved under external storage, so the target is the same
            // test<index>.wav path that al_musicLocalpath holds.
            request.setDestinationInExternalPublicDir(sb.toString(), "test" + index + ".wav");

            downloadManager.enqueue(request);
            request.setShowRunningNotification(false);
            broadCast = new UpdateVersionBroadCast(context, 2, progressDialog);
            broadCast.setDownLoadFinishListener(new UpdateVersionBroadCast.OnDownLoadFinishListener() {

                @Override
                public void onDownLoad() {
                    downloadFinish.put(index, true);
                    isAllFinished = checkFinished();
                    Log.e("yzh", isAllFinished + "");
                    if (isAllFinished) {
                        Log.e("yzh", "下载完成" + index);
                    }
                }
            });
            context.registerReceiver(broadCast, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {

        }

    }

    public String encodeGB(String string) {
        // String.split drops trailing empty strings, so a trailing "/" in the input does not
        // appear in the result.
        String split[] = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            split[0] = split[0] + "/" + split[i];
        }
        split[0] = split[0].replaceAll("\\+", "%20");
        return split[0];
    }

    /**
     * True only when, for every question i below count, the server audio path contains the bundled
     * name music(i+1).wav; "music10.wav" does not match "music1.wav", so the order must line up
     * exactly.
     */
    public boolean checkLocalMusic() {
        boolean isLocal = true;
        for (int i = 0; i < count; i++) {
            if (!al_timu.get(i).audio.contains(al_music_name.get(i))) {
                isLocal = false;
                break;
            }
        }
        return isLocal;
    }

    private SharedPreferencesUtil sp;
    /**
     * Downloads clips one at a time: each success moves volleyIndex on and starts the next
     * download, and after count successes (indices 0 to 9 when count is 10) the download is marked
     * finished.
     */
    private AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {

        @Override
        public void onSuccess(File t) {
            Log.e("yzh", "下载成" + volleyIndex);
            volleyIndex++;
            if (volleyIndex < count) {
                fh.download(al_musicpath.get(volleyIndex), al_musicLocalpath.get(volleyIndex), true, ajaxCallBack);
            } else {
                isDownFinished = true;
                progressDialog.dismiss();
                ToastMgr.show("下载完成");
            }

        }

        @Override
        public void onLoading(long count, long current) {
            
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            progressDialog.dismiss();
            Log.e("yzh", strMsg+"----"+errorNo);
            ToastMgr.show("下载音频文件失败");
            sp.clearInfo("timu");
        }

    };

    private VolleyRequest request;
    /**
     * A Volley version of the same sequential chain: each response with status 1 moves the shared
     * volleyIndex on and POSTs a request for the next audio path until count is reached.
     */
    private Response.Listener<BaseData> successListener = new Response.Listener<BaseData>() {

        @Override
        public void onResponse(BaseData data) {
            if (data.status == 1) {
                Log.e("yzh", "下载成" + volleyIndex);
                volleyIndex++;
                if (volleyIndex < count) {
                    request = new VolleyRequest(Request.Method.POST, al_musicpath.get(volleyIndex), volleyIndex, successListener, errListener);
                    RequestManager.getRequestQueue().add(request);
                } else {
                    // Unlike ajaxCallBack, finishing here only dismisses the dialog and leaves
                    // isDownFinished as it was.
                    progressDialog.dismiss();
                    ToastMgr.show("下载完成");
                }
            }
        }
    };

    /**
     * An error only dismisses the dialog, leaving the chain stopped at the current volleyIndex.
     */
    private Response.ErrorListener errListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
        }
    };
    /**
     * Result of the latest checkFinished call, updated each time a DownloadManager download is
     * reported done.
     */
    private boolean isAllFinished = false;

    /**
     * True only if every flag from 0 to count - 1 is set; once one is false the result stays
     * false, so [true, false, true] logs true, false, false and returns false. A count of 0
     * returns true.
     */
    public boolean checkFinished() {
        boolean isFinished = true;
        for (int i = 0; i < count; i++) {
            if (isFinished && downloadFinish.get(i)) {
                isFinished = true;
            } else {
                isFinished = false;
            }
            Log.e("yzh", i + "===" + isFinished);
        }
        return isFinished;
    }

}
