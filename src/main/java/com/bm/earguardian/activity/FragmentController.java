/*
 * Each add call builds one transaction that creates and adds the fragment when needed, hides the
 * one shown before and shows the target; mCurrentFragment records what was shown last. The lookup
 * order is the local map, then the FragmentManager by tag, then a new instance, so fragments that
 * the system restores after recreation are reused rather than added twice.
 */
package com.bm.earguardian.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * 在一个容器里切换Fragment：每个tag只创建一次，切换时隐藏当前的、显示目标的。
 */
public class FragmentController {

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    /*** 已创建的Fragment，提交尚未执行时也能找到，避免重复创建 */
    private final Map<String, Fragment> mFragments = new HashMap<String, Fragment>();
    private Fragment mCurrentFragment;

    public FragmentController(FragmentManager fragmentManager, int containerId) {
        this.mFragmentManager = fragmentManager;
        this.mContainerId = containerId;
    }

    /**
     * 显示tag对应的Fragment，第一次使用时创建并加入容器
     */
    public void add(Class<? extends Fragment> clazz, String tag, Bundle bundle) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragments.get(tag);
        if (fragment == null) {
            fragment = mFragmentManager.findFragmentByTag(tag);
        }
        if (fragment == null) {
            try {
                // newInstance needs a public no-argument constructor; the bundle is applied only
                // here, so later calls with the same tag ignore their bundle.
                fragment = clazz.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("无法创建 " + clazz.getName(), e);
            }
            fragment.setArguments(bundle);
            ft.add(mContainerId, fragment, tag);
        }
        mFragments.put(tag, fragment);
        // Hiding is skipped when the target is already current, so a repeated call only shows it
        // again.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            ft.hide(mCurrentFragment);
        }
        ft.show(fragment);
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a switch made then
        // may be lost on restore.
        ft.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
