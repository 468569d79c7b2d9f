/*
 * Works in three steps: it binds by intent, waits up to 10 seconds on a latch that
 * onServiceConnected releases, then makes one binder transaction whose reply string becomes the
 * AdInfo. Once the bind has succeeded, the binding is released in the finally block whatever
 * happens.
 */
package com.cytalor.platform.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the device's advertising id, without its client library.
 * Never call it on the main thread: it waits for the service's binder.
 */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public String getId() {
			return advertisingId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// The wait below would block the main looper, which delivers onServiceConnected, so the
		// main thread is refused up front.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}
		final CountDownLatch connected = new CountDownLatch(1);
		// A one-element array lets the anonymous connection hand the binder back to this method.
		final IBinder[] binder = new IBinder[1];
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// A false return means nothing was bound, so the caller gets IOException and no unbind is
		// needed.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services not available");
		}
		try {
			// Fails on a timeout, and also when the latch was released without a binder.
			if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
				throw new IOException("Google Play services did not answer");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The interface token must match the remote interface's descriptor, or the service
				// rejects the call.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder[0].transact(1, data, reply, 0);
				// Rethrows any exception the service wrote into the reply before the id string is
				// read.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				// The pooled parcels are returned even when the transaction throws.
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
