// Stand-in for the BeeCloud payment SDK's BCReqParams: the payment channels a bill query names.
package cn.beecloud.entity;

public class BCReqParams {
    public enum BCChannelTypes {
        WX_APP, ALI_APP
    }
}
