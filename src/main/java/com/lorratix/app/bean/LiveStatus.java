/*
 * Holds the live status reply through private fields with getters and setters, unlike the
 * public-field beans around it. The status is kept as a string.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

public class LiveStatus extends BaseResponseData {

    /**
     * result : {"liveStatus":0,"liveStatusMsg":"未开播"}
     */

    private LiveStatusResult result;

    /**
     * Returns null until Gson or setResult fills the field.
     */
    public LiveStatusResult getResult() {
        return result;
    }

    public void setResult(LiveStatusResult result) {
        this.result = result;
    }

    public class LiveStatusResult{
        /**
         * liveStatus : 0
         * liveStatusMsg : 未开播
         */

        private String liveStatus;
        private String liveStatusMsg;

        public String getLiveStatusMsg() {
            return liveStatusMsg;
        }

        public void setLiveStatusMsg(String liveStatusMsg) {
            this.liveStatusMsg = liveStatusMsg;
        }

        /**
         * The example JSON shows the status as a number, but it is read into a String; Gson's
         * String handling accepts JSON numbers and returns their text.
         */
        public String getLiveStatus() {
            return liveStatus;
        }

        public void setLiveStatus(String liveStatus) {
            this.liveStatus = liveStatus;
        }
    }
}
