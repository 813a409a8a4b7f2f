package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.Page;

/**
 * 各接口管理类的基类：请求逻辑和分页。
 */
public class BaseManager {

    protected BaseLogic<BaseData> logic = new BaseLogic<BaseData>();

    protected Page page = new Page(1, 10, 0);

    public void setMaxPage(int maxPage) {
        page.pageCount = maxPage;
    }

    public int getMaxPage() {
        return page.pageCount;
    }

    public int getCurrentPage() {
        return page.page;
    }
}
