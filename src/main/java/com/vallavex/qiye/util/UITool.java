/*
 * Shared UI helpers: a confirm-to-exit dialog that broadcasts an exit notice before finishing the
 * activity, and menu code that adds and later relabels a single login/logout item according to
 * CommonTool.isLogin.
 */
package com.vallavex.qiye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.vallavex.qiye.syzx.R;

public class UITool {
    /**
     * 适用于主界面返回
     *
     * @param activity
     * @return
     */
    public static boolean onBackButtonPressedAtTabIndex(final Activity activity) {
        // show() does not block, so the method returns true at once, before the user answers. Only
        // the positive button broadcasts and finishes the activity; the neutral button just
        // cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示")
                .setMessage("是否退出?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                sendBroadCastToService(activity, true);
                activity.finish();
            }
        }).setNeutralButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();
        return true;
    }


    //发送退出广播
    public static void sendBroadCastToService(Activity activity, boolean is_app_have_closed) {
        // The broadcast is implicit and is matched by action string only. Receivers can read the
        // boolean is_app_have_closed flag and the fixed appExit marker.
        Intent intent = new Intent();
        intent.putExtra("is_app_have_closed", is_app_have_closed);
        intent.putExtra("appExit", "appExit");
        intent.setAction("com.vallavex.qiye.receiver.ADVERTISE");
        activity.sendBroadcast(intent);

    }


    /**
     * 菜单选项登录状态，动态变化
     *
     * @param menu
     * @param activity
     */
    public static void dealLoginStateMenu(Menu menu, Activity activity) {
        // Finds the first item titled with either label, sets its title and icon to match the
        // current login state, then returns, so at most one item changes. A null menu or no match
        // leaves the menu untouched.
        if (null != menu) {
            int len = menu.size();
            for (int i = 0; i < len; i++) {
                MenuItem item = menu.getItem(i);
                if (TextUtils.equals("登录", item.getTitle()) || TextUtils.equals("注销", item.getTitle())) {
                    if (CommonTool.isLogin(activity)) {
                        item.setTitle("注销").setIcon(R.drawable.menu_item_logout);
                    } else {
                        item.setTitle("登录").setIcon(R.drawable.menu_item_login);
                    }
                    return;
                }
            }
        }
    }

    public static void addMenu(String type, Menu menu, Activity activity) {
        // The login/logout item is added before the shared menu resource is inflated, and its
        // title is what dealLoginStateMenu later searches for.
        if (CommonTool.isLogin(activity)) {
            menu.add("注销").setIcon(R.drawable.menu_item_logout);
        } else {
            menu.add("登录").setIcon(R.drawable.menu_item_login);
        }
        activity.getMenuInflater().inflate(R.menu.menu_common, menu);
    }


}
