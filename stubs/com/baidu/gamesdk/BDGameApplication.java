/*
 * Stand-in for the Baidu game SDK's application base class (the SDK can't be had here).
 * A plain Application; it does nothing of its own.
 */
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {
}
