package com.dravilia.api.handler;

import com.dravilia.api.entity.ApiResponse;
import com.dravilia.api.listener.ApiEvent;
import com.dravilia.api.listener.ApiListener;

import java.io.Serializable;

/** 
 * 接口回調線程Handler消息實體. 
 *  
 */
public class ApiHandlerMsg implements Serializable{

	private static final long serialVersionUID = 9196408638670689787L;

	/** The ApiListener */
	public ApiListener listener;

	/** The response */
	public ApiResponse response;

	/** The ApiEvent */
	public ApiEvent event;

	/**
	 * The business data object returned by the api, may be null.
	 */
	public Object outDo;
	
	/** The request context. */
	public Object reqContext;

	/** The request start time. */
	public long reqStartTime;

	/** The onFinish exec time at background. */
	public long onBgFinishTime;

	/**
	 * Fields are public and assigned directly. Any field a constructor does not set stays null or
	 * 0.
	 */
	public ApiHandlerMsg() {
		super();
	}

	/**
	 * Instantiates a new api handler msg.
	 * 
	 * @param listener
	 *            the listener
	 * @param response
	 *            the response
	 * @param reqContext
	 *            the req context
	 * @param outDo
	 *            the out do
	 */
	public ApiHandlerMsg(ApiListener listener, ApiResponse response,
			Object reqContext, Object outDo) {
		// Used for success callbacks. outDo is null when no business class was given.
		super();
		this.listener = listener;
		this.response = response;
		this.reqContext = reqContext;
		this.outDo = outDo;
	}

	/**
	 * Instantiates a new api handler msg.
	 * 
	 * @param listener
	 *            the listener
	 * @param response
	 *            the response
	 * @param reqContext
	 *            the req context
	 */
	public ApiHandlerMsg(ApiListener listener, ApiResponse response,
			Object reqContext) {
		// Used for error callbacks. event and outDo stay null.
		super();
		this.listener = listener;
		this.response = response;
		this.reqContext = reqContext;
	}

	/**
	 * Instantiates a new api handler msg.
	 * 
	 * @param listener
	 *            the listener
	 * @param event
	 *            the event
	 * @param reqContext
	 *            the req context
	 */
	public ApiHandlerMsg(ApiListener listener, ApiEvent event, Object reqContext) {
		// Used for header callbacks. response and outDo stay null, and the handler casts event to
		// ApiHeaderEvent for ON_HEADER.
		super();
		this.listener = listener;
		this.event = event;
		this.reqContext = reqContext;
	}

}
