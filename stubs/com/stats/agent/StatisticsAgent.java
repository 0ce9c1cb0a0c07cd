// Stand-in for the StatisticsAgent analytics SDK: page events are not recorded.
package com.stats.agent;

import android.app.Activity;

public class StatisticsAgent {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
