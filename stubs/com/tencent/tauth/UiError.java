// Stand-in for the QQ open SDK's UiError: the error type IUiListener.onError receives.
package com.tencent.tauth;

public class UiError {
}
