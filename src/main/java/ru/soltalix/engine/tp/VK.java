/*
 * Connects the game to VK as a third-party platform for login, link sharing, friend invites and
 * group joining, and reports each outcome through EventManager events or the UserCenter. onLoad
 * reads the app id and default texts from the Parameter, initializes the VK SDK and the image
 * loader, and registers a handler that passes activity results to loginCallback. Share, invite and
 * follow first check for a stored token and user id. Without them, each records the pending action
 * in currentState, keeps the Parameter in parameterHolder and starts a VK login. loginCallback
 * stores the new token, then either replays the pending action with the saved Parameter or, when
 * nothing is pending, performs a server-side login with the token.
 */
package ru.soltalix.engine.tp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import kh.hyper.core.Module;
import kh.hyper.core.Parameter;
import kh.hyper.event.EventManager;
import kh.hyper.event.Handle;
import kh.hyper.network.HClient;
import kh.hyper.utils.HL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.soltalix.engine.controller.InternalUser;
import ru.soltalix.engine.controller.TGController;
import ru.soltalix.engine.controller.TGString;
import ru.soltalix.engine.controller.UIHelper;
import ru.soltalix.engine.controller.UserCenter;
import ru.soltalix.event.ActivityResultEvent;
import ru.soltalix.event.FollowEvent;
import ru.soltalix.event.InviteFriendEvent;
import ru.soltalix.event.ShareEvent;
import ru.soltalix.event.handler.TGHandler;
import ru.soltalix.internal.R;
import ru.soltalix.network.TGResultHandler;
import ru.soltalix.network.requestor.UserApi;
import ru.soltalix.ui.LoginActivity;
import ru.soltalix.utils.ActivityHolder;

public final class VK extends ThirdPlatform {

    private static final String TAG = VK.class.getSimpleName();

    /**
     * Scope list passed to every VKSdk.login call, from requestLogin and requestAuthorize alike,
     * so both login paths ask for the same permissions.
     */
    private static final String[] VK_SCOPE_ARR = {
            "email", "offline", "wall", "photos", "friends", "groups",
    };

    /**
     * Keys callers use in the Parameter passed to requestShare, requestInviteFriend and
     * requestFollow; empty TARGET_LINK, TARGET_LINK_TITLE, MESSAGE, TEXT and GROUP_ID values are
     * replaced with the defaults read in onLoad.
     */
    public static class Protocol {
        public static class InviteFriend {
            public static final String USER_ID = "USER_ID";

            public static final String TEXT = "TEXT";

            /**
             * When true, the invite is sent to USER_ID through the apps.sendRequest API; when
             * false or absent, a VKInviteDialog is shown instead.
             */
            public static final String CUSTOM = "CUSTOM";
        }

        public static class Follow {
            public static final String GROUP_ID = "GROUP_ID";
        }

        public static class Share {
            public static final String TARGET_LINK = "TARGET_LINK";
            public static final String TARGET_LINK_TITLE = "TARGET_LINK_TITLE";
            public static final String MESSAGE = "MESSAGE";
            public static final String IMAGE_BITMAP = "IMAGE_BITMAP";
        }
    }

    /**
     * Which action, if any, is waiting for a login to finish; it is set just before
     * requestAuthorize and reset to STATE_NORMAL by loginCallback before the action is replayed or
     * its failure event is sent.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_SHARING = 1;
    private static final int STATE_INVITING = 2;
    private static final int STATE_FOLLOWING = 3;

    /**
     * Parameter of the action waiting for login, saved by requestAuthorize and replayed by
     * loginCallback; only one pending action is kept, so a second one started before the login
     * returns replaces it.
     */
    private Parameter parameterHolder;

    private AtomicInteger currentState;
    /**
     * Read from fans_url in onLoad and returned by __getExtraConfig.
     */
    private String vkFansPage;

    /**
     * Receives the VK login outcome through the activity-result handler registered in onLoad.
     */
    private VKCallback<VKAccessToken> loginCallback = new VKCallback<VKAccessToken>() {
        @Override
        public void onResult(VKAccessToken res) {
            vkUserId = res.userId;
            vkToken = res.accessToken;

            // The state is reset before replaying, so the replay runs the action directly because
            // it now finds the token and user id set. The reset also keeps a later plain
            // requestLogin from being taken for a pending action.
            if (currentState.get() == STATE_SHARING) {
                currentState.set(STATE_NORMAL);
                requestShare(parameterHolder);
            } else if (currentState.get() == STATE_INVITING) {
                currentState.set(STATE_NORMAL);
                requestInviteFriend(parameterHolder);
            } else if (currentState.get() == STATE_FOLLOWING) {
                currentState.set(STATE_NORMAL);
                requestFollow(parameterHolder);
            } else {
                // No action was pending, so this login came from requestLogin: the VK token is
                // exchanged for a game account on the server, and the progress dialog opened by
                // requestLogin is closed on both outcomes.
                HClient.of(UserApi.class).tpLogin("vk", vkToken, null, new TGResultHandler() {
                    @Override
                    protected void onSuccess(JSONObject result) throws JSONException {
                        Module.of(UserCenter.class).notifyUserInfo(InternalUser.parseFromJSON(result));

                        // The login screen is finished only if it is the top activity, so a
                        // successful login started from another screen leaves that screen in
                        // place.
                        Activity topActivity = Module.of(ActivityHolder.class).getTopActivity();
                        if (topActivity instanceof LoginActivity) {
                            topActivity.finish();
                        }
                        Module.of(UIHelper.class).closeProgressDialog();
                    }

                    @Override
                    protected void onFailed(int resultCode, String message) {
                        Module.of(UIHelper.class).showToast("VK Login Failed.");
                        Module.of(UIHelper.class).closeProgressDialog();
                    }
                });
            }
        }

        @Override
        public void onError(VKError error) {
            // Cancellation and other errors send different result codes. Share and follow use 2
            // for cancel and 1 for other errors, while invite uses 1 for cancel and 2 for other
            // errors; the payload is null in every case here.
            if (error.errorCode == VKError.VK_CANCELED) {
                if (currentState.get() == STATE_SHARING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new ShareEvent(2, null));
                } else if (currentState.get() == STATE_INVITING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new InviteFriendEvent(1, null));
                } else if (currentState.get() == STATE_FOLLOWING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new FollowEvent(2, null));
                } else {
                    // A cancelled plain login only closes the dialog, without the failure toast
                    // shown for other errors.
                    Module.of(UIHelper.class).closeProgressDialog();
                }
            } else {
                if (currentState.get() == STATE_SHARING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new ShareEvent(1, null));
                } else if (currentState.get() == STATE_INVITING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new InviteFriendEvent(2, null));
                } else if (currentState.get() == STATE_FOLLOWING) {
                    currentState.set(STATE_NORMAL);
                    EventManager.instance.dispatch(new FollowEvent(1, null));
                } else {
                    Module.of(UIHelper.class).showToast("VK Login Failed.");
                    Module.of(UIHelper.class).closeProgressDialog();
                }
            }
        }
    };

    private String defaultGroupId;
    private String defaultShareLink;
    private String defaultShareLinkTitle;
    private String defaultShareMessage;
    private String defaultInviteMessage;

    /**
     * Set only by loginCallback; both values must be non-empty for share, invite and follow to
     * skip the login step.
     */
    private String vkUserId;
    private String vkToken;
    private String vkAppId;

    @Override
    public String getPlatformName() {
        return "VK";
    }

    /**
     * Returns the fans page URL whatever the key.
     */
    @Override
    public String __getExtraConfig(String key) {
        return vkFansPage;
    }

    @Override
    protected void onLoad(Parameter parameterHolder) {
        // Images are cached in memory, stretched exactly to their target size and faded in; init
        // acts on the library's singleton, which onRelease destroys.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new LRULimitedMemoryCache(20))
                .build();
        ImageLoader.getInstance().init(imageLoaderConfiguration);


        currentState = new AtomicInteger(STATE_NORMAL);

        // Forwards every activity result to the VK SDK along with loginCallback, which is how the
        // results of VKSdk.login from requestLogin and requestAuthorize reach this class; it must
        // be registered before any login starts.
        new TGHandler() {
            @Handle
            private void onActivityResult(ActivityResultEvent event) {
                VKSdk.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData(), loginCallback);
            }
        }.register();

        // app_id must parse as an int; otherwise Integer.parseInt throws NumberFormatException and
        // the defaults below are not read.
        vkAppId = parameterHolder.optString("app_id");
        VKSdk.customInitialize(getContext(), Integer.parseInt(vkAppId), "5.21");

        defaultGroupId = parameterHolder.optString("group_id");

        defaultShareLink = parameterHolder.optString("share_link");

        defaultShareLinkTitle = parameterHolder.optString("share_link_title");

        defaultShareMessage = parameterHolder.optString("share_message");

        defaultInviteMessage = parameterHolder.optString("invite_message");

        vkFansPage = parameterHolder.optString("fans_url");
    }

    @Override
    protected void onRelease() {
        try {
            // Errors from destroying the image loader are logged and swallowed so that release
            // does not fail on them.
            ImageLoader.getInstance().destroy();
        } catch (Exception e) {
            HL.w("release ImageLoader throws exception");
            HL.w(e);
        }
    }

    @Override
    public void requestLogin() {
        // The progress dialog shown here is closed by loginCallback on success, failure or cancel.
        VKSdk.login(Module.of(ActivityHolder.class).getTopActivity(), VK_SCOPE_ARR);
        Module.of(UIHelper.class).showProgressDialog(TGString.network_loading_login);
    }

    /**
     * Writes the bitmap as a PNG into the app cache directory under filename, replacing any
     * existing file. It returns a File for that path, or null when writing throws IOException. The
     * stream is closed by try-with-resources.
     */
    public File saveFile(Bitmap bm, String filename) {
        File f = new File(getContext().getCacheDir(), filename);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new File(getContext().getCacheDir(), filename);
    }

    @Override
    public void requestShare(final Parameter parameterHolder) {
        // Defaults are written into the caller's Parameter itself, so they are already present
        // when loginCallback replays the same object.
        if (TextUtils.isEmpty(parameterHolder.optString(Protocol.Share.TARGET_LINK))) {
            parameterHolder.put(Protocol.Share.TARGET_LINK, defaultShareLink);
        }
        if (TextUtils.isEmpty(parameterHolder.optString(Protocol.Share.TARGET_LINK_TITLE))) {
            parameterHolder.put(Protocol.Share.TARGET_LINK_TITLE, defaultShareLinkTitle);
        }
        if (TextUtils.isEmpty(parameterHolder.optString(Protocol.Share.MESSAGE))) {
            parameterHolder.put(Protocol.Share.MESSAGE, defaultShareMessage);
        }

        if (TextUtils.isEmpty(vkToken) || TextUtils.isEmpty(vkUserId)) {
            // not login yet;
            currentState.set(STATE_SHARING);
            requestAuthorize(parameterHolder);
            return;
        }

        // The parameters reach VKShareActivity through a static field, which must be set before
        // the activity starts; a second share started before then would overwrite it.
        VKShareActivity.parameterHolder = parameterHolder;
        Activity topActivity = Module.of(ActivityHolder.class).getTopActivity();
        topActivity.startActivity(new Intent(topActivity, VKShareActivity.class));
    }

    /**
     * Saves the parameters for loginCallback and opens VK login without the progress dialog that
     * requestLogin shows; callers set currentState first.
     */
    protected void requestAuthorize(Parameter parameterHolder) {
        this.parameterHolder = parameterHolder;
        VKSdk.login(Module.of(ActivityHolder.class).getTopActivity(), VK_SCOPE_ARR);
    }

    @Override
    public void requestPhotoShare(final Parameter parameterHolder) {
    }

    @Override
    public void requestLogout() {
        VKSdk.logout();
    }

    @Override
    public void requestInviteFriend(Parameter parameterHolder) {
        if (TextUtils.isEmpty(parameterHolder.optString(Protocol.InviteFriend.TEXT))) {
            parameterHolder.put(Protocol.InviteFriend.TEXT, defaultInviteMessage);
        }

        if (TextUtils.isEmpty(vkToken) || TextUtils.isEmpty(vkUserId)) {
            currentState.set(STATE_INVITING);
            requestAuthorize(parameterHolder);
            return;
        }

        // CUSTOM counts as false when absent.
        if (parameterHolder.opt(Protocol.InviteFriend.CUSTOM, Boolean.class, false)) {
            VKParameters vkParameters = new VKParameters();
            vkParameters.put("user_id", parameterHolder.optString(Protocol.InviteFriend.USER_ID));
            vkParameters.put("text", parameterHolder.optString(Protocol.InviteFriend.TEXT));
            // The request type follows the game's debug flag: "request" in debug, "invite"
            // otherwise.
            vkParameters.put("type", Module.of(TGController.class).gameDebug ? "request" : "invite");
            vkParameters.put("key", "defaultkey");
            vkParameters.put("name", "defaultname");
            Module.of(UIHelper.class).showProgressDialog(TGString.network_loading_loading);

            // On success the raw JSON response is sent with code 0. On error the SDK message is
            // used, falling back to the API error message, and sent with code 2.
            new VKRequest("apps.sendRequest", vkParameters, null)
                    .executeWithListener(new VKRequest.VKRequestListener() {
                        @Override
                        public void onComplete(VKResponse response) {
                            Module.of(UIHelper.class).closeProgressDialog();

                            EventManager.instance.dispatch(
                                    new InviteFriendEvent(0,
                                            response.json.toString()));
                        }

                        @Override
                        public void onError(VKError error) {
                            Module.of(UIHelper.class).closeProgressDialog();

                            String errorMessage = error.errorMessage;
                            if (errorMessage == null && error.apiError != null) {
                                errorMessage = error.apiError.errorMessage;
                            }
                            HL.i("VK invite error : {}", errorMessage);
                            EventManager.instance.dispatch(
                                    new InviteFriendEvent(2, errorMessage));
                        }
                    });
        } else {
            // The text is read here and captured by the Runnable, and the dialog is built on the
            // main thread via post2MainThread.
            final String text = parameterHolder.optString(Protocol.InviteFriend.TEXT);
            Module.of(UIHelper.class).post2MainThread(new Runnable() {
                @Override
                public void run() {
                    new VKInviteDialog(Module.of(ActivityHolder.class).getTopActivity()).setInviteText(text).show();
                }
            });
        }
    }

    @Override
    public void requestFollow(Parameter parameterHolder) {
        // Login is checked before the default group id is filled in; on the replay from
        // loginCallback the same Parameter comes back here, so the default is still applied.
        if (TextUtils.isEmpty(vkToken) || TextUtils.isEmpty(vkUserId)) {
            currentState.set(STATE_FOLLOWING);
            requestAuthorize(parameterHolder);
            return;
        }

        if (TextUtils.isEmpty(parameterHolder.optString(Protocol.Follow.GROUP_ID))) {
            parameterHolder.put(Protocol.Follow.GROUP_ID, defaultGroupId);
        }

        VKParameters vkParameters = new VKParameters();
        vkParameters.put("group_id", parameterHolder.optString(Protocol.Follow.GROUP_ID));
        // Joining reports FollowEvent code 0 on success and code 1 with the SDK error message on
        // failure.
        VKApi.groups().join(vkParameters).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                EventManager.instance.dispatch(new FollowEvent(0, null));
            }

            @Override
            public void onError(VKError error) {
                EventManager.instance.dispatch(new FollowEvent(1, error.errorMessage));
            }
        });
    }

    @Override
    public int getIconResource() {
        return R.drawable.tg_vk_icon;
    }


}
