// Stand-in for the BeeCloud payment SDK's BCQuery: with no payment service there are no bills,
// so a query reports nothing.
package cn.beecloud;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCReqParams;

public class BCQuery {

    private static final BCQuery INSTANCE = new BCQuery();

    public static BCQuery getInstance() {
        return INSTANCE;
    }

    public void queryBillsAsync(BCReqParams.BCChannelTypes channel, String billNum, Long startTime,
                                Long endTime, Integer skip, Integer limit, BCCallback callback) {
    }
}
