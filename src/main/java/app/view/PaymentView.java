/*
 * Presenter entry points for OTP verification and payment, plus the view callback: onPaymentStatus
 * carries payment and confirmation outcomes with a code, and onPaymentResult the OTP check's pass
 * or fail.
 */
package app.view;

public interface PaymentView {

    void validateOtp(String otp, String msisdn, String module, String merchantCode, String username, String password);

    void startPayment(String username, String password, String merchantCode, String merchantKey, String amount, String refId, String msisdn, String pin, String tokenId);

    interface PaymentViewCallback extends ProgressListener {

        void onPaymentStatus(String transactionId, String responseDescription, int responseCode);

        void onPaymentResult(boolean paymentSuccess, String message);

    }

}
