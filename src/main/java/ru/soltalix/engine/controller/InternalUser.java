/*
 * Builds a user from the server's JSON; user_id, nickname and token must all be present, or
 * getString throws JSONException and no user is returned.
 */
package ru.soltalix.engine.controller;

import org.json.JSONException;
import org.json.JSONObject;

import ru.soltalix.entity.User;

/**
 * The user as the platform server describes it.
 */
public class InternalUser extends User {

    public static InternalUser parseFromJSON(JSONObject json) throws JSONException {
        InternalUser user = new InternalUser();
        user.userId = json.getString("user_id");
        user.nickname = json.getString("nickname");
        user.token = json.getString("token");
        return user;
    }
}
