/*
 * Receives the request context on success or the server return code on failure.
 */
package com.dravilia.buyer.api;

public interface UiCallListener {

	public void onSuccess(Object reqContext);

	public void onFailed(int errorCode);
}
