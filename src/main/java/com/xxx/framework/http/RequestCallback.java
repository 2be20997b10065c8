/*
 * Receives one outcome of a request: the response text or a failure reason.
 */
package com.xxx.framework.http;

/** The answer of a request, on the main thread. */
public interface RequestCallback {
    /** response: the answer's data as JSON text. */
    void onSuccess(String response);

    void onFailure(String reason);
}
