// Stand-in for the AlertView library's AlertView (com.bigkoo.alertview), only the constructor,
// Style.ActionSheet and show() that BaseActivity.showPhoto calls; built on Android's AlertDialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 操作表：标题、消息、按钮（destructive 在前，others 在后）和取消按钮；点按钮回调其位置
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        // Cancel here only closes the dialog and never calls the listener, unlike the AlertView
        // library, which reports cancel to onItemClick as position -1.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setItems(items.toArray(new String[0]), (d, which) -> onItemClickListener.onItemClick(this, which))
                .setNegativeButton(cancel, null)
                .create();
        if (style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void show() {
        dialog.show();
    }
}
