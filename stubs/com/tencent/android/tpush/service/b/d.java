// Stand-in for the Tencent XG push SDK's internals (not rebuilt here): only the two fields that
// DispatchTask.java (src/main/java, unused) reads, so that file compiles.
package com.tencent.android.tpush.service.b;

class d {
    Object b;
    Object a;
}
