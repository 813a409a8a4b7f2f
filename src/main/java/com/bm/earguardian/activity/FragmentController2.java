/*
 * Subclass that adds no members, so any change to FragmentController applies here too.
 */
package com.bm.earguardian.activity;

import android.support.v4.app.FragmentManager;

/**
 * 测试记录页使用的Fragment切换器，行为与FragmentController相同。
 */
public class FragmentController2 extends FragmentController {

    public FragmentController2(FragmentManager fragmentManager, int containerId) {
        super(fragmentManager, containerId);
    }
}
