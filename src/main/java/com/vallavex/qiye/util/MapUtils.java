/*
 * Builds and launches view and route Intents for a fixed table of five map apps, and shows a
 * chooser dialog listing those that are installed. A static array of RouteMapInfo entries, indexed
 * 0 to 4, supplies the package names. Each public getter picks an entry by index and passes its
 * package to one of three builders. Each builder forms a geo: or web URI from the contact's
 * lat/lon and pins the Intent to that package through a reflective setPackage call.
 * getSupportedRouteMaps probes the PackageManager and writes icon, installed and sometimes pkg
 * back onto the shared static entries. selectMap feeds that list to a dialog whose clicks go to
 * launchMap by entry type, and it falls back to the browser when no app is found.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.model.ContactInfo;
import com.vallavex.qiye.syzx.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 调用地图工具类，主要为了支持国内地图
 * 提供了谷歌地图，谷歌地图第三方(Brut)、百度地图，图吧地图，高德地图的获取、以及调用
 */
public class MapUtils {

    /**
     * Describes one map app. Its type equals its index in SRouteMapInfo and is the key launchMap
     * switches on, while icon and installed stay unset until getSupportedRouteMaps fills them.
     */
    public static class RouteMapInfo {
        public String name;
        public String pkg;
        public Drawable icon;
        public boolean installed;
        public int type;
    }

    /**
     * Process-wide table of the five candidate apps. The getters below address entries by fixed
     * index, so reordering it changes which package each getter targets.
     */
    private static RouteMapInfo[] SRouteMapInfo = new RouteMapInfo[5];

    static {
        // Each slot gets a fresh object, so later writes to icon, installed or pkg touch only that
        // slot.
        RouteMapInfo rmi = new RouteMapInfo();
        rmi.type = 0;
        rmi.name = "谷歌地图";
        rmi.pkg = "com.google.android.apps.maps";
        SRouteMapInfo[0] = rmi;

        rmi = new RouteMapInfo();
        rmi.type = 1;
        rmi.name = "谷歌地图 (Brut)";
        rmi.pkg = "brut.googlemaps";
        SRouteMapInfo[1] = rmi;

        rmi = new RouteMapInfo();
        rmi.type = 2;
        rmi.name = "百度地图";
        rmi.pkg = "com.baidu.BaiduMap";
        SRouteMapInfo[2] = rmi;

        rmi = new RouteMapInfo();
        rmi.type = 3;
        rmi.name = "图吧地图";
        rmi.pkg = "com.mapbar.android.mapbarmap";
        SRouteMapInfo[3] = rmi;

        rmi = new RouteMapInfo();
        rmi.type = 4;
        rmi.name = "高德地图";
        rmi.pkg = "com.autonavi.minimap";
        SRouteMapInfo[4] = rmi;
    }

    /*
     * 获取第三方Google地图Intent，Brut地图工具
     */
    public static Intent getBrutMapIntent(ContactInfo ci) {
        // Index 1 shares the web-map builder with index 0 and differs only in the package the
        // Intent is pinned to.
        return getGoogleMapIntent(ci, SRouteMapInfo[1].pkg);
    }

    public static Intent getBrutMapRouteIntent(ContactInfo ci) {
        return getGoogleRouteIntent(ci, SRouteMapInfo[1].pkg);
    }

    public static Intent getGMapIntent(ContactInfo ci) {
        return getGoogleMapIntent(ci, SRouteMapInfo[0].pkg);
    }


    public static Intent getGMapRouteIntent(ContactInfo ci) {
        return getGoogleRouteIntent(ci, SRouteMapInfo[0].pkg);
    }


    public static Intent getBaiduMapIntent(ContactInfo ci) {
        return getCNMapIntent(ci, SRouteMapInfo[2].pkg);
    }

    public static Intent getMapbarIntent(ContactInfo ci) {
        return getCNMapIntent(ci, SRouteMapInfo[3].pkg);
    }

    public static Intent getGaodeIntent(ContactInfo ci) {
        return getCNMapIntent(ci, SRouteMapInfo[4].pkg);
    }

    /*
     *获取国内地图Intent
     */
    public static Intent getCNMapIntent(ContactInfo ci, String pkgName) {
        // Returns null when either coordinate is exactly 0.0, and callers must handle that.
        // launchMap checks the same condition first, so it never passes this null to
        // startActivity.
        Intent intent = null;
        if (ci.lat == 0.0 || ci.lon == 0.0) {
            return intent;
        }

        // Example: lat 39.9, lon 116.4 gives geo:39.9,116.4,<label>?z=15. The label is the fixed
        // text appended next, and z is the zoom level.
        StringBuffer sbURL = new StringBuffer("geo:");
        sbURL.append(ci.lat);
        sbURL.append(',');
        sbURL.append(ci.lon);
        sbURL.append(',');
        sbURL.append("企业位置");
        sbURL.append("?z=15");
        intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(sbURL.toString()));

        // If the reflective setPackage call fails, the error is only logged and the Intent is
        // returned without a package, so the system resolves it against any app that handles the
        // URI.
        try {
            //通过反射调用setPackage
            Method method = Intent.class.getMethod("setPackage", String.class);
            method.invoke(intent, pkgName);
        } catch (SecurityException se) {
            Log.e(MapUtils.class.getName(), se.getMessage(), se);
        } catch (NoSuchMethodException nsme) {
            Log.e(MapUtils.class.getName(), nsme.getMessage(), nsme);
        } catch (IllegalArgumentException iae) {
            Log.e(MapUtils.class.getName(), iae.getMessage(), iae);
        } catch (IllegalAccessException iacesse) {
            Log.e(MapUtils.class.getName(), iacesse.getMessage(), iacesse);
        } catch (InvocationTargetException ite) {
            Log.e(MapUtils.class.getName(), ite.getMessage(), ite);
        }

        return intent;
    }

    //谷歌地图
    private static Intent getGoogleMapIntent(ContactInfo ci, String pkgName) {
        Intent intent = null;
        if (ci.lat == 0.0 || ci.lon == 0.0) {
            return intent;
        }

        // The query is the raw lat,lon pair, e.g. q=39.9,116.4, with no name attached.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh_CN&mrt=loc&q=" + ci.lat + "," + ci.lon));

        try {
            //通过反射调用setPackage
            Method method = Intent.class.getMethod("setPackage", String.class);
            method.invoke(intent, pkgName);
        } catch (SecurityException se) {
            Log.e(MapUtils.class.getName(), se.getMessage(), se);
        } catch (NoSuchMethodException nsme) {
            Log.e(MapUtils.class.getName(), nsme.getMessage(), nsme);
        } catch (IllegalArgumentException iae) {
            Log.e(MapUtils.class.getName(), iae.getMessage(), iae);
        } catch (IllegalAccessException iacesse) {
            Log.e(MapUtils.class.getName(), iacesse.getMessage(), iacesse);
        } catch (InvocationTargetException ite) {
            Log.e(MapUtils.class.getName(), ite.getMessage(), ite);
        }
        return intent;
    }

    //谷歌路线图
    private static Intent getGoogleRouteIntent(ContactInfo ci, String pkgName) {
        // Always returns a non-null Intent, whatever the coordinates.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The destination is lat,lon followed by the URL-encoded name in parentheses. For example,
        // lat 39.9, lon 116.4 and name "A B" yield daddr=39.9,116.4(A+B).
        StringBuffer sbURL = new StringBuffer("http://maps.google.com/?hl=zh_CN&myl=saddr&dirflg=r&f=d&daddr=");
        sbURL.append(ci.lat);
        sbURL.append(',');
        sbURL.append(ci.lon);
        //附加目标名称
        sbURL.append("(").append(URLEncoder.encode(ci.name)).append(")");
        intent.setData(Uri.parse(sbURL.toString()));

        try {
            //通过反射调用setPackage
            Method method = Intent.class.getMethod("setPackage", String.class);
            method.invoke(intent, pkgName);
        } catch (SecurityException se) {
            Log.e(MapUtils.class.getName(), se.getMessage(), se);
        } catch (NoSuchMethodException nsme) {
            Log.e(MapUtils.class.getName(), nsme.getMessage(), nsme);
        } catch (IllegalArgumentException iae) {
            Log.e(MapUtils.class.getName(), iae.getMessage(), iae);
        } catch (IllegalAccessException iacesse) {
            Log.e(MapUtils.class.getName(), iacesse.getMessage(), iacesse);
        } catch (InvocationTargetException ite) {
            Log.e(MapUtils.class.getName(), ite.getMessage(), ite);
        }
        return intent;
    }

    /*
     * 获取支持的地图列表
     */
    public static ArrayList<RouteMapInfo> getSupportedRouteMaps(Context context) {
        // For a null context an empty list is returned, and selectMap treats an empty list as no
        // app found and falls back to the browser.
        ArrayList<RouteMapInfo> lstRouteMapInfo = new ArrayList<RouteMapInfo>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            // Installation is probed by asking for the app icon. NameNotFoundException means the
            // app is not installed and the entry is not added. Otherwise the icon and installed
            // flag are stored on the shared static entry and persist across calls.
            for (RouteMapInfo routeMapInfo : SRouteMapInfo) {
                if (routeMapInfo == null) {
                    continue;
                }
                try {
                    routeMapInfo.icon = pm.getApplicationIcon(routeMapInfo.pkg);
                    routeMapInfo.installed = true;
                    lstRouteMapInfo.add(routeMapInfo);
                } catch (PackageManager.NameNotFoundException nnfe) {
                }
                // The index-3 app is also checked under a second package name. When that package
                // exists, the shared entry's pkg and icon are rewritten to it and the entry is
                // added to the list again, so on later calls this equals test no longer matches.
                if (routeMapInfo.pkg.equals("com.mapbar.android.mapbarmap")) {
                    try {
                        Drawable d = pm.getApplicationIcon("com.mapbar.android.maps");
                        if (d != null) {
                            routeMapInfo.pkg = "com.mapbar.android.maps";
                            routeMapInfo.icon = d;
                            lstRouteMapInfo.add(routeMapInfo);
                        }
                    } catch (PackageManager.NameNotFoundException nnfe) {
                    }
                }
            }
        }
        return lstRouteMapInfo;
    }

    /**
     * Returns false without launching when context or ci is null or either coordinate is exactly
     * 0.0, which keeps the builders' null result away from startActivity. Any type outside -1..4
     * also returns false. startActivity can throw when nothing handles the Intent, and both
     * callers catch that and treat it as failure.
     */
    private static boolean launchMap(int type, Context context, ContactInfo ci) {
        boolean flagResult = false;
        if (context == null || ci == null || ci.lat == 0.0 || ci.lon == 0.0) {
            return flagResult;
        }
        switch (type) {
            case -1: { //浏览器打开谷歌地图
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh_CN&mrt=loc&q=" + ci.lat + "," + ci.lon));
                // Type -1 is the fallback selectMap uses when no listed app is installed. The
                // explicit class name targets the stock browser activity, and if that component is
                // absent, startActivity throws.
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                context.startActivity(intent);
                flagResult = true;
            }
            break;
            case 1:
                context.startActivity(getBrutMapIntent(ci));
                flagResult = true;
                break;
            case 0:
                context.startActivity(getGMapIntent(ci));
                flagResult = true;
                break;
            case 3:
                context.startActivity(getMapbarIntent(ci));
                flagResult = true;
                break;
            case 4:
                context.startActivity(getGaodeIntent(ci));
                flagResult = true;
                break;
            case 2:
                context.startActivity(getBaiduMapIntent(ci));
                flagResult = true;
                break;
        }
        return flagResult;
    }


    /**
     * 弹出地图选择框
     *
     * @param activity
     * @param ci
     * @return
     */
    public static boolean selectMap(final Activity activity, final ContactInfo ci) {
        // flagResult only records whether both arguments were non-null, and the method goes on
        // either way. The return value reports neither which app was chosen nor whether a launch
        // worked, because the dialog is answered later.
        boolean flagResult = true;
        if (activity == null || ci == null) {
            flagResult = false;
        }
        final ArrayList<RouteMapInfo> lstRouteMapInfo
                = getSupportedRouteMaps(activity);
        // With no installed app the browser fallback is tried directly. Any exception it raises is
        // swallowed and reported to the user as a toast instead.
        if (lstRouteMapInfo == null || lstRouteMapInfo.isEmpty()) {
            boolean flagGoogleMap = false;
            try {
                flagGoogleMap = launchMap(-1, activity, ci);
            } catch (Exception e) {
            }
            if (!flagGoogleMap) {
                CommonTool.showToastTip(activity, "调用谷歌地图出现错误，请稍后再试!");
            }
            return flagResult;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择要打开地图的程序:");

        View view = activity.getLayoutInflater().inflate(R.layout.select_map_layout, null);
        builder.setView(view);
        // getView overrides the default ArrayAdapter binding to set both the entry's name and its
        // icon, reusing the recycled view when one is passed in.
        final ArrayAdapter<RouteMapInfo> adapter = new ArrayAdapter<RouteMapInfo>(activity,
                R.layout.select_map_item, R.id.map_text, lstRouteMapInfo) {
            @Override
            public View getView(int pos, View v, ViewGroup vg) {
                RouteMapInfo rmi = getItem(pos);
                if (v == null) {
                    v = LayoutInflater.from(activity).inflate(
                            R.layout.select_map_item, vg, false);
                }
                TextView tv = (TextView) v.findViewById(R.id.map_text);
                ImageView iv = (ImageView) v.findViewById(R.id.map_icon);
                tv.setText(rmi.name);
                iv.setImageDrawable(rmi.icon);
                return v;
            }
        };

        // which is the clicked row's position in lstRouteMapInfo. The entry's type, not its
        // position, selects the app, so list order and filtering need not match the static table.
        // The dialog is dismissed whether or not the launch succeeded.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                RouteMapInfo rmi = adapter.getItem(which);
                if (rmi != null) {
                    boolean flag = false;
                    try {
                        flag = launchMap(rmi.type, activity, ci);
                    } catch (Exception e) {
                    }
                    if (!flag) {
                        CommonTool.showToastTip(activity, "调用" + rmi.name + "出现错误，请稍后再试!");
                    }
                } else {
                    CommonTool.showToastTip(activity, "调用地图APP出现错误，请稍后再试!");
                }
                dialog.dismiss();
            }
        });
        builder.create().show();

        return flagResult;
    }

}
