/*
 * Base for the Robolectric tests of the game SDK. Before each test it starts the two test servers
 * if needed, clears static state left by the previous test, builds MainActivity through a full
 * setup and inits a fresh SDKInterfaceImpl. The helpers drive the rest: open and backToGame move
 * between the game and a screen it started, login chains them with VkSignIn, and waitFor polls
 * while running the main looper.
 */
package com.alterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ru.soltalix.ui.LoginActivity;
import stubs.PlatformServer;
import stubs.VkApiServer;
import stubs.VkSignIn;

/**
 * Starts the game as Unity does (its activity, SDKInterfaceImpl, init) beside the server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Shared by all tests of a class; a null vk marks the servers as not started yet.
     */
    protected static VkApiServer vk;
    protected static PlatformServer platform;
    protected ActivityController<MainActivity> gameController;
    protected MainActivity game;
    protected SDKInterfaceImpl sdk;

    /**
     * The servers start inside the first test, once Robolectric has put its TLS provider in place.
     */
    @AfterClass
    public static void stopServers() {
        vk.stop();
        platform.stop();
        // Only vk is reset because startGame checks vk alone before starting both servers again.
        vk = null;
    }

    @Before
    public void startGame() throws Exception {
        if (vk == null) {
            vk = VkApiServer.start();
            platform = PlatformServer.start();
        }
        // Both are static and would otherwise carry messages and a server id over from the
        // previous test.
        UnityPlayer.messages.clear();
        SDKInterfaceImpl.serverID = null;
        gameController = Robolectric.buildActivity(MainActivity.class).setup();
        game = gameController.get();
        // Gives the game package one fixed signature, so code that reads the app's signatures
        // finds one.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // Created after setup, so the game's activity already exists when init runs.
        sdk = new SDKInterfaceImpl();
        sdk.init();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Ten-second deadline; the condition is tested before any sleep, so a condition that is
        // already true returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the tasks posted to the main thread, then sleeps briefly so background threads
            // can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKInterfaceImpl.TAG)) {
            // Matches exactly against every entry logged under SDKInterfaceImpl.TAG since the log
            // was last cleared.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    protected static void waitForLog(String message) {
        waitFor(message, () -> logged(message));
    }

    protected static void waitForMessage(String message) {
        waitFor(message, () -> UnityPlayer.messages.contains(message));
    }

    /**
     * login() as the game calls it, up to the login screen.
     */
    protected ActivityController<LoginActivity> openLoginScreen() {
        sdk.login();
        return open(LoginActivity.class);
    }

    /**
     * Starts the screen the game's activity asked for, over the game.
     */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The game is paused as Android would pause it when another activity covers it, then the
        // screen runs its own create, start and resume with the started intent.
        gameController.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Ends a screen that has finished and resumes the game under it.
     */
    protected void backToGame(ActivityController<?> screen) {
        // The screen must have finished by itself; this only drives the lifecycle down and brings
        // the game back.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        gameController.resume();
    }

    /**
     * Taps the login screen's VK button: VK's sign-in starts from that screen.
     */
    protected void tapVk(LoginActivity screen) {
        // The content view's first child is LoginActivity's button row, and its first button is
        // taken to be VK, so VK must be the first loaded platform.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(buttons.getChildAt(0).performClick());
    }

    /**
     * The whole login through VK as VK user vkUserId; returns the message the game got.
     */
    protected String login(long vkUserId) {
        ActivityController<LoginActivity> screen = openLoginScreen();
        tapVk(screen.get());
        VkSignIn.signIn(screen.get(), vk, vkUserId);
        waitFor("the login screen to close", screen.get()::isFinishing);
        backToGame(screen);
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
