// Stand-in for the Tencent XG push SDK's internals (not rebuilt here): only the call that
// DispatchTask.java (src/main/java, unused) makes, so that file compiles. It does nothing.
package com.tencent.android.tpush.service.b;

class a {

    static void a(Object b, Object a, String s) {
    }
}
