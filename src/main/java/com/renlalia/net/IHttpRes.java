/*
 * Callbacks through which Req reports each request's success or failure and then its end.
 */
package com.renlalia.net;

public interface IHttpRes {
    void onStart();

    void onSuccess(int statusCode, String action, Result result);

    void onFailure(int stateCode, String action);

    void onFinish();
}
