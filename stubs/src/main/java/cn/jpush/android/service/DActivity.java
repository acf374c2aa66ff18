// Stand-in for the JPush SDK (cn.jpush.android.service.DActivity): the activity through which the
// SDK is woken; it starts nothing visible and closes at once.
package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

public class DActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
