/*
 * Lazily created singleton that maps a type constant to a new SharedPreferencesUtil: PERSONINFO
 * opens the "user_info" store and STATUSINFO opens "status_info".
 */
package com.bm.earguardian.utils;

import android.content.Context;

import com.bm.corelibs.utils.SharedPreferencesUtil;

public class SharedPreferencesFactory {
    private static SharedPreferencesFactory instance;
    public static int PERSONINFO=1;
    public static int STATUSINFO=2;

    private SharedPreferencesFactory(){

    }

    public static SharedPreferencesFactory getInstance(){
        if (instance==null){
            instance=new SharedPreferencesFactory();
        }
        return instance;
    }

    /**
     * Each call builds a new wrapper; 0 or any value other than the two constants returns null.
     */
    public SharedPreferencesUtil createStorage(Context context,int type){
        SharedPreferencesUtil spf=null;
        if (type==0){
            //类型为0时不创建存储，返回null
        }else if (type==PERSONINFO){
            spf=new SharedPreferencesUtil(context,"user_info");
        }else if (type==STATUSINFO){
            spf=new SharedPreferencesUtil(context,"status_info");
        }
        return spf;
    }
}
