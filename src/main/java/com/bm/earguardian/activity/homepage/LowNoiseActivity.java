/*
 * Shows a screen for choosing a noise-reduction mode and the automatic-detection settings, and
 * closes when the user taps outside it. On open, initSp restores the checkbox states and the
 * selected interval from StatusInfoHelper before any listener is attached. Tapping one of the
 * three header checkboxes sends a frame built by SendCommand.ReducenoiseCommandSwitch and unchecks
 * the other two. It also stores the chosen label and returns it to the caller with result code
 * 100. The interval list, the two option checkboxes and HomeEvent messages from EventBus update
 * the same stored values, and chooseText tracks the label currently selected across all these
 * paths.
 */
package com.bm.earguardian.activity.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.corelibs.utils.ViewHolder;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.HomeEvent;
import com.bm.earguardian.logic.bluetooth.ReceiveManager;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.CalendarUtil;
import com.bm.earguardian.utils.StatusInfoHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles every widget callback, so each handler switches on the view id to tell the
 * sources apart.
 */
public class LowNoiseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ListView lv_lownoise_time;

    private CheckBox cb_lownoise_fun1, cb_lownoise_fun2;
    private RelativeLayout rl_lownoise_history;//历史记录
    private CheckBox cb_lownoise_headerfun1, cb_lownoise_headerfun2, cb_lownoise_headerfun3;
    /**
     * Label of the currently selected header checkbox, or empty when none is selected; both
     * onCheckedChanged and onClick overwrite it, so the last writer wins.
     */
    private String chooseText = "";

    /**
     * Single-choice adapter over the interval labels; its selection mirrors the stored interval
     * index.
     */
    private TimeChooseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blurs the content behind this window; with setFinishOnTouchOutside in init, a tap
        // outside the window closes the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.choose_lownoise_way);

        findViews();
        init();
        // Listeners are attached only after init has restored the saved states, so the setChecked
        // calls in initSp neither fire onCheckedChanged nor store values back.
        addListeners();
    }

    @Override
    public void findViews() {
        lv_lownoise_time = (ListView) findViewById(R.id.lv_lownoise_time);
        cb_lownoise_fun1 = (CheckBox) findViewById(R.id.cb_lownoise_fun1);
        cb_lownoise_fun2 = (CheckBox) findViewById(R.id.cb_lownoise_fun2);
        rl_lownoise_history = (RelativeLayout) findViewById(R.id.rl_lownoise_history);
        cb_lownoise_headerfun1 = (CheckBox) findViewById(R.id.cb_lownoise_headerfun1);
        cb_lownoise_headerfun2 = (CheckBox) findViewById(R.id.cb_lownoise_headerfun2);
        cb_lownoise_headerfun3 = (CheckBox) findViewById(R.id.cb_lownoise_headerfun3);

    }

    @Override
    public void init() {
        setFinishOnTouchOutside(true);
        mAdapter = new TimeChooseAdapter(this, prepareList());
        lv_lownoise_time.setAdapter(mAdapter);

        initSp();


        // Registration lets device-status HomeEvents update the header checkboxes while this
        // screen is alive.
        EventBus.getDefault().register(this);
    }

    private void initSp() {

        //headerfun
        String text = StatusInfoHelper.getInstatnce(LowNoiseActivity.this).getNoiseText();
        // The stored noise text is matched against each header checkbox's visible label, so at
        // most one box gets checked; a text that matches no label, including an empty one, clears
        // all three.
        if (text.equals(cb_lownoise_headerfun1.getText().toString())) {
            cb_lownoise_headerfun1.setChecked(true);
        } else if (text.equals(cb_lownoise_headerfun2.getText().toString())) {
            cb_lownoise_headerfun2.setChecked(true);
        } else if (text.equals(cb_lownoise_headerfun3.getText().toString())) {
            cb_lownoise_headerfun3.setChecked(true);
        } else {
            cb_lownoise_headerfun1.setChecked(false);
            cb_lownoise_headerfun2.setChecked(false);
            cb_lownoise_headerfun3.setChecked(false);
        }

        String autoNoise = StatusInfoHelper.getInstatnce(LowNoiseActivity.this)
                .getAutoNoise();
        // An empty stored value leaves the checkbox at its layout default; otherwise anything but
        // "true" (ignoring case) parses to false.
        if (!TextUtils.isEmpty(autoNoise)) {
            cb_lownoise_fun1.setChecked(Boolean.parseBoolean(autoNoise));
        }

        // 定时检测声音

        String autoTestNoise = StatusInfoHelper
                .getInstatnce(LowNoiseActivity.this).getAutoTestNoise();
        // Listeners are not attached yet, so the list visibility has to be set here by hand
        // instead of through onCheckedChanged.
        if (!TextUtils.isEmpty(autoTestNoise)) {
            boolean ischecked = Boolean.parseBoolean(autoTestNoise);
            if (ischecked) {
                lv_lownoise_time.setVisibility(View.VISIBLE);
            } else {
                lv_lownoise_time.setVisibility(View.GONE);
            }
            cb_lownoise_fun2.setChecked(ischecked);
        }

        // 多少时间检测一次

        String position = StatusInfoHelper
                .getInstatnce(LowNoiseActivity.this).getWhichTestNoise();
        // The stored index selects the interval row; when none is stored, row 0 is selected and
        // "0" is stored so later reads find a value.
        if (!TextUtils.isEmpty(position)) {
            mAdapter.setPosition(Integer.parseInt(position));
        } else {
            mAdapter.setPosition(0);
            StatusInfoHelper
                    .getInstatnce(LowNoiseActivity.this).setWhichTestNoise(
                    "0");
        }
    }

    /**
     * Row order fixes what an index means: 0, 1 and 2 match the 30, 45 and 60 minute cases in
     * onItemClick and the stored interval index.
     */
    private List<String> prepareList() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.time_every30m));
        list.add(getResources().getString(R.string.time_every45m));
        list.add(getResources().getString(R.string.time_every60m));

        return list;
    }

    @Override
    public void addListeners() {
        lv_lownoise_time.setOnItemClickListener(this);
        cb_lownoise_fun1.setOnCheckedChangeListener(this);
        cb_lownoise_fun2.setOnCheckedChangeListener(this);
        rl_lownoise_history.setOnClickListener(this);

        cb_lownoise_headerfun1.setOnCheckedChangeListener(this);
        cb_lownoise_headerfun2.setOnCheckedChangeListener(this);
        cb_lownoise_headerfun3.setOnCheckedChangeListener(this);

        // Header checkboxes get both listeners: onCheckedChanged fires on every state change,
        // including programmatic ones, while onClick fires only on user taps and is the only place
        // commands are sent.
        cb_lownoise_headerfun1.setOnClickListener(this);
        cb_lownoise_headerfun2.setOnClickListener(this);
        cb_lownoise_headerfun3.setOnClickListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Ticks the tapped row, stores its index, then converts the index to milliseconds for
        // setNoiseHour; for example, position 1 gives 45 * 60 * 1000 = 2700000, stored as
        // "2700000". A position outside 0 to 2 leaves the value at 0.
        mAdapter.setPosition(position);

        StatusInfoHelper.getInstatnce(LowNoiseActivity.this)
                .setWhichTestNoise(position + "");

        long timevalue = 0l;
        switch (position) {
            case 0:
                timevalue = 30 * 60 * 1000l;
                break;
            case 1:
                timevalue = 45 * 60 * 1000l;
                break;
            case 2:
                timevalue = 60 * 60 * 1000l;
                break;
        }
        StatusInfoHelper.getInstatnce(LowNoiseActivity.this)
                .setNoiseHour(timevalue + "");
    }

    /**
     * Single-choice list adapter: isSelected holds one flag per row, and at most one flag is true
     * after setPosition.
     */
    class TimeChooseAdapter extends BaseAdapter {
        private List<String> data;
        private Context context;
        private SparseBooleanArray isSelected = new SparseBooleanArray();

        public TimeChooseAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
            init();
        }

        // 初始化isSelected的数据
        private void init() {
            // Resets every row flag to false; the constructor calls it, and so does each new
            // selection.
            for (int i = 0; i < getCount(); i++) {
                isSelected.put(i, false);
            }
        }

        // 单选
        public void setPosition(int position) {
            // Clearing first keeps the choice exclusive, and notifyDataSetChanged redraws the rows
            // so the tick image moves. A position at or above getCount stores a flag that no row
            // reads, so no row is ticked.
            init();
            isSelected.put(position, true);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the label, so callers that need the text
            // must read the list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_time_view, null);

            TextView tv_lownoise_dangqian = ViewHolder.get(convertView,
                    R.id.tv_lownoise_dangqian);
            ImageView iv_lownoise_right = ViewHolder.get(convertView,
                    R.id.iv_lownoise_right);

            // An empty label leaves whatever text the reused view already shows.
            if (!TextUtils.isEmpty(data.get(position))) {
                tv_lownoise_dangqian.setText(data.get(position));
            }
            // SparseBooleanArray.get returns false for a missing key, so only the row flagged true
            // shows the tick.
            if (isSelected.get(position)) {
                iv_lownoise_right.setVisibility(View.VISIBLE);
            } else {
                iv_lownoise_right.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Header checkbox changes only update chooseText here, whether they come from a tap, from
        // another header being cleared in onClick, or from onEventMainThread.
        switch (buttonView.getId()) {
            case R.id.cb_lownoise_headerfun1:

                if (isChecked) {
                    chooseText = cb_lownoise_headerfun1.getText().toString();
                } else {
                    chooseText = "";
                }
                break;
            case R.id.cb_lownoise_headerfun2:

                if (isChecked) {
                    chooseText = cb_lownoise_headerfun2.getText().toString();
                } else {
                    chooseText = "";
                }
                break;
            case R.id.cb_lownoise_headerfun3:

                if (isChecked) {
                    chooseText = cb_lownoise_headerfun3.getText().toString();
                } else {
                    chooseText = "";
                }
                break;

            case R.id.cb_lownoise_fun1:
                // Stores the flag as the string "true" or "false", the form that initSp parses
                // back.
                StatusInfoHelper.getInstatnce(LowNoiseActivity.this)
                        .setAutoNoise(isChecked + "");
                break;

            case R.id.cb_lownoise_fun2://定时检测声音
                // The interval list is visible only while timed detection is on.
                StatusInfoHelper.getInstatnce(LowNoiseActivity.this)
                        .setAutoTestNoise(isChecked + "");
                if (isChecked) {
                    lv_lownoise_time.setVisibility(View.VISIBLE);
                } else {
                    lv_lownoise_time.setVisibility(View.GONE);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // CompoundButton toggles its state before the click listener runs, so isChecked here
        // already holds the state after the tap.
        switch (v.getId()) {

            case R.id.cb_lownoise_headerfun1:
                byte[] command = null;
                if (cb_lownoise_headerfun1.isChecked()) {

                    // The three header boxes map to switch arguments 3, 1 and 2 in order, and
                    // unchecking any of them sends 0.
                    command = SendCommand.ReducenoiseCommandSwitch(3);
                    //确保每次只有一个按钮被点击
                    cb_lownoise_headerfun2.setChecked(false);
                    cb_lownoise_headerfun3.setChecked(false);
                    // chooseText is set after the other boxes are unchecked, because each
                    // setChecked(false) can fire onCheckedChanged and clear it.
                    chooseText = cb_lownoise_headerfun1.getText()
                            .toString();
                } else {
                    command = SendCommand.ReducenoiseCommandSwitch(0);
                    chooseText = "";
                }
                // Only a non-empty command is sent.
                if (command != null && command.length > 0) {
                    sendFrame(command);
                }
                // This mode clears both timestamps held in App; the second box instead sets the
                // first timestamp to now, and the third box sets the second.
                App.getInstance().setmSta18Times(null);
                App.getInstance().setmSta35Times(null);
                // The stored kind is the checkbox's view id as a string; the stored label is what
                // initSp matches on the next open.
                StatusInfoHelper.getInstatnce(this).setNoiseKind(
                        cb_lownoise_headerfun1.getId() + "");
                StatusInfoHelper.getInstatnce(this).setNoiseText(chooseText);
                Intent intent = new Intent();
                intent.putExtra("chooseText", chooseText);
                // Result code 100 carries the label under the extra key "chooseText", empty when
                // the box was unchecked; the screen stays open.
                setResult(100, intent);
                break;

            case R.id.cb_lownoise_headerfun2:
                byte[] command2 = null;
                if (cb_lownoise_headerfun2.isChecked()) {

                    command2 = SendCommand
                            .ReducenoiseCommandSwitch(1);
                    //确保每次只有一个按钮被点击
                    cb_lownoise_headerfun1.setChecked(false);
                    cb_lownoise_headerfun3.setChecked(false);
                    chooseText = cb_lownoise_headerfun2
                            .getText().toString();
                } else {
                    command2 = SendCommand.ReducenoiseCommandSwitch(0);
                    chooseText = "";
                }
                if (command2 != null && command2.length > 0) {
                    sendFrame(command2);
                }

                // Records the current date-time for this mode and clears the other timestamp.
                App.getInstance().setmSta18Times(CalendarUtil.getCurrentDateTime());
                App.getInstance().setmSta35Times(null);

                StatusInfoHelper.getInstatnce(this).setNoiseKind(
                        cb_lownoise_headerfun2.getId() + "");
                StatusInfoHelper.getInstatnce(this).setNoiseText(chooseText);
                Intent intent2 = new Intent();
                intent2.putExtra("chooseText", chooseText);
                setResult(100, intent2);
                break;
            case R.id.cb_lownoise_headerfun3:
                byte[] command3 = null;
                if (cb_lownoise_headerfun3.isChecked()) {

                    command3 = SendCommand
                            .ReducenoiseCommandSwitch(2);
                    //确保每次只有一个按钮被点击
                    cb_lownoise_headerfun1.setChecked(false);
                    cb_lownoise_headerfun2.setChecked(false);
                    chooseText = cb_lownoise_headerfun3
                            .getText().toString();
                } else {
                    command3 = SendCommand.ReducenoiseCommandSwitch(0);
                    chooseText = "";
                }
                if (command3 != null && command3.length > 0) {
                    sendFrame(command3);
                }
                App.getInstance().setmSta18Times(null);
                // Mirror of the second box: the second timestamp gets the current date-time and
                // the first is cleared.
                App.getInstance().setmSta35Times(CalendarUtil.getCurrentDateTime());

                StatusInfoHelper.getInstatnce(this).setNoiseText(chooseText);
                StatusInfoHelper.getInstatnce(this).setNoiseKind(cb_lownoise_headerfun3.getId()+"");
                Intent intent3 = new Intent();
                intent3.putExtra("chooseText", chooseText);
                setResult(100, intent3);

                break;

            case R.id.rl_lownoise_history:
                // Result code 3, with no data, tells the caller the history row was chosen; then
                // the screen closes.
                setResult(3);
                finish();
                break;
        }

    }

    /**
     * Mirrors device notifications on the third header box without sending a command. Each
     * setChecked can fire onCheckedChanged and rewrite chooseText, so chooseText is reloaded from
     * the stored text at the end.
     */
    public void onEventMainThread(HomeEvent event) {
        if (event.getWhat() == ReceiveManager.RX_ANC35DBON) {
            cb_lownoise_headerfun3.setChecked(true);
            cb_lownoise_headerfun1.setChecked(false);
            cb_lownoise_headerfun2.setChecked(false);
            StatusInfoHelper.getInstatnce(LowNoiseActivity.this).setNoiseKind(
                    cb_lownoise_headerfun3.getId() + "");
            StatusInfoHelper.getInstatnce(LowNoiseActivity.this).setNoiseText(
                    cb_lownoise_headerfun3.getText().toString());
            chooseText = StatusInfoHelper.getInstatnce(LowNoiseActivity.this).getNoiseText();
        } else if (event.getWhat() == ReceiveManager.RX_ANC35DBOFF) {

            // An OFF notice clears all three boxes and the stored text but leaves the stored kind
            // unchanged.
            cb_lownoise_headerfun3.setChecked(false);
            cb_lownoise_headerfun2.setChecked(false);
            cb_lownoise_headerfun1.setChecked(false);
            StatusInfoHelper.getInstatnce(LowNoiseActivity.this).setNoiseText("");
            chooseText = StatusInfoHelper.getInstatnce(LowNoiseActivity.this).getNoiseText();
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in init()
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
