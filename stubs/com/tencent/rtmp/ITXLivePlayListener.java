// Stand-in for the Tencent live player SDK's ITXLivePlayListener: the player events the screens
// listen to.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
