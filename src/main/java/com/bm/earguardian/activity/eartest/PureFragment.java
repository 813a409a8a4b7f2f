/*
 * Shows the user's pure-tone test records as a paged list with swipe-to-delete. Once the view
 * exists, an adapter is bound to one shared ArrayList, TestHistoryManage supplies the first page,
 * and each pull-up appends the next page until the manager's current page reaches its maximum. A
 * swipe menu offers a single delete action, and on status 1 the server's reply removes that row
 * from the same list. Every change mutates this list in place and then calls notifyDataSetChanged,
 * so the list object must never be replaced.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.bm.earguardian.adapter.TestRecordAdapter;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.pureTestRecordBean;
import com.bm.earguardian.logics.TestHistoryManage;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomProgressDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class PureFragment extends Fragment {

    private LoadingSwipeMenuListView lv_pure;
    private TestRecordAdapter adapter;
    private ArrayList<pureTestRecordBean> al_pure;
    private TestHistoryManage manage;
    private SwipeMenuCreator creator;
    private Activity mActivity;
    private CustomProgressDialog customProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_pure_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findViews must run first because init binds the adapter to lv_pure, and addListeners
        // must come after init because it installs the creator and uses the manager that init
        // builds.
        findViews(view);
        init();
        addListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    public void init() {
        customProgressDialog = CustomProgressDialog.createDialog(mActivity);
        customProgressDialog.show();
        // Later pages and deletions add to and remove from this same list object and then notify
        // the adapter.
        al_pure = new ArrayList<pureTestRecordBean>();
        adapter = new TestRecordAdapter(mActivity, al_pure);
        lv_pure.setAdapter(adapter);

        manage = new TestHistoryManage();
        // Requests the first page for the stored user id and the getUserC_E value; the progress
        // dialog is dismissed on both success and error, so it cannot stay on screen after either
        // reply.
        manage.getFirst(PersonalHelper.getInstance(mActivity).getUserId(), PersonalHelper.getInstance(mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {


            @Override
            public void onResponse(BaseData response) {
                customProgressDialog.dismiss();
                // Only status 1 counts as success, and any other status leaves the list empty. A
                // null record list and a null page block are checked separately, so a reply can
                // set the page count without adding rows.
                if (response.status == 1) {
                    if (response.data.Goldeartest != null) {
                        al_pure.addAll(response.data.Goldeartest);
                        Log.e("yzh", al_pure.size() + "");
                        adapter.notifyDataSetChanged();
                        System.out.println(lv_pure.getHeight());
                    }
                    if (response.data.page != null) {
                        // This page count is the limit checked on pull-up; a reply without a page
                        // block leaves whatever maximum the manager already holds.
                        manage.setMaxPage(response.data.page.pageCount);
                    }

                }

            }

            @Override
            public void onErrResponse(VolleyError error) {
                customProgressDialog.dismiss();
            }
        });

        // Builds one red delete item, 90 dp wide with an 18-size white title; it takes effect only
        // when addListeners hands it to the inner list.
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                openItem.setWidth(Tools.dip2px(mActivity, 90));
                openItem.setTitle(R.string.action_delete);
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

            }
        };


    }

    public void findViews(View view) {
        lv_pure = (LoadingSwipeMenuListView) view.findViewById(R.id.list_record_left);
    }

    public void addListeners() {
        lv_pure.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // With a page count of 3 and a current page of 3, no request is sent and loading
                // is switched off; with a current page of 2, getNext is called instead.
                if (manage.getCurrentPage() >= manage.getMaxPage()) {
                    ToastMgr.show("已经没有更多记录");
                    lv_pure.disableLoading();
                } else {
                    manage.getNext(PersonalHelper.getInstance(mActivity).getUserId(), PersonalHelper.getInstance(mActivity).getUserC_E(), new BaseLogic.NListener<BaseData>() {
                        @Override
                        public void onResponse(BaseData response) {
                            // Loading is ended on success, on a failed status and on a network
                            // error alike, so the list never stays in its loading state after a
                            // reply.
                            lv_pure.OnLoadingFinished();
                            if (response.status == 1 && response.data.Goldeartest != null) {
                                al_pure.addAll(response.data.Goldeartest);
                                adapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        public void onErrResponse(VolleyError error) {
                            lv_pure.OnLoadingFinished();
                        }
                    });
                }
            }
        });


        // The creator goes on the inner SwipeMenuListView, which owns the swipe menus, not on the
        // pull-to-refresh wrapper.
        lv_pure.getRefreshableView().setMenuCreator(creator);

        // listener item click event
        lv_pure.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The row is captured at click time and removed only when the delete returns
                // status 1; an earlier delete may have shifted its position by then.
                final pureTestRecordBean record = al_pure.get(position);
                // The user id and the getUserC_E value are parsed to long and int here, so
                // non-numeric stored values throw NumberFormatException before any request is
                // made. A network error only shows a toast and keeps the row.
                manage.deleteRecord(Long.parseLong(PersonalHelper.getInstance(mActivity).getUserId()), Integer.parseInt(PersonalHelper.getInstance(mActivity).getUserC_E()), record.id, new BaseLogic.NListener<BaseData>() {
                    @Override
                    public void onResponse(BaseData response) {
                        if (response.status == 1) {
                            al_pure.remove(record);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error) {
                        ToastMgr.show(mActivity.getString(R.string.net_error));
                    }
                });
                // Returning false lets the list close the open swipe menu after the click.
                return false;
            }
        });
    }

}
