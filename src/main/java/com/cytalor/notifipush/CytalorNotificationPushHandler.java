/*
 * Posts a notification built from a custom RemoteViews layout, whose layout and view ids are
 * looked up by name. The first constructor downloads an image from picurl on a pool async task;
 * once it gets a non-null bitmap it cancels the notification it posted before, picks a random id
 * and posts. The other two constructors take a bitmap or a drawable resource and post at once
 * under id 0, using the layout "cytalor_notification_title". setNotification fills one image and
 * two texts, then picks the tap target: the app's own launcher activity, or
 * CytalorIconPushActivity with a "url" extra when isAD is set.
 */
package com.cytalor.notifipush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.push.iconpush.CytalorIconPushActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class CytalorNotificationPushHandler {
    private String url;
    private NotificationManager mNotificationManager;
    /**
     * Serves as both the notification id and the PendingIntent request code; it stays 0 unless
     * startPush runs.
     */
    private int id;
    private Notification notification;
    private PendingIntent pt;
    private Context context;
    private String name;
    private String picurl;
    /**
     * Chooses the tap target; only the first constructor sets it, so the others always open the
     * launcher activity.
     */
    private boolean isAD;
    private boolean canClean;
    private String title1;
    private String title2;
    /**
     * A layout resource id; the second and third constructors resolve it by name, and
     * getIdentifier returns 0 when no resource has that name.
     */
    private int layoutid;
    private Bitmap bitmap;

    public CytalorNotificationPushHandler(Context context, String name, String url, String picurl, boolean isAD, boolean canClean, String title1, String title2, int layoutid) {
        this.context = context;
        this.name = name;
        this.url = url;
        this.picurl = picurl;
        this.isAD = isAD;
        this.canClean = canClean;
        this.title1 = title1;
        this.title2 = title2;
        this.layoutid = layoutid;
        // Nothing is posted until the download yields a bitmap; a failed download posts nothing.
        new DownloadPic().execute();
    }

    public CytalorNotificationPushHandler(Context context, boolean canClean, String title1, String title2, Bitmap bitmap) {
        this.context = context;
        this.canClean = canClean;
        this.title1 = title1;
        this.title2 = title2;
        this.bitmap = bitmap;
        this.layoutid = context.getResources().getIdentifier("cytalor_notification_title", "layout", context.getPackageName());
        if (bitmap != null) {
            // An empty url is enough because the non-ad intent never reads it.
            this.setNotification("", bitmap);
        }

    }

    public CytalorNotificationPushHandler(Context context, boolean canClean, String title1, String title2, int id) {
        this.context = context;
        this.canClean = canClean;
        this.title1 = title1;
        this.title2 = title2;
        this.layoutid = context.getResources().getIdentifier("cytalor_notification_title", "layout", context.getPackageName());
        // decodeResource returns null when the resource can't be decoded as an image, and then
        // nothing is posted.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
        if (bmp != null) {
            this.setNotification("", bmp);
        }

    }

    private void startPush() {
        // Cancels with the old id before it is replaced, so a repeat push replaces the earlier
        // notification instead of adding a second one.
        this.cleanNotification();
        // Ids fall in 0 to 999; a later post with an equal id replaces the earlier notification.
        this.id = new Random().nextInt(1000);
        this.setNotification(this.url, this.bitmap);
    }

    private void cleanNotification() {
        if (this.mNotificationManager != null) {
            this.mNotificationManager.cancel(this.id);
        }

    }

    /**
     * Returns null on a malformed URL, on any I/O error or when the stream isn't a decodable
     * image; the connection is disconnected in every case.
     */
    private Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            URL uri = new URL(this.picurl);
            conn = (HttpURLConnection)uri.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    public void setNotification(String url, Bitmap bitmap) {
        // Kept in a field so cleanNotification can cancel the posted notification later.
        this.mNotificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Notification.Builder notificationBuilder = new Notification.Builder(this.context);
            notificationBuilder.setSmallIcon(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).applicationInfo.icon);
            notificationBuilder.setTicker("");
            notificationBuilder.setWhen(System.currentTimeMillis());
            // From Android O a notification needs a channel; creating channel "1" on each post
            // does no harm because the system keeps an existing channel with the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel channelbody = new NotificationChannel( "1", "Notification", NotificationManager.IMPORTANCE_LOW );
                    mNotificationManager.createNotificationChannel( channelbody );
                    notificationBuilder.setChannelId( "1" );

            }

            this.notification = notificationBuilder.build();

            if (this.canClean) {
                // Plain assignment replaces any flags that build() set instead of adding to them.
                this.notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                this.notification.flags = Notification.FLAG_NO_CLEAR;
            }


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RemoteViews contentView = new RemoteViews(this.context.getPackageName(), this.layoutid);
        // Each view id is looked up by name in the app's resources, so the layout must define
        // cytalor_image, cytalor_tv_title and cytalor_tv_title1.
        contentView.setImageViewBitmap(this.context.getResources().getIdentifier("cytalor_image", "id", this.context.getPackageName()), bitmap);
        contentView.setTextViewText(this.context.getResources().getIdentifier("cytalor_tv_title", "id", this.context.getPackageName()), this.title1);
        contentView.setTextViewText(this.context.getResources().getIdentifier("cytalor_tv_title1", "id", this.context.getPackageName()), this.title2);
        this.notification.contentView = contentView;
        Intent notificationIntent;
        if (!this.isAD) {
            notificationIntent = new Intent();
            Intent mAppIntent = new Intent(Intent.ACTION_MAIN, null);
            mAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            int count = 0;
            PackageManager packageManager = this.context.getPackageManager();
            List<ResolveInfo> mApps = packageManager.queryIntentActivities(mAppIntent, PackageManager.GET_ACTIVITIES);

            // Find this app's launcher activity among all launcher activities
            for(int i = 0; i < mApps.size(); ++i) {
                if (TextUtils.equals(this.context.getPackageName(), mApps.get(i).activityInfo.packageName)) {
                    count = i;
                    break;
                }
            }

            ComponentName component = new ComponentName(mApps.get(count).activityInfo.packageName, mApps.get(count).activityInfo.name);
            notificationIntent.setComponent(component);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed to start an activity from a non-activity context;
            // RESET_TASK_IF_NEEDED brings an existing task of the app forward.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            notificationIntent = new Intent(this.context, CytalorIconPushActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.putExtra("url", url);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // With FLAG_UPDATE_CURRENT, a PendingIntent that matches an earlier one with the same
        // request code gets the new extras, so a repost under the same id carries the new url.
        this.pt = PendingIntent.getActivity(this.context, this.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.notification.contentIntent = this.pt;
        this.mNotificationManager.notify(this.id, this.notification);
    }

    class DownloadPic extends PoolAsyncTask<Void, Void, Bitmap> {
        protected Bitmap doInBackground(Void... params) {
            return CytalorNotificationPushHandler.this.downloadBitmap();
        }

        /**
         * A null result leaves the handler idle, with no notification posted or cancelled.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                CytalorNotificationPushHandler.this.bitmap = result;
                CytalorNotificationPushHandler.this.startPush();
            }

            super.onPostExecute(result);
        }
    }
}
