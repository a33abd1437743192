/*
 * Declares the payment-stage network calls: OTP validation, payment request and payment
 * confirmation. PaymentHttp implements the nested interface, and PaymentPresenter calls it,
 * passing one of its own inner callbacks to receive each HTTP outcome.
 */
package app.api;

import app.presenter.PaymentPresenter;

public interface PaymentApi {

    interface PaymentApiCallbacks {

        void validateOtp(String otp, String msisdn, String authorization, String module, String merchantCode, PaymentPresenter.OtpVerifyCallback callback);

        void confirmPayment(String authorization, String merchantCode, String module, String transactionId, String refId, String msisdn, PaymentPresenter.ConfirmPollCallback callback);

        void requestPayment(String authorization, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String tokenId, PaymentPresenter.PaymentRequestCallback callback);
    }
}
