/*
 * Sends an in-game purchase to the platform server and turns the answer into one PaymentEvent on
 * the shared EventManager. requestPay registers the caller's handler, then PayApi posts the order,
 * and an anonymous TGResultHandler maps the reply: a paid status gives SUCCESS with the order id,
 * any other status gives FAILED with the id, and a server or network failure gives FAILED with no
 * id.
 */
package ru.soltalix.manager;

import android.app.Activity;

import kh.hyper.core.Module;
import kh.hyper.event.EventManager;
import kh.hyper.network.HClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.soltalix.event.PaymentEvent;
import ru.soltalix.event.handler.PaymentHandler;
import ru.soltalix.network.TGResultHandler;
import ru.soltalix.network.requestor.PayApi;

public class PaymentManager extends Module {

    /**
     * Plain holder filled through its setters and read field by field in requestPay; an unset
     * string stays null and an unset amount stays 0.
     */
    public static class PaymentRequest {
        private String productId;
        private float amount;
        private String serverId;
        private String gameExtra;

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public void setGameExtra(String gameExtra) {
            this.gameExtra = gameExtra;
        }
    }

    /**
     * Orders on the platform server; a paid order answers success with its id, anything else failure.
     */
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        // Registering before the request means the handler is already listening when the callback
        // dispatches.
        handler.register();
        // The float amount goes out as text through String.valueOf, so 229f is sent as "229.0".
        HClient.of(PayApi.class).order(request.productId, String.valueOf(request.amount), request.serverId,
                request.gameExtra, new TGResultHandler() {
                    @Override
                    protected void onSuccess(JSONObject result) throws JSONException {
                        // A reply missing status or order_id throws here, and TGResultHandler
                        // turns that into onFailed, so the result is still FAILED.
                        int code = "paid".equals(result.getString("status")) ? PaymentEvent.SUCCESS : PaymentEvent.FAILED;
                        EventManager.instance.dispatch(new PaymentEvent(code, result.getString("order_id")));
                    }

                    @Override
                    protected void onFailed(int resultCode, String message) {
                        EventManager.instance.dispatch(new PaymentEvent(PaymentEvent.FAILED, null));
                    }
                });
    }
}
