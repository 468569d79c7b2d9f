/*
 * Stand-in for the async task pool library: it hands every task on to android.os.AsyncTask,
 * which runs doInBackground off the main thread and onPreExecute / onPostExecute on it.
 */
package com.avazu.lib.async;

import android.os.AsyncTask;

public abstract class PoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
