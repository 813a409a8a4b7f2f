/*
 * Builds a sound settings screen as one list. The list header holds two toggles and an entry for a
 * new custom EQ, the rows are saved custom EQ names, and the footer is a grid of seven preset EQs.
 * One stored string marks the chosen EQ: values 0 to 6 are preset grid indexes, and 7 plus a row
 * index is a custom row, which ReadPosition turns back into a mark in one of the two adapters.
 * Toggles and preset taps build command bytes with SendCommand and write them to the Bluetooth
 * socket through sendFrame, but only when the connection check passes; otherwise a warning dialog
 * shows. Custom rows are renamed or deleted by swipe, opened in the detail screen for a result and
 * reloaded by readLocalData, and a HomeEvent from EventBus re-syncs the toggles from stored state.
 */
package com.bm.earguardian.activity.musicsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.NoScrollingGridView;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseFragment;
import com.bm.earguardian.bean.CustomEQBean;
import com.bm.earguardian.bean.HomeEvent;
import com.bm.earguardian.bean.SystemEQBean;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.StatusInfoHelper;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.NavigationBar;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音效设置
 */
public class MusicSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onCreateView and used as the context by every later step, including the dialogs and
     * both adapters.
     */
    private Activity mActivity;
    private NavigationBar navBar;
    private SwipeMenuListView lv_ms_customeq;
    private CheckBox cb_musicsetting_fun2;
    private CheckBox cb_musicsetting_fun3;
    private RelativeLayout rl_custom_eq;
    private NoScrollingGridView gv_ms_settingeq;

    private MusicSettingAdapter mAdapter;
    /**
     * Custom EQ names in display order, as read by readLocalData. A name's index plus 7 is the
     * value stored as the EQ position when that row is chosen.
     */
    private List<String> mScList = new ArrayList<String>();

    private SystemEQAdapter mEqAdapter;
    private List<SystemEQBean> mEqList = new ArrayList<SystemEQBean>();

    /**
     * Built in init and attached in addListeners. Because onViewCreated calls init before
     * addListeners, setMenuCreator receives the built creator rather than null.
     */
    private SwipeMenuCreator creator;
    /**
     * Shared by the rename and delete flows. Their confirm listeners read this field when clicked,
     * so they act on whichever dialog was created last.
     */
    private CommonDialog dialog;

    /**
     * Runs in parallel with mEqName: index i gives the icon and name of grid item i, and that
     * index is also sent to EQSettingCommand and stored as the position. The seven entries are why
     * custom rows start at 7. prepareList loops over mEqName's length, so this array must be at
     * least as long.
     */
    private int[] mEqIcon = {R.drawable.iv_background,
            R.drawable.js, R.drawable.yg,
            R.drawable.lx, R.drawable.gd,
            R.drawable.zhuanyong,
            R.drawable.zhinengyushe};
    private int[] mEqName = {R.string.musicsetting_eq1,
            R.string.musicsetting_eq2, R.string.musicsetting_eq3,
            R.string.musicsetting_eq4, R.string.musicsetting_eq5,
            R.string.musicsetting_eq6,
            R.string.musicsetting_eq7};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_musicsetting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must come first because it attaches the header and footer and fills the view
        // fields. init needs those fields and builds the creator, and addListeners then wires up
        // that creator.
        findViews(view);
        init();
        addListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void addListeners() {
        cb_musicsetting_fun2.setOnCheckedChangeListener(this);
        cb_musicsetting_fun3.setOnCheckedChangeListener(this);
        lv_ms_customeq.setMenuCreator(creator);
        lv_ms_customeq.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the edit item and index 1 the delete item, in the order the creator
                // adds them. The position indexes mScList directly.
                if (index == 0) {
                    //修改  editname
                    final String oldname = mScList.get(position);
                    dialog = new CommonDialog(mActivity, getString(R.string.prepare_newname), 3);
                    dialog.show();
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomEQBean mBean = new CustomEQBean();
                            String newname = dialog.getEditName();
                            // A blank name comes back null and is skipped.
                            if (newname != null) {
                                // Renames the stored entry from oldname to the typed name, then
                                // reloads and redraws the list. The stored selection is an index,
                                // not a name, so a renamed selected row stays marked.
                                mBean.updateEQName(dialog.getEditName(), oldname);
                                readLocalData();
                                mAdapter.refresh(mActivity, mScList);
                            }
                            dialog.dismiss();
                        }
                    });
                } else if (index == 1) {
                    //删除
                    final String curname = mScList.get(position);
                    dialog = new CommonDialog(mActivity, getString(R.string.save_hint), getString(R.string.prepare_delete), 2);
                    dialog.show();
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomEQBean mBean = new CustomEQBean();
                            mBean.deleteEQName(curname);
                            // A saved custom position at or after the deleted row is cleared or
                            // moved up one, and the marks are set again from it.
                            String saved = StatusInfoHelper.getInstatnce(mActivity).getEQPosition();
                            int pos = Tools.isNull(saved) ? -1 : Integer.parseInt(saved);
                            // Preset positions 0 to 6 can never match here, so a preset choice
                            // survives any delete. Example with the saved value "9" (custom row
                            // 2): deleting row 1 gives 9 >= 8 and not equal, so the value becomes
                            // "8". Deleting row 2 matches exactly and clears it, which leaves
                            // nothing marked. Deleting row 3 leaves "9" alone.
                            if (pos >= position + 7) {
                                StatusInfoHelper.getInstatnce(mActivity).setEQPosition(pos == position + 7 ? "" : (pos - 1) + "");
                                mAdapter.initData();
                                ReadPosition();
                            }
                            // Reloads after the delete so the removed name drops out of mScList
                            // before the adapter redraws.
                            readLocalData();
                            mAdapter.refresh(mActivity, mScList);
                            dialog.dismiss();
                        }
                    });
                }
                return false;
            }
        });
        lv_ms_customeq.setOnItemClickListener(new LvItemClickEvent());
        gv_ms_settingeq.setOnItemClickListener(new GvItemClickEvent());
        gv_ms_settingeq.setOnItemLongClickListener(new GvItemLongEvent());
        rl_custom_eq.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        /**初始化一些状态信息*/
        String srs = StatusInfoHelper.getInstatnce(getActivity()).getSRSStatus();
        System.out.println("srs:" + srs);

        String novoice = StatusInfoHelper.getInstatnce(getActivity()).getNoVoiceStatus();
        System.out.println("novoice:" + novoice);

        // When connected, a stored state that differs from the current one fires onCheckedChanged,
        // which sends the matching command. When not, the listeners are off for these two calls,
        // so the boxes show the stored state without the warning dialog undoing it.
        CompoundButton.OnCheckedChangeListener listener = CheckBlueConnStautus() ? this : null;
        cb_musicsetting_fun2.setOnCheckedChangeListener(listener);
        cb_musicsetting_fun3.setOnCheckedChangeListener(listener);
        cb_musicsetting_fun2.setChecked(strconvert(srs));
        cb_musicsetting_fun3.setChecked(strconvert(novoice));
        cb_musicsetting_fun2.setOnCheckedChangeListener(this);
        cb_musicsetting_fun3.setOnCheckedChangeListener(this);
        super.onStart();
    }

    /**
     * Only the exact text "true" gives true. Null, "false" or any other text gives false, so a
     * status that was never saved shows as unchecked.
     */
    private boolean strconvert(String value) {
        boolean result = false;
        if (value != null && value.equals("true")) {
            result = true;
        } else if (value != null && value.equals("false")) {
            result = false;
        }
        return result;
    }

    @Override
    public void findViews(View view) {
        navBar = (NavigationBar) view.findViewById(R.id.navbar);
        lv_ms_customeq = (SwipeMenuListView) view.findViewById(R.id.nlv_ms_customeq);

        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_ms_headerview, null);
        View footerView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_ms_footerview, null);
        // The toggles and the new-EQ entry are looked up in the inflated header, and the grid in
        // the footer, rather than in the fragment layout. That way they scroll with the custom
        // rows.
        cb_musicsetting_fun2 = (CheckBox) headerView.findViewById(R.id.cb_musicsetting_fun2);
        cb_musicsetting_fun3 = (CheckBox) headerView.findViewById(R.id.cb_musicsetting_fun3);
        rl_custom_eq = (RelativeLayout) headerView.findViewById(R.id.rl_custom_eq);
        gv_ms_settingeq = (NoScrollingGridView) footerView.findViewById(R.id.gv_ms_settingeq);

        // The header and footer are added before setAdapter is called in init. Older ListView
        // versions reject addHeaderView once an adapter is set.
        // Neither is selectable, so a tap beside their own controls is not taken for a custom row.
        lv_ms_customeq.addHeaderView(headerView, null, false);
        lv_ms_customeq.addFooterView(footerView, null, false);
    }

    @Override
    public void init() {
        navBar.setTitle(getResources().getString(R.string.main_shezhi));
        navBar.hideBackButton();
        prepareList();
        // prepareList has just filled mEqList, so the grid starts with all seven presets.
        mEqAdapter = new SystemEQAdapter(mActivity, mEqList);
        gv_ms_settingeq.setAdapter(mEqAdapter);

        mAdapter = new MusicSettingAdapter(mActivity, mScList);
        lv_ms_customeq.setAdapter(mAdapter);
        // ReadPosition may mark either adapter, so it runs only after both are built and set.
        ReadPosition();

        // Fills mScList after setAdapter, using the same list object the adapter was given. The
        // EventBus registration just after pairs with the unregister in onDestroyView, so
        // HomeEvent reaches onEventMainThread only while this view exists.
        readLocalData();

        //对SWipeListView初始化
        EventBus.getDefault().register(this);
        // Each row's swipe menu gets two 45dp items on the same dark background, edit first and
        // delete second. Their order fixes the index values 0 and 1 that onMenuItemClick checks.
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0x3d, 0x42,
                        0x4d)));
                // set item width
                openItem.setWidth(Tools.dip2px(mActivity, 45));
                // set a icon
                openItem.setIcon(R.drawable.iv_edit);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0x3d, 0x42,
                        0x4d)));
                // set item width
                deleteItem.setWidth(Tools.dip2px(mActivity, 45));
                // set a icon
                deleteItem.setIcon(R.drawable.iv_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * Turns the stored value back into a mark. For example, "3" marks grid item 3, and "9" gives 9
     * - 7 = 2 and marks custom row 2. Null or "" marks nothing. Only one adapter is touched, so
     * callers that switch sides clear the other one first. A non-numeric value makes
     * Integer.parseInt throw.
     */
    private void ReadPosition() {
        String position = StatusInfoHelper.getInstatnce(mActivity).getEQPosition();
        if (position != null && !position.equals("")) {
            int pos = Integer.parseInt(position);
            if (pos >= 7) {
                mAdapter.setPosition(pos - 7);
            } else {
                mEqAdapter.setPosition(pos);
            }
        }
    }

    private void prepareList() {
        // Pairs icon i with name i, so grid item i always matches command index i.
        for (int i = 0; i < mEqName.length; i++) {
            SystemEQBean bean = new SystemEQBean(mEqIcon[i], mEqName[i]);
            mEqList.add(bean);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_custom_eq:
                if (CheckBlueConnStautus()) {
                    intent = new Intent(getActivity(), MusicSettingDetailActivity.class);
                    intent.putExtra("CustomTitle", "");
                    // Opens the detail screen with an empty custom title for a new EQ. Request
                    // code 1 is the one onActivityResult reloads on.
                    startActivityForResult(intent, 1);
                } else {
                    showDialog();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // SRS is switched by SRSCommandSwitch(true or false), and mute by EarMuteCommand(1 or 0).
        // A null or empty frame is not sent. The status is stored via String.valueOf as "true" or
        // "false", which strconvert reads back.
        byte[] buffer_hex = null;
        switch (view.getId()) {
            case R.id.cb_musicsetting_fun2:
                if (CheckBlueConnStautus()) {
                    if (isChecked) {
                        buffer_hex = SendCommand.SRSCommandSwitch(true);
                        if (buffer_hex != null && buffer_hex.length > 0) {
                            sendFrame(buffer_hex);
                        }
                    } else {
                        buffer_hex = SendCommand.SRSCommandSwitch(false);
                        if (buffer_hex != null && buffer_hex.length > 0) {
                            sendFrame(buffer_hex);
                        }
                    }
                    // Stored after the send attempt. sendFrame swallows IOException and skips a
                    // null socket, so the stored state follows the box either way.
                    StatusInfoHelper.getInstatnce(getActivity()).setSRSStatus(String.valueOf(isChecked));
                } else {
                    showDialog();
                    // This revert runs while CompoundButton is still delivering the first change.
                    // The framework updates the box without calling the listener again, so no
                    // second dialog or loop follows. The same holds for the mute box below.
                    cb_musicsetting_fun2.setChecked(isChecked ? false : true);
                }
                break;
            case R.id.cb_musicsetting_fun3:
                if (CheckBlueConnStautus()) {
                    if (isChecked) {
                        buffer_hex = SendCommand.EarMuteCommand(1);
                        if (buffer_hex != null && buffer_hex.length > 0) {
                            sendFrame(buffer_hex);
                        }
                    } else {
                        buffer_hex = SendCommand.EarMuteCommand(0);
                        if (buffer_hex != null && buffer_hex.length > 0) {
                            sendFrame(buffer_hex);
                        }
                    }
                    StatusInfoHelper.getInstatnce(getActivity()).setNoVoiceStatus(String.valueOf(isChecked));
                } else {
                    showDialog();
                    cb_musicsetting_fun3.setChecked(isChecked ? false : true);
                }
                break;
        }
    }

    /**
     * Does nothing when there is no socket. Otherwise it gets the socket's output stream on each
     * call and writes the whole buffer. An IOException is printed and swallowed, so callers cannot
     * tell whether the bytes went out.
     */
    private void sendFrame(byte[] buffer) {
        if (App.getInstance().getmAutoConnect().getBtSocket() != null) {
            try {
                mSppOut = App.getInstance().getmAutoConnect().getBtSocket()
                        .getOutputStream();
                if (mSppOut != null) {
                    mSppOut.write(buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showDialog() {
        // A local dialog, so this warning does not replace the field that the rename and delete
        // confirm listeners read.
        CommonDialog dialog = new CommonDialog(mActivity, getString(R.string.save_hint), getString(R.string.musicsetting_warning1), 1);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three launches use request code 1: the new-EQ entry, a custom row tap and a preset
        // long press. On RESULT_OK the marks and names are re-read from storage; other results
        // change nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    ReadPosition();
                    readLocalData();
                    mAdapter.refresh(mActivity, mScList);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void readLocalData() {
        // The new bean is used only to query every stored custom name. mScList is cleared and
        // refilled in place so the adapter's list object stays the same. After init, callers
        // follow this with mAdapter.refresh to redraw.
        CustomEQBean bean = new CustomEQBean();
        List<CustomEQBean> list = bean.getAllEQName();
        mScList.clear();
        for (CustomEQBean item : list) {
            mScList.add(item.getEQ_Name());
        }
    }

    class LvItemClickEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CheckBlueConnStautus()) {
                String result = (String) parent.getItemAtPosition(position);
                // The header takes list position 0, so custom row r arrives as r + 1. For example,
                // a tap on the first custom row gives position 1, which marks row 0 and stores
                // "7". Preset marks are cleared because only one EQ is chosen at a time. The
                // choice is saved before the detail screen opens, whatever it returns.
                mAdapter.setPosition(position - 1);
                mEqAdapter.initData();
                //保存当前选项
                StatusInfoHelper.getInstatnce(mActivity).setEQPosition((position + 7 - 1) + "");
                Intent intent = new Intent(getActivity(), MusicSettingDetailActivity.class);
                intent.putExtra("CustomTitle", result);
                startActivityForResult(intent, 1);
            } else {
                showDialog();
            }
        }
    }

    class GvItemClickEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            byte[] buffer_hex = null;
            if (CheckBlueConnStautus()) {
                // The grid has no header, so position is the preset index 0 to 6. It is stored as
                // is and passed to EQSettingCommand, and the custom marks are cleared.
                mEqAdapter.setPosition(position);
                mAdapter.initData();
                //保存当前选项
                StatusInfoHelper.getInstatnce(mActivity).setEQPosition(position + "");
                //发送数据
                buffer_hex = SendCommand.EQSettingCommand(position);
                if (buffer_hex != null && buffer_hex.length > 0) {
                    sendFrame(buffer_hex);
                }

            } else {
                showDialog();
            }
        }
    }

    class GvItemLongEvent implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press only opens the detail screen for that preset, passing its shown name
            // and its string resource id. It does not change the selection or send a command.
            if (CheckBlueConnStautus()) {
                SystemEQBean bean = (SystemEQBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, MusicSettingDetailActivity.class);
                intent.putExtra("SystemTitle", getResources().getString(bean.text));
                intent.putExtra("SystemEqId", bean.text);
                startActivityForResult(intent, 1);
            } else {
                showDialog();
            }
            // Returning true consumes the long press, so the grid does not also deliver an item
            // click that would select and send this preset.
            return true;
        }
    }

    class SystemEQAdapter extends BaseAdapter {
        private Context context;
        private List<SystemEQBean> list;
        /**
         * One flag per grid index. At most one is true after setPosition, and a missing key reads
         * as false.
         */
        private SparseBooleanArray isSelected = new SparseBooleanArray();

        public SystemEQAdapter(Context context, List<SystemEQBean> list) {
            this.context = context;
            this.list = list;
            init();
        }

        private void init() {
            // Resets the flag of every current index to false; getCount is taken from the list
            // held at that moment.
            for (int i = 0; i < getCount(); i++) {
                isSelected.put(i, false);
            }
        }

        public void setPosition(int position) {
            // Clears all marks, then marks one index and redraws. For example, setPosition(2)
            // leaves only item 2 showing its selected icon. An index at or past the count is
            // stored but never drawn.
            init();
            isSelected.put(position, true);
            notifyDataSetChanged();
        }

        public void initData() {
            init();
            notifyDataSetChanged();
        }

        public void refresh(Context context, List<SystemEQBean> list, int position) {
            this.context = context;
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, and ViewHolder.get finds its child views.
            // The selected icon is set in both branches because a recycled row keeps the previous
            // item's visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_musicsetting_eq, null);
            }
            ImageView iv_item_eq = ViewHolder.get(convertView, R.id.iv_item_eq);
            TextView tv_item_eq = ViewHolder.get(convertView, R.id.tv_item_eq);
            ImageView iv_item_seleted = ViewHolder.get(convertView, R.id.iv_item_seleted);

            SystemEQBean bean = list.get(position);
            if (isSelected.get(position)) {
                iv_item_seleted.setVisibility(View.VISIBLE);
            } else {
                iv_item_seleted.setVisibility(View.GONE);
            }
            iv_item_eq.setBackgroundResource(bean.imgsrc);
            tv_item_eq.setText(getResources().getString(bean.text));
            return convertView;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted HomeEvent. Unlike onStart, the
     * listeners stay attached here, so a changed value fires onCheckedChanged. When connected, it
     * resends the command and saves the status again. When not, the warning shows and the box
     * flips back to its previous display.
     */
    public void onEventMainThread(HomeEvent event) {
        Log.d("sample_tag", "onEventMainThread收到了消息：");
        System.out.println("音效设置 开始...");
        String srs = StatusInfoHelper.getInstatnce(getActivity()).getSRSStatus();
        System.out.println("srs:" + srs);

        String novoice = StatusInfoHelper.getInstatnce(getActivity()).getNoVoiceStatus();
        System.out.println("novoice:" + novoice);

        cb_musicsetting_fun2.setChecked(strconvert(srs));
        cb_musicsetting_fun3.setChecked(strconvert(novoice));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in init, so a destroyed view's checkboxes stop receiving
        // HomeEvent updates.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
