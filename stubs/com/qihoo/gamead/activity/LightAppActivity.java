// Stand-in for the Qihoo (360) game-ad SDK's LightAppActivity (its app wall and light-app page): there are no
// ads to list here, so it is an empty page.
package com.qihoo.gamead.activity;

import android.app.Activity;

public class LightAppActivity extends Activity {
}
