/*
 * Maps a payment event's code to one of four callbacks for a single request.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.Handle;

import ru.soltalix.event.PaymentEvent;

/**
 * Answers one payment request, then unregisters.
 */
public abstract class PaymentHandler extends TGHandler {

    @Handle
    private void onPayment(PaymentEvent event) {
        // Removed before the callback runs, so a later PaymentEvent doesn't reach it unless it
        // registers again.
        unregister();
        switch (event.getCode()) {
        case PaymentEvent.SUCCESS:
            onPaymentSuccess(event);
            break;
        case PaymentEvent.CANCEL:
            onUserCancel();
            break;
        case PaymentEvent.IN_PROCESS:
            onPaymentInProcess();
            break;
        // FAILED and any unknown code, such as 7, end here.
        default:
            onPaymentFailed();
            break;
        }
    }

    protected abstract void onPaymentSuccess(PaymentEvent event);

    protected abstract void onUserCancel();

    protected abstract void onPaymentFailed();

    protected abstract void onPaymentInProcess();
}
