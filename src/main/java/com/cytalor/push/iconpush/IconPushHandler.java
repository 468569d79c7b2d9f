/*
 * Creating the handler starts a background download of picurl. If a picture decodes, addShortcut
 * pins a home-screen shortcut labelled title that starts CytalorIconPushActivity with url as its
 * "url" extra. From Android O on this goes through ShortcutManager.requestPinShortcut; on older
 * versions it goes through the launcher's INSTALL_SHORTCUT broadcast. If the download fails or the
 * picture does not decode, no shortcut is added.
 */
package com.cytalor.push.iconpush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.LogHelp;

import java.io.InputStream;
import java.net.URL;

/**
 * An icon push: a home-screen shortcut named title, with the pushed picture, that opens url.
 */
public class IconPushHandler {
	private Context context;
	private String title;
	private String url;
	private String picurl;

	public IconPushHandler(Context context, String title, String url, String picurl) {
		this.context = context;
		this.title = title;
		this.url = url;
		this.picurl = picurl;
		// The download starts as soon as the fields are set, so no further call is needed.
		// addShortcut later reads title and url from these fields.
		new DownloadPic().execute();
	}

	private void addShortcut(Bitmap bitmap) {
		Intent open = new Intent(context, CytalorIconPushActivity.class);
		// ShortcutInfo rejects an intent without an action, so ACTION_MAIN is set here.
		open.setAction(Intent.ACTION_MAIN);
		open.putExtra("url", url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager manager = context.getSystemService(ShortcutManager.class);
			// The shortcut id is built from the title, so two pushes with the same title share an
			// id.
			ShortcutInfo info = new ShortcutInfo.Builder(context, "cytalor_push_" + title)
					.setShortLabel(title).setIcon(Icon.createWithBitmap(bitmap)).setIntent(open).build();
			manager.requestPinShortcut(info, null);
		} else {
			Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			add.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			add.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
			context.sendBroadcast(add);
		}
		LogHelp.i("IconPushHandler addShortcut", title);
	}

	class DownloadPic extends PoolAsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			try (InputStream in = new URL(picurl).openStream()) {
				// Try-with-resources closes the stream. decodeStream returns null for data it
				// cannot decode, and that null, like a failed connection, ends the push in
				// onPostExecute.
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread and adds the shortcut only for a decoded bitmap.
			if (result != null) {
				addShortcut(result);
			}
		}
	}
}
