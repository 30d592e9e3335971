/*
 * An Activity subclass that adds nothing to the platform's Activity.
 */
package com.bratevel.health.ble;

import android.app.Activity;

class MyActivity extends Activity {
}
