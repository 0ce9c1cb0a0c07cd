// Stand-in for the vendor SDK's SdkConfig switch WelcomeActivity turns on: with no SDK behind it, the switch does nothing.
package com.vendor.sdk;

public class SdkConfig {

    public static void setEnabled(boolean enabled) {
    }
}
