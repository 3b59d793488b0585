// Stand-in for the VCamera demo's base screen of its recorder and preview screens.
package com.vcamera;

import android.app.Activity;

public class BaseVcamearActivity extends Activity {
}
