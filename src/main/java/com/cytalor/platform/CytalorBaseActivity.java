package com.cytalor.platform;

import android.app.Activity;

/**
 * The Activity every SDK screen builds on.
 */
public class CytalorBaseActivity extends Activity {
}
