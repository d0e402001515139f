/*
 * The VK app returns the token in its result for the SDK to store. Here the token is saved
 * directly, with expires_in 0 meaning no expiry, and the result carries nothing.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for VK's sign-in (the VK app or its login page), for tests: answers the sign-in that
 * VKSdk.login started from an activity, as that app would: signIn stores the token of a user of the
 * VK API stand-in in place of the SDK's current one and delivers RESULT_OK; cancel delivers VK's canceled answer.
 */
public final class VkSignIn {

    private static final int VK_SIGN_IN_REQUEST = 10485;

    public static void signIn(Activity activity, VkApiServer vk, long userId) {
        Map<String, String> token = new HashMap<String, String>();
        token.put(VKAccessToken.ACCESS_TOKEN, vk.tokenOf(userId));
        token.put(VKAccessToken.USER_ID, String.valueOf(userId));
        token.put(VKAccessToken.EXPIRES_IN, "0");
        VKSdk.logout();
        VKAccessToken.tokenFromParameters(token).save();
        answer(activity, Activity.RESULT_OK, new Intent());
    }

    public static void cancel(Activity activity) {
        answer(activity, Activity.RESULT_CANCELED,
                new Intent().putExtra("vk_extra_error_id", new VKError(VKError.VK_CANCELED).registerObject()));
    }

    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null || started.requestCode != VK_SIGN_IN_REQUEST) {
            throw new IllegalStateException("no VK sign-in was started from " + activity);
        }
        shadow.receiveResult(started.intent, resultCode, data);
    }
}
