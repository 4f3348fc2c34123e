// Stand-in for the Tencent XG push SDK (a push server that can't be had here): a shown
// notification, named by the receiver's callback; nothing is read from it.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
