/*
 * Callbacks for an asynchronous request: either its response object or an error.
 */
package com.velvivio.moviereading;

interface IJsonResponseHandler {
    void onResponseReceived(Object data);
    void onError();
}
