/*
 * Drives OTP verification and the payment-then-confirm sequence for one screen. startPayment
 * stores the credentials, merchant data, refId and msisdn in fields and sends the payment request.
 * On a success code it waits five seconds on the main looper, then pollPayment asks for
 * confirmation with the returned transaction id. A pending confirmation is retried once more after
 * another five seconds. validateOtp is a separate call whose outcome goes to onPaymentResult,
 * while payment and confirmation outcomes go to onPaymentStatus.
 */
package app.presenter;

import android.os.Handler;
import android.os.Looper;

import app.net.http.HttpCallback;
import app.net.http.HttpResponse;
import app.http.PaymentHttp;
import app.api.PaymentApi;
import app.view.PaymentView;
import app.sdk.payment.util.EncodingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPresenter implements PaymentView, PaymentApi {

    /**
     * These fields hold the last call's values so pollPayment, which runs later from a posted
     * Runnable, can rebuild the same headers and body.
     */
    private String username = "";
    private String password = "";
    private String merchantCode = "";
    private String refId = "";
    private String msisdn = "";
    /**
     * merchantKey is kept raw here and encoded anew on each poll.
     */
    private String merchantKey = "";
    /**
     * Set from the payment response; the confirm callback reports it when the payment is confirmed
     * or still pending.
     */
    private String transactionId = "";
    private PaymentViewCallback view;
    private PaymentApiCallbacks api;
    /**
     * Starts true only at construction and is never set back, so across this presenter's lifetime
     * only the first pending confirmation gets a retry; later pending results are reported at
     * once.
     */
    private boolean firstPoll = true;


    public PaymentPresenter(PaymentViewCallback view) {

        this.view = view;
        this.api = new PaymentHttp(this);
    }

    /**
     * Rebuilds Authorization and the encoded module from the stored fields, then calls
     * Web/Confirm; startPayment must have filled those fields first.
     */
    private void pollPayment(String transactionId) {

        String authorization = "Basic "+EncodingUtils.encodeCredentials(username, password);
        String apiModule = EncodingUtils.encode(merchantKey);
        api.confirmPayment(authorization, merchantCode, apiModule, transactionId, refId, msisdn,
                new ConfirmPollCallback());

    }

    /**
     * Keeps the credentials and merchantCode in fields, overwriting any from an earlier call; the
     * result arrives at onPaymentResult through OtpVerifyCallback.
     */
    @Override
    public void validateOtp(String otp, String msisdn, String module, String merchantCode, String username, String password) {

        this.username = username;
        this.password = password;
        this.merchantCode = merchantCode;

        String authorization = "Basic "+EncodingUtils.encodeCredentials(username, password);
        String apiModule = EncodingUtils.encode(module);
        api.validateOtp(otp, msisdn, authorization, apiModule, this.merchantCode, new OtpVerifyCallback());
    }

    /**
     * The fields are stored before the token check, so even a start that stops early replaces the
     * previous values.
     */
    @Override
    public void startPayment(String username, String password, String merchantCode, String merchantKey, String amount, String refId, String msisdn, String pin, String tokenId) {

        this.username = username;
        this.password = password;
        this.merchantCode = merchantCode;
        this.refId = refId;
        this.msisdn = msisdn;
        this.merchantKey = merchantKey;

        view.onProgress(true, "Processing Payment Request...");

        // An empty token ends the flow locally: progress is hidden and a -1 status is reported
        // without any request being sent.
        if(tokenId.length() == 0) {
            view.onProgress(false, "");
            view.onPaymentStatus("", "Token is not generated.", -1);
            return;
        }

        String authorization = "Basic "+EncodingUtils.encodeCredentials(username, password);
        // The module header here is the encoded merchantKey, not a separate module string.
        String apiModule = EncodingUtils.encode(merchantKey);

        api.requestPayment(authorization, merchantCode, apiModule, amount, refId, msisdn, pin, tokenId, new PaymentRequestCallback());
    }

    /**
     * Handles the Web/Payment response: server code 0 starts confirmation, and anything else ends
     * the flow with -1.
     */
    public class PaymentRequestCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            view.onProgress(false, "");
            // Used for any status except 401, 403 and 500.
            String message = "Your request could not be processed. Please contact Nimbus Wallet support if you are getting this message frequently.";

            switch (responseCode) {

                case 401:
                    message = "Unauthorized.";
                    break;

                case 403:
                    message = "Connection Forbidden.";
                    break;

                case 500:
                    message = "Internal Server Error.";
                    break;
            }

            view.onPaymentStatus("", message, -1);
        }

        @Override
        public void onResponse(HttpResponse response) {

            int responseCode = -1;
            String responseDescription = "";
            String transactionId = "";

            try {

                JSONObject json = new JSONObject(response.getBody());
                responseCode = json.getInt("ResponseCode");
                responseDescription = json.getString("ResponseDescription");
                // Only a success carries a TransactionId; one without it throws and is treated as
                // unparseable (-1).
                transactionId = responseCode == 0 ? json.getString("TransactionId") : "";

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "";
                e.printStackTrace();
            }

            switch (responseCode) {

                case 0:
                    // The id is copied to the outer field so both this delayed poll and any retry
                    // in ConfirmPollCallback use it.
                    PaymentPresenter.this.transactionId = transactionId;
                    // Progress is hidden and then shown again with a new message to switch from
                    // the payment stage to the confirmation stage.
                    view.onProgress(false, "");
                    view.onProgress(true, "Confirming Payment Request...");
                    // A Handler on the main looper runs pollPayment on the main thread after 5000
                    // ms; for example, a success at t=0 sends the confirmation at t=5 s.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            pollPayment(PaymentPresenter.this.transactionId);
                        }
                    }, 5000);
                    break;

                // Other response codes are failures too, reported with their description.
                case 1:
                default:
                    view.onProgress(false, "");
                    view.onPaymentStatus("", responseDescription, -1);
                    break;

                // Reached only when parsing failed, which includes a success code without
                // TransactionId; responseDescription is empty then, so a fixed text is shown.
                case -1:
                    view.onProgress(false, "");
                    view.onPaymentStatus("", "Response could not be parsed.", -1);

            }
        }

        @Override
        public void onConnectionError(String conStatus) {

            view.onProgress(false, "");
            view.onPaymentStatus("", "Connection could not be established.", -1);
        }
    }

    /**
     * Handles Web/Confirm. Server 0 becomes view code 100 with the transaction id, server 1
     * triggers at most one retry and then view code 101, and everything else is -1 with an empty
     * id.
     */
    public class ConfirmPollCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            view.onProgress(false, "");
            String message = "Your request could not be processed. Please contact Nimbus Wallet support if you are getting this message frequently.";

            switch (responseCode) {

                case 401:
                    message = "Unauthorized.";
                    break;

                case 403:
                    message = "Connection Forbidden.";
                    break;

                case 500:
                    message = "Internal Server Error.";
                    break;
            }

            view.onPaymentStatus("", message, -1);
        }

        @Override
        public void onResponse(HttpResponse response) {

            int responseCode = -1;
            String responseDescription = "";

            try {

                JSONObject json = new JSONObject(response.getBody());
                responseCode = json.getInt("ResponseCode");
                responseDescription = json.getString("ResponseDescription");

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "Response could not be parsed.";
                e.printStackTrace();
            }

            switch (responseCode) {

                case 0:
                    view.onProgress(false, "");
                    view.onPaymentStatus(PaymentPresenter.this.transactionId, responseDescription, 100);
                    break;

                case 1:
                    // a pending payment is confirmed once more after a delay before it is reported
                    if(firstPoll) {
                        firstPoll = false;
                        // The retry waits another 5000 ms. For example, with a payment success at
                        // t=0, the first confirm goes out at 5 s and the retry at 10 s, plus
                        // request times.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                pollPayment(PaymentPresenter.this.transactionId);
                            }
                        }, 5000);
                    } else {
                        // On the second pending answer, progress hides and code 101 reports the
                        // payment as still pending, with its id.
                        view.onProgress(false, "");
                        view.onPaymentStatus(PaymentPresenter.this.transactionId, responseDescription, 101);
                    }
                    break;

                // Other codes end the flow as failures with their description; a parse failure's
                // description is "Response could not be parsed.".
                default:
                case -1:
                    view.onProgress(false, "");
                    view.onPaymentStatus("", responseDescription, -1);
            }
        }

        @Override
        public void onConnectionError(String conStatus) {

            view.onProgress(false, "");
            view.onPaymentStatus("", "Connection could not be established.", -1);
        }
    }

    /**
     * Handles Web/V2/ValidateOTP: only server code 0 gives onPaymentResult(true, null), and every
     * HTTP, connection or body failure gives false with a message.
     */
    public class OtpVerifyCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            view.onProgress(false, "");
            // Fallback for any status but 401, 403 and 500.
            String message = "Your request could not be processed. Please contact Nimbus Wallet support if you are getting this message frequently.";

            switch (responseCode) {

                case 401:
                    message = "Unauthorized.";
                    break;

                case 403:
                    message = "Connection Forbidden.";
                    break;

                case 500:
                    message = "Internal Server Error.";
                    break;
            }

            view.onPaymentResult(false, message);

        }

        @Override
        public void onResponse(HttpResponse response) {

            int responseCode = -1;
            String responseDescription = "";

            try {

                JSONObject json = new JSONObject(response.getBody());
                responseCode = json.getInt("ResponseCode");
                responseDescription = json.getString("ResponseDescription");

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "Response could not be parsed.";
                e.printStackTrace();
            }

            switch (responseCode) {

                case 0:
                    view.onProgress(false, "");
                    // The message is null on success, so a view must not rely on it being set.
                    view.onPaymentResult(true, null);
                    break;

                // Every other code, a parse failure (-1) among them, is a failure with its
                // description.
                case 1:
                default:
                    view.onProgress(false, "");
                    view.onPaymentResult(false, responseDescription);
                    break;
            }
        }

        @Override
        public void onConnectionError(String conStatus) {

            view.onProgress(false, "");
            view.onPaymentResult(false, "Connection could not be established.");
        }
    }
}
