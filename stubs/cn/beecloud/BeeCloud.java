// Stand-in for the BeeCloud payment SDK's BeeCloud: keeps nothing, there is no payment service.
package cn.beecloud;

public class BeeCloud {
    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
