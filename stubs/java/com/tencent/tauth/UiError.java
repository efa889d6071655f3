// Stand-in for the Tencent QQ SDK: an error reported to IUiListener.onError (the local test account never fails).
package com.tencent.tauth;

public class UiError {
}
