/*
 * Subclasses supply onSuccess and onFailed. Because onSuccess runs inside the try, a JSONException
 * it throws, such as one for a missing field, also ends in onFailed with code -1 and the parser's
 * message.
 */
package ru.soltalix.network;

import kh.hyper.network.HClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the platform server's answer {"code":0,"msg":"...","data":{...}}: code 0 goes to onSuccess
 * with data; another code, an unreadable answer or a network error to onFailed.
 */
public abstract class TGResultHandler implements HClient.Callback {

    @Override
    public void onResponse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A body without an integer code throws here and takes the -1 path below.
            int code = json.getInt("code");
            if (code != 0) {
                onFailed(code, json.optString("msg"));
                return;
            }
            onSuccess(json.getJSONObject("data"));
        } catch (JSONException e) {
            onFailed(-1, e.getMessage());
        }
    }

    @Override
    public void onError(Exception e) {
        onFailed(-1, e.getMessage());
    }

    protected abstract void onSuccess(JSONObject result) throws JSONException;

    protected abstract void onFailed(int resultCode, String message);
}
