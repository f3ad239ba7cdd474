package com.valvalio.zt4android.webservice;

import org.json.JSONObject;

/**
 * Callbacks for one web-service request: start, JSON or text success, failure, finish.
 */
public interface IWSResponseHandler {

	public void onSuccess(int statusCode, JSONObject content);

	public void onSuccess(int statusCode, String content);

	public void onFailure(Throwable error, String content);

	public void onFinish();

	public void onStart();

}
