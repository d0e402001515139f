/*
 * Maps a login event's code to a callback and passes the user only on success.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.Handle;

import ru.soltalix.entity.User;
import ru.soltalix.event.UserLoginEvent;

/**
 * Answers one login request, then unregisters.
 */
public abstract class UserLoginHandler extends TGHandler {

    @Handle
    private void onUserLogin(UserLoginEvent event) {
        // Leaves the handler list before any callback runs, so one register answers one login.
        unregister();
        switch (event.getCode()) {
        case UserLoginEvent.SUCCESS:
            onLoginSuccess(event.getData());
            break;
        case UserLoginEvent.CANCEL:
            onUserCancel();
            break;
        // FAILED and unknown codes both end here.
        default:
            onLoginFailed();
            break;
        }
    }

    protected abstract void onLoginSuccess(User user);

    protected abstract void onUserCancel();

    protected abstract void onLoginFailed();
}
