// Stand-in for the BeeCloud payment SDK's BCCallback: the payment result callback.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
