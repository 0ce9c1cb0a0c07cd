// Stand-in for the vendor SDK's SdkConfig switch WelcomeActivity turns on: it only keeps the flag.
package com.vendor.sdk;

public class SdkConfig {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        SdkConfig.enabled = enabled;
    }
}
