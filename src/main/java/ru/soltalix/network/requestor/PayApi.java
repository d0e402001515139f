/*
 * Builds the order form from the four strings and posts it with HClient to the pay/order path of
 * the configured server URL, leaving the reply to the given TGResultHandler.
 */
package ru.soltalix.network.requestor;

import java.util.HashMap;
import java.util.Map;

import kh.hyper.core.Module;
import kh.hyper.network.HClient;

import ru.soltalix.engine.controller.TGController;
import ru.soltalix.network.TGResultHandler;

public class PayApi {

    /**
     * Places an order; data holds order_id and status ("paid" or "unpaid").
     */
    public void order(String productId, String amount, String serverId, String gameExtra, TGResultHandler handler) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("product_id", productId);
        fields.put("amount", amount);
        fields.put("server_id", serverId);
        fields.put("game_extra", gameExtra);
        // The path is appended directly, so serverUrl must end with a slash.
        HClient.post(Module.of(TGController.class).serverUrl + "pay/order", fields, handler);
    }
}
