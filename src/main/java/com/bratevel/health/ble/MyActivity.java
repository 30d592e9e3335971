package com.bratevel.health.ble;

import android.app.Activity;

/** Only named by EmptyAnalysisCallback. */
class MyActivity extends Activity {
}
