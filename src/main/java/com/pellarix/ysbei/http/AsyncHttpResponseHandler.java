package com.pellarix.ysbei.http;

/**
 * The answer handler of every post: loopj's handler under the name the screens import. loopj calls
 * onStart, then onSuccess or onFailure, then onFinish on the thread that created the handler.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
