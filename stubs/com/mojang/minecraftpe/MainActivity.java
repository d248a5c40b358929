// Stand-in for the host game's launcher activity, which is not rebuilt here: a plain Activity.
package com.mojang.minecraftpe;

import android.app.Activity;

public class MainActivity extends Activity {
}
