/*
 * Tests the VK-specific SDK calls against VkApiServer and PlatformServer. Most tests log in as a
 * VK user first. Others start with no VK token to check that a request waits for VK sign-in and
 * then resumes or is cancelled. Share goes through VKShareActivity and its dialog fragment, invite
 * through the friend dialog, and follow through a TGHandler catching FollowEvent. Results are read
 * from Unity messages, log lines and the servers' recorded posts, requests and group members.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kh.hyper.core.Module;
import kh.hyper.core.Parameter;
import kh.hyper.event.Handle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.soltalix.engine.tp.VK;
import ru.soltalix.engine.tp.VKExtra;
import ru.soltalix.engine.tp.VKShareActivity;
import ru.soltalix.event.FollowEvent;
import ru.soltalix.event.handler.TGHandler;
import ru.soltalix.internal.R;
import stubs.VkApiServer;
import stubs.VkSignIn;

/**
 * The follow check of enter game, share, invite, community page, follow, the extras and
 * the parked-request rule.
 */
public class VkFeaturesTest extends GameTestBase {

    @Test
    public void enterGameTellsTheGameAboutAFollower() {
        login(1001);
        SDKManager.paymentString = "a_7_c";
        sdk.enterGame();
        // User 1001 follows the group on VkApiServer, so enterGame sends the game this message;
        // the server id comes from the payment string.
        waitForMessage("UI_World OnMessageVKAttention ");
        assertEquals("7", SDKInterfaceImpl.serverID);
    }

    @Test
    public void enterGameWithoutFollowOrVkToken() {
        SDKManager.paymentString = "a_7_c";
        login(1002);
        sdk.enterGame();
        // User 1002 does not follow, which is only logged; after the VK logout drops the token,
        // the check fails instead, and neither case sends the game a message.
        waitForLog("======vk isFollowed onShareSuccess do not followed");
        Module.of(VK.class).requestLogout();
        sdk.enterGame();
        assertTrue(logged("======vk isFollowed onFailed"));
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void sharePostsOnVkOrIsCanceled() throws Exception {
        login(1001);
        sdk.vkShare(shareBundle(true));
        ActivityController<VKShareActivity> screen = open(VKShareActivity.class);
        Dialog dialog = shareDialog(screen).getDialog();
        assertEquals("my text", ((TextView) dialog.findViewById(com.vk.sdk.R.id.shareText)).getText().toString());
        dialog.findViewById(com.vk.sdk.R.id.sendButton).performClick();
        // The success message carries the DDL_CHANGJING value from the bundle, here s1.
        waitForMessage("MainLogic OnShareSuc s1");
        JSONObject post = vk.posts.get(vk.posts.size() - 1);
        assertEquals(1001, post.getLong("from_id"));
        assertEquals("my text", post.getString("message"));
        // The attachments are the photo uploaded for user 1001 and the fans_url link.
        assertTrue(post.getString("attachments"), post.getString("attachments")
                .matches("photo1001_\\d+,https://community.example/group"));
        backToGame(screen);

        sdk.vkShare(shareBundle(false));
        screen = open(VKShareActivity.class);
        // Recreated before cancelling, to check that the dialog fragment survives the activity
        // being rebuilt.
        screen.recreate();
        shareDialog(screen).getDialog().cancel();
        shadowOfMainLooperIdle();
        assertTrue(logged("======vkShare onUserCancel"));
        // Only the login and one share success reached the game; the cancel is only logged.
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void inviteSendsRequestsToFriendsWithoutTheGame() throws Exception {
        login(1001);
        sdk.vkInviteFriends("come");
        shadowOfMainLooperIdle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.tg_listview);
        // The list loads in the background and then shows two friends; the installed tab shows
        // three, with no invite button on installed friends.
        waitFor("the friend list", () -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        dialog.findViewById(R.id.tg_installed_friends_btn).performClick();
        shadowOfMainLooperIdle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tg_invite_btn).getVisibility());
        dialog.findViewById(R.id.tg_notinstall_friends_btn).performClick();
        shadowOfMainLooperIdle();
        // Invites the first two rows of the not-installed tab, one request each; each answer shows
        // a toast.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.tg_invite_btn).performClick();
        }
        waitFor("two requests", () -> vk.requests.size() == 2);
        waitFor("their answers", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("come", vk.requests.get(1).getString("text"));
        dialog.findViewById(R.id.tg_exit_btn).performClick();
        // Exit reports success with the ids of the friends invited in this dialog.
        assertTrue(logged("======vkInviteFriends onInviteSuccess: [1005,1006]"));

        sdk.vkInviteFriends("again");
        shadowOfMainLooperIdle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tg_exit_btn).performClick();
        assertTrue(logged("======vkInviteFriends onUserCancel"));

        // Cleared so that the cancel logged just above cannot satisfy the back-press check.
        ShadowLog.clear();
        sdk.vkInviteFriends("back");
        shadowOfMainLooperIdle();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOfMainLooperIdle();
        assertTrue(logged("======vkInviteFriends onUserCancel"));
    }

    @Test
    public void requestsWithoutVkTokenSignInFirstAndResume() throws Exception {
        // No login here, so there is no VK token, and each call first starts VK sign-in from the
        // game's activity.
        sdk.vkShare(shareBundle(false));
        VkSignIn.cancel(game);
        assertTrue(logged("======vkShare onUserCancel"));
        sdk.vkInviteFriends("come");
        VkSignIn.cancel(game);
        assertTrue(logged("======vkInviteFriends onUserCancel"));

        // Once sign-in succeeds, the waiting share continues by starting VKShareActivity with the
        // bundle's text in its static parameter holder.
        sdk.vkShare(shareBundle(false));
        VkSignIn.signIn(game, vk, 1001);
        assertEquals(VKShareActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("my text", VKShareActivity.parameterHolder.optString(VK.Protocol.Share.MESSAGE));
    }

    @Test
    public void vkAttentionOpensTheCommunityPage() {
        sdk.vkAttention("x");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://community.example/group", page.getDataString());
    }

    @Test
    public void followJoinsTheSettingsGroupAfterSigningIn() {
        final List<FollowEvent> events = new ArrayList<FollowEvent>();
        // Registered before requestFollow, so the event sent after the VK sign-in is caught.
        new TGHandler() {
            @Handle
            void onFollow(FollowEvent event) {
                events.add(event);
            }
        }.register();
        Module.of(VK.class).requestFollow(new Parameter());
        VkSignIn.signIn(game, vk, 1002);
        waitFor("the follow event", () -> !events.isEmpty());
        // Code 0 and the server's membership record together show that user 1002 joined the group.
        assertEquals(0, events.get(0).getCode());
        assertTrue(vk.isMember(VkApiServer.GROUP_ID, 1002));
    }

    @Test
    public void vkExtras() throws Exception {
        assertEquals("https://community.example/group", Module.of(VK.class).__getExtraConfig("fans_url"));
        // saveFile writes the bitmap under the given name in the cache directory and returns that
        // file.
        File saved = Module.of(VK.class).saveFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "shot.png");
        assertEquals(new File(game.getCacheDir(), "shot.png"), saved);
        assertTrue(saved.length() > 0);

        login(1001);
        final JSONObject[] answer = new JSONObject[1];
        // Called only after login, since it uses the VK token; VkApiServer returns three app
        // friends.
        VKExtra.getAppFriends(new VKExtra.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor("the app friends", () -> answer[0] != null);
        assertEquals(3, answer[0].getJSONArray("response").length());
        assertNotNull(VKAccessToken.currentToken());
    }

    /**
     * DDL_CHANGJING is echoed back in the success message, DDL_NEIRONG is the text and DDL_URLPATH
     * the image path; without an image, the path is still set but this call writes no file there.
     */
    private Bundle shareBundle(boolean withImage) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("DDL_CHANGJING", "s1");
        bundle.putString("DDL_NEIRONG", "my text");
        File image = new File(game.getCacheDir(), "share.png");
        if (withImage) {
            FileOutputStream out = new FileOutputStream(image);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        bundle.putString("DDL_URLPATH", image.getPath());
        return bundle;
    }

    private static DialogFragment shareDialog(ActivityController<VKShareActivity> screen) {
        // Runs the main looper first, so the dialog fragment has been added before the lookup by
        // tag.
        shadowOfMainLooperIdle();
        return (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
    }

    private static void shadowOfMainLooperIdle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
