// Stand-in for the Tencent XG push SDK (a push server that can't be had here): a registration
// result, named by the receiver's callback; nothing is read from it.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
