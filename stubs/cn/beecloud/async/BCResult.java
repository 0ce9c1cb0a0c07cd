// Stand-in for the BeeCloud payment SDK's BCResult: what a BCCallback receives.
package cn.beecloud.async;

public interface BCResult {
}
