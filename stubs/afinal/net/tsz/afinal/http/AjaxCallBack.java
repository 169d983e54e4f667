// Replacement for afinal's AjaxCallBack (net.tsz.afinal.http, afinal 0.5 API), written for this project: the callback of FinalHttp, called on the main thread.
package net.tsz.afinal.http;

/**
 * Receives the outcome of a {@link net.tsz.afinal.FinalHttp} request on the main thread. The
 * result handed to {@link #onSuccess} is the response body as a String (callbacks are typed
 * {@code AjaxCallBack<String>} or {@code AjaxCallBack<Object>}).
 */
public abstract class AjaxCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** The body of a reply with a 2xx status. */
    public void onSuccess(T t) {
    }

    /**
     * The request failed: errorNo is the HTTP status of a reply outside 2xx (strMsg its body), or 0
     * when no reply came (strMsg the error's message).
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
