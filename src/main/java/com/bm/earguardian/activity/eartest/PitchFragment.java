/*
 * Shows the user's pitch test records as a paged list loaded through PitchTestHistoryManage, with
 * swipe-to-delete. onViewCreated finds the list, then init shows a progress dialog, fetches the
 * first page for the current user id and C_E, fills al_pitch and stores the page count.
 * addListeners then wires pull-up paging and the delete menu. al_pitch is shared by the adapter
 * and every callback, each of which changes it and then notifies the adapter.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.views.LoadingSwipeMenuListView;
import com.bm.earguardian.R;
import com.bm.earguardian.adapter.TestRecordAdapter1;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.pitchTestRecordBean;
import com.bm.earguardian.logics.PitchTestHistoryManage;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class PitchFragment extends Fragment {

    private LoadingSwipeMenuListView lv_pitch;
    private Activity mActivity;
    private PitchTestHistoryManage pitchManage;
    /**
     * Backing list of adapter1; each addAll or remove on it is followed by notifyDataSetChanged.
     */
    private ArrayList<pitchTestRecordBean> al_pitch;
    private TestRecordAdapter1 adapter1;
    private CustomProgressDialog customProgressDialog;
    private SwipeMenuCreator creator;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is kept here because init and the callbacks use it as their context.
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_pitch,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: init needs lv_pitch, and addListeners needs pitchManage and creator
        // from init.
        findViews(view);
        init();
        addListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    public void init() {

        customProgressDialog=CustomProgressDialog.createDialog(mActivity);
        customProgressDialog.show();
        al_pitch = new ArrayList<>();
        adapter1 = new TestRecordAdapter1(mActivity, al_pitch);
        lv_pitch.setAdapter(adapter1);

        pitchManage = new PitchTestHistoryManage();
        pitchManage.getFirst(PersonalHelper.getInstance(mActivity).getUserId(), PersonalHelper.getInstance
                (mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {
            @Override
            public void onResponse(BaseData data) {
                customProgressDialog.dismiss();
                // Only status 1 responses are used, and the progress dialog is dismissed on
                // success and on error alike.
                if (data.status == 1) {
                    if (data.data.Pitch != null) {
                        al_pitch.addAll(data.data.Pitch);
                        adapter1.notifyDataSetChanged();
                    }
                    if (data.data.page != null) {
                        // This page count is the limit that onPullUpToRefresh compares against to
                        // stop paging.
                        pitchManage.setMaxPage(data.data.page.pageCount);
                    }
                }
            }

            @Override
            public void onErrResponse(VolleyError error) {
                customProgressDialog.dismiss();
            }
        });

        // Builds one red delete item, 90 dp wide, for each row; the click handler ignores the item
        // index.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(mActivity.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                openItem.setWidth(Tools.dip2px(mActivity, 90));
                // set item title
                openItem.setTitle(R.string.action_delete);
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
    }

    public void findViews(View view) {
        lv_pitch = (LoadingSwipeMenuListView) view.findViewById(R.id.list_record_right);
    }

    public void addListeners() {
        lv_pitch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // 上拉刷新
                if (pitchManage.getCurrentPage() >= pitchManage.getMaxPage()) {
                    ToastMgr.show("已经没有更多记录");
                    lv_pitch.disableLoading();
                } else {
                    pitchManage.getNext(PersonalHelper.getInstance(mActivity).getUserId(), PersonalHelper
                            .getInstance(mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {
                        @Override
                        public void onResponse(BaseData data) {
                            // The loading indicator is ended on success and on error.
                            lv_pitch.OnLoadingFinished();
                            if (data.status == 1 && data.data.Pitch != null) {
                                // 加入列表完毕，刷新ui
                                al_pitch.addAll(data.data.Pitch);
                                adapter1.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onErrResponse(VolleyError error) {
                            lv_pitch.OnLoadingFinished();
                        }
                    });
                }
            }
        });
        lv_pitch.getRefreshableView().setMenuCreator(creator);
        lv_pitch.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener
                () {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The record is captured now, so the response removes that object even if
                // positions shift before it arrives.
                final pitchTestRecordBean record = al_pitch.get(position);
                // The stored user id and C_E must be numeric strings, or parseLong or parseInt
                // throws before any request is sent.
                pitchManage.deleteRecord(Long.parseLong(PersonalHelper.getInstance(mActivity).getUserId()), Integer.parseInt(PersonalHelper.getInstance(mActivity).getUserC_E()), record.id, new BaseLogic
                        .NListener<BaseData>() {
                    @Override
                    public void onResponse(BaseData data) {
                        if (data.status == 1) {
                            // 刷新ui
                            al_pitch.remove(record);
                            adapter1.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error) {
                        // On a network error the row stays in the list.
                        ToastMgr.show(mActivity.getString(R.string.net_error));
                    }
                });
                return false;
            }
        });
    }
}
