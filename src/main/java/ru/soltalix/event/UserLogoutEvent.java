/*
 * A logout outcome carrying the user; any code but SUCCESS goes to onUserNotLogin.
 */
package ru.soltalix.event;

import ru.soltalix.entity.User;

public class UserLogoutEvent extends ResultEvent<User> {

    public static final int SUCCESS = 0;
    public static final int NOT_LOGIN = 1;

    public UserLogoutEvent(int code, User user) {
        super(code, user);
    }
}
