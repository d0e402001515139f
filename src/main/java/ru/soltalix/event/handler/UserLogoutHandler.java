/*
 * Splits a logout event into success with the user or the not-signed-in callback, then stops
 * listening.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.Handle;

import ru.soltalix.entity.User;
import ru.soltalix.event.UserLogoutEvent;

/**
 * Answers one logout request, then unregisters.
 */
public abstract class UserLogoutHandler extends TGHandler {

    @Handle
    private void onUserLogout(UserLogoutEvent event) {
        unregister();
        if (event.getCode() == UserLogoutEvent.SUCCESS) {
            onLogoutSuccess(event.getData());
        } else {
            // Every code but SUCCESS lands here, NOT_LOGIN and unknown codes alike.
            onUserNotLogin();
        }
    }

    protected abstract void onLogoutSuccess(User user);

    protected abstract void onUserNotLogin();
}
