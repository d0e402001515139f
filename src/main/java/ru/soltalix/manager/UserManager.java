/*
 * Drives sign-in, sign-out, the user-centre dialog and the support page. Login opens
 * LoginActivity, and both logout paths go through signOut, which clears the UserCenter user and,
 * only if there was one, logs out every third platform. requestLogout answers through a
 * UserLogoutEvent, while a logout tapped in the user-centre dialog is reported to the single
 * OnUserLogoutListener instead. Dialogs and pages open on ActivityHolder's top activity.
 */
package ru.soltalix.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kh.hyper.core.Module;
import kh.hyper.event.EventManager;

import ru.soltalix.engine.TGPlatform;
import ru.soltalix.engine.controller.TGController;
import ru.soltalix.engine.controller.TGString;
import ru.soltalix.engine.controller.UIHelper;
import ru.soltalix.engine.controller.UserCenter;
import ru.soltalix.engine.tp.ThirdPlatform;
import ru.soltalix.entity.User;
import ru.soltalix.event.UserLogoutEvent;
import ru.soltalix.event.handler.UserLoginHandler;
import ru.soltalix.event.handler.UserLogoutHandler;
import ru.soltalix.ui.LoginActivity;
import ru.soltalix.utils.ActivityHolder;

public class UserManager extends Module {

    /**
     * Told of a logout started inside the platform (the user centre).
     */
    public interface OnUserLogoutListener {
        void onUserLogoutInternel(User user);
    }

    /**
     * At most one listener; each set replaces the last, and null turns the internal-logout report
     * off.
     */
    private OnUserLogoutListener onUserLogoutListener;

    public void setOnUserLogoutListener(OnUserLogoutListener listener) {
        onUserLogoutListener = listener;
    }

    /**
     * Opens the login screen; the handler is answered when a login ends or the screen is left.
     */
    public void requestLogin(Activity activity, UserLoginHandler handler) {
        // Registered before the screen starts, so the cancel event dispatched by LoginActivity's
        // back handling reaches it.
        handler.register();
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public void requestLogout(UserLogoutHandler handler) {
        handler.register();
        User user = signOut();
        // With no user signed in, the event is NOT_LOGIN with a null user; otherwise it is SUCCESS
        // with the user just cleared.
        EventManager.instance.dispatch(
                new UserLogoutEvent(user == null ? UserLogoutEvent.NOT_LOGIN : UserLogoutEvent.SUCCESS, user));
    }

    /**
     * Forgets the signed-in user and ends the third platforms' sessions; returns that user or null.
     */
    private User signOut() {
        User user = Module.of(UserCenter.class).clearUser();
        // Third platforms are told to log out only when a user was actually cleared, so a second
        // logout in a row touches none of them.
        if (user != null) {
            for (ThirdPlatform platform : TGPlatform.getInstance().getThirdPlatforms()) {
                platform.requestLogout();
            }
        }
        return user;
    }

    /**
     * Shows the signed-in user with a logout button.
     */
    public void requestUserCenter() {
        User user = Module.of(UserCenter.class).getCurrentUser();
        if (user == null) {
            Module.of(UIHelper.class).showToast(TGString.not_logged_in);
            return;
        }
        new AlertDialog.Builder(Module.of(ActivityHolder.class).getTopActivity())
                .setTitle(TGString.user_center)
                .setMessage(user.getNickname() + " (" + user.getUserId() + ")")
                .setPositiveButton(TGString.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signs out again at tap time rather than reusing the user shown, so if a
                        // logout happened while the dialog was open, the listener is not called.
                        User user = signOut();
                        if (user != null && onUserLogoutListener != null) {
                            onUserLogoutListener.onUserLogoutInternel(user);
                        }
                    }
                })
                .show();
    }

    /**
     * Opens the support page named in the settings.
     */
    public void requestFeedback() {
        Uri page = Uri.parse(Module.of(TGController.class).serviceUrl);
        Module.of(ActivityHolder.class).getTopActivity().startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
