/*
 * Keeps the signed-in user for the running app and announces each login to the registered
 * handlers.
 */
package ru.soltalix.engine.controller;

import kh.hyper.core.Module;
import kh.hyper.event.EventManager;

import ru.soltalix.entity.User;
import ru.soltalix.event.UserLoginEvent;

/**
 * Holds the signed-in user.
 */
public class UserCenter extends Module {

    private User currentUser;

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Keeps the user and reports the login.
     */
    public void notifyUserInfo(InternalUser user) {
        // Stored before the dispatch, so login handlers already see this user as current.
        currentUser = user;
        EventManager.instance.dispatch(new UserLoginEvent(UserLoginEvent.SUCCESS, user));
    }

    /**
     * Forgets the signed-in user and returns it, or null when nobody was signed in.
     */
    public User clearUser() {
        // A second call in a row gives null.
        User user = currentUser;
        currentUser = null;
        return user;
    }
}
