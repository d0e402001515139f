/*
 * Posts platform, token and extra as form fields to user/tpLogin on the configured server, with
 * the reply parsed by the caller's TGResultHandler.
 */
package ru.soltalix.network.requestor;

import java.util.HashMap;
import java.util.Map;

import kh.hyper.core.Module;
import kh.hyper.network.HClient;

import ru.soltalix.engine.controller.TGController;
import ru.soltalix.network.TGResultHandler;

public class UserApi {

    /**
     * Exchanges a third platform's token for the platform account; data holds user_id, nickname and token.
     */
    public void tpLogin(String platform, String token, String extra, TGResultHandler handler) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("platform", platform);
        fields.put("token", token);
        fields.put("extra", extra);
        // As in PayApi, serverUrl needs a trailing slash for this path to join correctly.
        HClient.post(Module.of(TGController.class).serverUrl + "user/tpLogin", fields, handler);
    }
}
