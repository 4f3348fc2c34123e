/*
 * A Runnable whose run passes the held object's b and a fields, plus null, to a.a.
 */
package com.tencent.android.tpush.service.b;

class DispatchTask implements Runnable {
	final d holder;
	DispatchTask(d owner) {
		holder = owner;
	}

	@Override
	public void run() {
		a.a(holder.b, holder.a, null);
	}
}
