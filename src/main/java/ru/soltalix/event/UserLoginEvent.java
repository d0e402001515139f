/*
 * A login outcome carrying the user; UserCenter sends SUCCESS with the signed-in user.
 */
package ru.soltalix.event;

import ru.soltalix.entity.User;

public class UserLoginEvent extends ResultEvent<User> {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    public UserLoginEvent(int code, User user) {
        super(code, user);
    }
}
