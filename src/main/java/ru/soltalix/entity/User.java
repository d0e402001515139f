/*
 * A user's id, nickname and token, set by InternalUser and read only through the getters outside
 * the package and its subclasses.
 */
package ru.soltalix.entity;

/**
 * A signed-in platform user.
 */
public class User {

    protected String userId;
    protected String nickname;
    protected String token;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }
}
