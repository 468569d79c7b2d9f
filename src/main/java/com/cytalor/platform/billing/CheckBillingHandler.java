/*
 * Resends locally stored payment records one at a time. Each pass lists the tbg_payment folder
 * beside the app's files directory, reads the first line of the first file, and hands that line
 * and the file to RePostPaymentTask. A failed post is retried after 30 seconds, and a successful
 * one triggers an immediate rescan. isRunning keeps a second chain from starting, and onDestory
 * stops pending retries and clears the singleton.
 */
package com.cytalor.platform.billing;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.http.RePostPaymentTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CheckBillingHandler {

	/**
	 * new Handler() binds to the Looper of the thread that constructs this object. That thread
	 * must have a Looper, and delayed rescans run on it.
	 */
	private Handler mHandler = new Handler();
	private boolean isRunning;

	private Context context;
	private static CheckBillingHandler instance;

	public CheckBillingHandler(Context context) {
		this.context = context;
	}

	/**
	 * Only the Context from the first call is kept. Later arguments are ignored until onDestory
	 * resets the instance.
	 */
	public static CheckBillingHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CheckBillingHandler(context);
		}
		return instance;
	}

	public void checkFileDir() {
		LogHelp.i("CheckBillingHandler checkFileDir", isRunning);
		// isRunning stays true for the whole retry chain and is cleared only inside getFileDir, so
		// repeated calls during a chain do nothing.
		if (!isRunning) {
			isRunning = true;
			getFileDir();
		}

	}

	private void getFileDir() {
		LogHelp.i("getFileDir");

		String dirPath = context.getFilesDir().getParent() + File.separator + "tbg_payment";

		LogHelp.i("getFileDir dirPath", dirPath);
		File file = new File(dirPath);

		if (file.isDirectory()) {
			LogHelp.i("getFileDir isDirectory");
			File[] fileArray = file.listFiles();

			if (fileArray != null && fileArray.length != 0) {

				// Only the first listed file is handled per pass, and listFiles gives no
				// guaranteed order.
				String s = readFileData(fileArray[0].getName());
				// A file whose first line is empty or unreadable is deleted, and the next scan
				// waits 30 seconds.
				if (TextUtils.isEmpty(s)) {
					fileArray[0].delete();
					if (fileArray.length > 0) {
						mHandler.postDelayed(localPayDataRun, 30000);

					} else {
						isRunning = false;
					}
				} else {
					new RePostPaymentTask(context, new RePostPaymentTask.OnPostListener() {
						@Override
						public void onPostResult(boolean result, int status) {
							if (!result) {
								// 30s后在重发！
								mHandler.postDelayed(localPayDataRun, 30000);
							} else {
								// Drops any pending delayed scan before rescanning, so two scans
								// are not queued.
								mHandler.removeCallbacks(localPayDataRun);
								// 成功！在继续下一单。
								getFileDir();
							}
						}
					}, s, fileArray[0]).execute();
				}

			} else {
				isRunning = false;
			}
		} else {
			isRunning = false;
		}
	}

	Runnable localPayDataRun = new Runnable() {
		public void run() {
			getFileDir();
		}
	};

	/**
	 * Returns only the file's first line. An IOException yields the empty string and an empty file
	 * yields null from readLine, and getFileDir treats both as empty.
	 */
	public String readFileData(String fileName) {
		String dirPath = context.getFilesDir().getParent() + File.separator + "tbg_payment" + File.separator + fileName;
		String s = "";
		RandomAccessFile f;
		try {
			f = new RandomAccessFile(new File(dirPath), "rwd");
			s = f.readLine();
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Cancels the scheduled rescan and drops the singleton, so the next getInstance builds a fresh
	 * object with isRunning false.
	 */
	public void onDestory() {
		mHandler.removeCallbacks(localPayDataRun);
		instance = null;
	}
}
