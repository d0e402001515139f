/*
 * Runs the user-facing SDK calls end to end against the test servers. Login goes through the real
 * login screen and VkSignIn. The other tests check the Unity messages, log lines, toasts and
 * dialogs that follow. expandMessage codes 8, 3 and 10 open the toolbar, the user centre and the
 * support page.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.soltalix.engine.controller.TGString;
import ru.soltalix.ui.LoginActivity;
import stubs.VkSignIn;

/**
 * Login, account change, platform logout, floating toolbar, user centre, customer service.
 */
public class UserFeaturesTest extends GameTestBase {

    @Test
    public void loginThroughVkSendsTheAccountToTheGame() {
        String message = login(1001);
        // Fields are joined by &@&: a 36-character id, a numeric user id, vk_ followed by that
        // same number (the \1 back-reference), and a fixed trailing value.
        assertTrue(message, message.matches("UI_ThirdLogin OnMessageRUSSIA [-0-9a-f]{36}&@&(\\d+)&@&vk_\\1"
                + "&@&52_89_DF_73_7D_F5_73_26_FC_DD_22_59_7A_FB_1F_AC"));
        // Exactly one message, so the login reaches the game once.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void canceledVkSignInKeepsTheLoginScreenAndBackCancelsTheLogin() {
        ActivityController<LoginActivity> screen = openLoginScreen();
        tapVk(screen.get());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A cancelled VK sign-in closes the progress dialog but leaves the login screen open for
        // another choice.
        VkSignIn.cancel(screen.get());
        assertFalse(progress.isShowing());
        assertFalse(screen.get().isFinishing());

        screen.get().onBackPressed();
        assertTrue(logged("======onUserCancel"));
        // Back cancels with a log line only; the game gets no message.
        assertTrue(UnityPlayer.messages.isEmpty());
        backToGame(screen);
    }

    @Test
    public void changeAccountLogsOutOnceSignedIn() {
        login(1001);
        sdk.changeAccount();
        // Message 0 is the login, and a logout while signed in adds message 1; the second
        // changeAccount finds no user and adds nothing.
        assertEquals("MainLogic OnMessageLogout ", UnityPlayer.messages.get(1));
        sdk.changeAccount();
        assertTrue(logged("======switchAccount onUserNotLogin"));
        assertEquals(2, UnityPlayer.messages.size());
    }

    @Test
    public void toolbarIsMadeOnceAndOpensTheUserCentre() {
        sdk.expandMessage(8);
        // Asked for twice, yet only one toolbar must exist; tapping it before login leads to the
        // not-logged-in toast.
        sdk.expandMessage(8);
        List<View> toolbars = toolbars(game.findViewById(android.R.id.content));
        assertEquals(1, toolbars.size());
        toolbars.get(0).performClick();
        assertEquals(TGString.not_logged_in, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentreShowsTheUserAndItsLogoutReachesTheGame() {
        login(1002);
        sdk.expandMessage(3);
        AlertDialog userCentre = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the nickname, which for a VK login starts with vk_.
        assertTrue(shadowOf(userCentre).getMessage().toString().startsWith("vk_"));
        // A logout from the dialog reaches the game only through the internal-logout listener, so
        // the game message is awaited.
        userCentre.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("MainLogic OnMessageLogout ");
        assertTrue(logged("======onUserLogoutInternel"));
        sdk.changeAccount();
        assertTrue(logged("======switchAccount onUserNotLogin"));
    }

    @Test
    public void customerServiceOpensTheSupportPage() {
        sdk.expandMessage(10);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://127.0.0.1:18731/support", page.getDataString());
    }

    /**
     * Walks the view tree depth first and collects every Button whose text is the toolbar label.
     */
    private static List<View> toolbars(View view) {
        List<View> found = new ArrayList<View>();
        if (view instanceof Button && TGString.toolbar.equals(((Button) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(toolbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
