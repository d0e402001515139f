/*
 * A payment outcome whose data is also the order id; PaymentHandler sends FAILED and any code not
 * listed here to its failure method.
 */
package ru.soltalix.event;

/**
 * Codes: 0 paid, 1 canceled, 2 failed, 3 in process; the data is the order id.
 */
public class PaymentEvent extends ResultEvent<String> {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;
    public static final int IN_PROCESS = 3;

    public PaymentEvent(int code, String orderId) {
        super(code, orderId);
    }

    public String getOrderId() {
        return getData();
    }
}
