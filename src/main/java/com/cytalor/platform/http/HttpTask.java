package com.cytalor.platform.http;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;

import org.json.JSONObject;

/**
 * Runs the listener's request in the background and hands its answer to the main thread.
 */
public class HttpTask extends PoolAsyncTask<Void, Void, JSONObject> {
	private OnTaskListener listener;

	/**
	 * The context is not kept. The listener does all the work.
	 */
	public HttpTask(Context context, OnTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// onBackground runs off the main thread and onResult on it. A null answer is passed on as
		// is.
		return listener.onBackground();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		listener.onResult(result);
	}

	public interface OnTaskListener {
		JSONObject onBackground();

		void onResult(JSONObject result);
	}
}
