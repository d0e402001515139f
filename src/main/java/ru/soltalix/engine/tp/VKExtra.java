/*
 * Offers two VK queries outside ThirdPlatform: whether the current user belongs to a group, and
 * which friends use the app. Each one parses the raw response string into a JSONObject and reports
 * through Callback. On failure it passes the API error message when there is one.
 */
package ru.soltalix.engine.tp;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the VKExtra functions are extra functions not integrated in ThirdPlatform.
 */
public class VKExtra {

    /**
     * Fails at once with "No Auth", without sending any request, when there is no current token or
     * reading it throws; otherwise it asks groups.isMember about the token's user id.
     */
    public static void isFollowed(String groupId, final Callback callback) {
        VKAccessToken tk = null;
        try {
            tk = VKAccessToken.currentToken();
        } catch (Exception e) {
        }
        if (tk == null) {
            callback.onFailed("No Auth");
            return;
        }

        VKRequest r = VKApi.groups().isMember(VKParameters.from("group_id", groupId, "user_id", tk
                .userId));
        r.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    // The full raw response string is parsed; a parse error becomes onFailed
                    // rather than an exception.
                    JSONObject json = new JSONObject(response.responseString);
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed("Parse json failed.");
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                // The API error message is preferred when the SDK provides one; otherwise the
                // generic error message is used, which may be null.
                final String errorMessage = error.apiError == null ? error.errorMessage :
                    error.apiError.errorMessage;
                callback.onFailed(errorMessage);
            }
        });
    }

    /**
     * Sends the request without checking for a token first, unlike isFollowed; failures arrive
     * through onError.
     */
    public static void getAppFriends(final Callback callback) {
        VKRequest r = VKApi.friends().getAppUsers(new VKParameters());
        r.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                try {
                    JSONObject json = new JSONObject(response.responseString);
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed("Parse vk friends failed.");
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                final String errorMessage = error.apiError == null ? error.errorMessage : error.apiError.errorMessage;
                callback.onFailed(errorMessage);
            }
        });
    }

    /**
     * Each listener path in this class calls exactly one of these methods per request.
     */
    public interface Callback {
        void onSuccess(JSONObject result);

        void onFailed(String msg);
    }
}
