/*
 * Registers itself for the app-scoped notice action as soon as it is constructed, and forwards
 * each broadcast's status code to a NoticeListener until onDestory unregisters it.
 */
package com.cytalor.platform.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cytalor.platform.listener.NoticeListener;

public class NoticeReceiver extends BroadcastReceiver {
    private Context context;
    private NoticeListener noticeListener;

    public NoticeReceiver(Context context, NoticeListener noticeListener) {
        this.context = context;
        this.noticeListener = noticeListener;
        registerReceiver();
        LogHelp.i("NoticeReceiver", "onCreate");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a "status" extra reports -1.
        noticeListener.noticeResult(intent.getIntExtra("status", -1));
        LogHelp.i("NoticeReceiver", "onReceive");
    }

    public void onDestory() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught here and only logged.
            context.unregisterReceiver(NoticeReceiver.this);
            LogHelp.i("NoticeReceiver", "onDestory");
        } catch (Exception e) {
            LogHelp.i("NoticeReceiver", "onDestory Exception");
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(context.getPackageName() + Constants.NOTICE_ACTION);
        // From Android 13 the receiver is registered as not exported. On older versions, senders
        // must instead hold the package-scoped permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(NoticeReceiver.this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(NoticeReceiver.this, intentFilter, context.getPackageName() + Constants.RECEIVER_PERMISSION, null);
        }
    }
}
