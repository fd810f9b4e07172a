/*
 * Looks up installed apps through Android's PackageManager, chiefly to find which of a fixed list
 * of app-store packages are present on the device. getAvailableStroeList walks that list, checks
 * each package with isPackageAvilible and builds a Pack with its icon, package name and label. The
 * static helpers take a PackageManager argument, while the instance methods use the one captured
 * in the constructor. The icon, label, version, permission and signature lookups print the stack
 * trace and return null when the package is not installed.
 */
package com.pelderio.topauto.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ApkPackageManager {
    PackageManager pm;
    Context context;
    /**
     * Candidate store package names; they are checked in this order, so the returned list keeps
     * it.
     */
    static String[] packages = {
            "com.tencent.android.qqdownloader", // 应用宝
            "com.qihoo.appstore",   // 360手机助手
            "com.baidu.appsearch",  // 百度手机助手
            "com.xiaomi.market",    // 小米市场
            "com.huawei.appmarket", // 华为应用市场
            "com.wandoujia.phoenix2",    // 豌豆荚
            "com.dragon.android.pandaspace",    // 91助手
            "com.hiapk.marketpho",  // 安智市场
            "com.yingyonghui.market",   // 应用汇
            "com.mappn.gfan",   // N多市场
            "com.pp.assistant", // pp助手
            "com.oppo.market",  // OPPO应用商店
            "cn.goapk.market",  // 机锋市场
            "com.yulong.android.coolmart",
            "com.lenovo.leos.appstore", // 联想乐商店
            "com.coolapk.market"    // 酷安市场
    };

    /**
     * One installed store: its icon, its package name in name and its display label in title.
     */
    public static class Pack {
        Drawable icon;
        String name;
        String title;

        public Pack(Drawable i, String n, String t) {
            icon = i;
            name = n;
            title = t;
        }
    }
    public ApkPackageManager(Context context) {
        this.context = context;
        pm = context.getPackageManager();
    }

    public static ArrayList<Pack> getAvailableStroeList(Context context) {
        ArrayList<Pack> list = new ArrayList<Pack>();
        PackageManager packageManager = context.getPackageManager();
        for(String pName : packages) {
            // Each check rescans the whole installed-package list, so sixteen candidates mean
            // sixteen full scans.
            if ( isPackageAvilible(packageManager, pName)) {
                Pack pack = new Pack(getAppIcon(packageManager, pName), pName, getAppName(packageManager, pName));
                list.add(pack);
            }
        }
        return list;
    }

    public static boolean isPackageAvilible(PackageManager pm, String packageName) {
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i=0; i<pinfo.size(); i++) {
            // Package names are compared ignoring case.
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    public static Drawable getAppIcon(PackageManager pm, String packname) {
        Drawable icon = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packname, 0);
            icon = applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /** 根据包名packname 获取版本号
     */
    public String getAppVersion(String packname) {
        String version = null;
        try {
            PackageInfo applicationInfo = pm.getPackageInfo(packname, 0);
            version = applicationInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 根据包名packname 获取应用名称
     * @param packname 包名
     */
    public static String getAppName(PackageManager pm, String packname) {
        String name = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packname, 0);
            name = applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 根据PackageName 获取程序的权限信息
     */
    public String[] getAppPremission(String packname) {
        String[] permissions = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packname, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the package requests no permissions, so a null
            // result can mean either that or a missing package.
            permissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public String getAppSignature(String packname){

        String singntrue =null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is returned, in its character-string form.
            singntrue = signs[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return singntrue;
    }
}
