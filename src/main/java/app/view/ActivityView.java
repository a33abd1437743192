package app.view;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

public interface ActivityView {

    void cancelPayment();
    /**
     * The payment data of the host activity; PaymentData is a type nested in IMEPayActivity.
     */
    IMEPayActivity.PaymentData getPaymentData();
}
