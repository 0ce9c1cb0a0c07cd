// Stand-in for the QCloud player SDK's VideoInfo: the Parcelable extra VideoViewActivity reads.
package com.qcloud.player;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo();
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes nothing, so a VideoInfo read back from a Parcel is empty, unlike the SDK's
     * class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
