/*
 * Called on the request loader's thread for each request it dequeues.
 */
package com.ixbemex.bee2bee;

public interface BBRequestLoaderExecuteListener {

	void executeRequest(BBRequest request);
}
