/*
 * Chains two requests. requestToken stores the request data and calls getToken. When TokenCallback
 * sees server code 0, it stores the returned token id and immediately submits the payment to the
 * stored paymentUrl. PaymentCallback then reports through deliverResult, which gives the view the
 * token id with code 1 on success, or an error message with -1. Token-stage errors are tagged x101
 * and payment-stage errors x102 in their text, and reset clears the stored state between runs.
 */
package app.presenter;

import android.util.Log;

import app.net.http.HttpCallback;
import app.net.http.HttpResponse;
import app.http.SplashHttp;
import app.api.TokenApi;
import app.view.TokenView;
import app.sdk.payment.util.EncodingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenPresenter implements  TokenView, TokenApi {


    TokenViewCallback view;
    TokenApiCallbacks api;
    private String tokenId;
    /**
     * The stored Authorization header value, reused by submitPayment.
     */
    private String authorization;
    private String amount;
    private String refId;
    private String merchantCode;
    // URL the payment request is posted to once a token was issued
    private String paymentUrl;
    /**
     * Holds the already encoded merchant key, which is used as the Module header for both
     * requests.
     */
    private String merchantKey;

    public TokenPresenter(TokenViewCallback view) {

        this.view = view;
        api = new SplashHttp(this);
    }
    /**
     * Hides progress with the description as its message, then gives the view the stored tokenId
     * on success (queryCode 1) or the description otherwise; for example, a payment success yields
     * onTokenResult(tokenId, 1), not the server text.
     */
    private void deliverResult(String responseDescription, int queryCode) {

        view.onProgress(false, responseDescription);

        if(queryCode == 1)
            view.onTokenResult(tokenId, queryCode);
        else
            view.onTokenResult(responseDescription, queryCode);
    }

    @Override
    public void reset() {

        // The two chained assignments together clear every stored request field, so no token or
        // credentials carry into the next requestToken.
        tokenId = amount = merchantCode = paymentUrl = "";
        authorization = merchantKey = refId = "";
    }

    @Override
    public void requestToken(String username, String password, String merchantCode, String paymentUrl, String merchantKey, String amount, String refId, String deliveryUrl) {

        view.onProgress(true, "");
        authorization = "Basic "+EncodingUtils.encodeCredentials(username, password);
        // The encoded key replaces the raw one in the field, so submitPayment reuses the encoded
        // form without encoding it again.
        this.merchantKey = EncodingUtils.encode(merchantKey);
        this.merchantCode = merchantCode;
        this.paymentUrl = paymentUrl;
        this.amount = amount;
        this.refId = refId;

        // deliveryUrl is passed straight through and not stored, since only getToken sends it.
        api.getToken(authorization, this.merchantKey, this.merchantCode, this.amount, this.refId, deliveryUrl, new TokenCallback());
    }

    /**
     * Receives either a token id (queryCode 1) or an error text. Success moves straight to the
     * payment request without updating the view, so progress stays visible until PaymentCallback
     * finishes.
     */
    private void onTokenReceived(String result, int queryCode) {

        if(queryCode == 1) {
            tokenId = result;
            submitPayment();
        } else {
            // A token-stage failure ends the run here with -1 and the message, and no payment is
            // attempted.
            view.onProgress(false, result);
            view.onTokenResult(result, -1);
        }

    }

    private void submitPayment() {
        api.submitPayment(tokenId, authorization, merchantKey, merchantCode, paymentUrl, amount, refId, new PaymentCallback());
    }

    /**
     * Maps the GetToken response to onTokenReceived, converting server code 0 to queryCode 1.
     */
    public class TokenCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            // Any status other than 401, 403 or 500 gets this generic text.
            String message = "Your request could not be processed. Please contact Nimbus Wallet support if you are getting this message frequently. (ErrorCode: x101).";

            switch (responseCode) {

                case 401:
                    message = "Unauthorized. (ErrorCode: x101).";
                    break;

                case 403:
                    message = "Connection Forbidden. (ErrorCode: x101).";
                    break;

                case 500:
                    message = "Internal Server Error. (ErrorCode: x101).";
                    break;
            }

            onTokenReceived(message, -1);
        }

        @Override
        public void onResponse(HttpResponse response) {


            int responseCode = -1;
            String responseDescription = "";

            try {

                JSONObject jsonObject = new JSONObject(response.getBody());
                responseCode = jsonObject.getInt("ResponseCode");
                // The token id is carried in responseDescription to onTokenReceived; only a
                // success has one.
                responseDescription = responseCode == 0 ? jsonObject.getString("TokenId") : "";

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "";
                e.printStackTrace();
            }

            // Codes other than 0 and -1 fail as 1 does.
            switch (responseCode) {

                case 0:
                    onTokenReceived(responseDescription, 1);
                    break;

                case 1:
                default:
                    // Non-success codes do not show the server's description; a fixed text is used
                    // instead.
                    onTokenReceived("Token is not generated. (ErrorCode: x101).", -1);
                    break;

                case -1:
                    onTokenReceived("Response could not be parsed. (ErrorCode: x101).", -1);
                    break;
            }

        }

        @Override
        public void onConnectionError(String conStatus) {

            onTokenReceived("Connection could not be established. (ErrorCode: x101).", -1);
        }
    }

    /**
     * Maps the payment submission response to deliverResult.
     */
    public class PaymentCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            String message = "Your request could not be processed. Please contact Nimbus Wallet support if you are getting this message frequently. (ErrorCode: x102).";

            switch (responseCode) {

                case 401:
                    message = "Unauthorized. (ErrorCode: x102).";
                    break;

                case 403:
                    message = "Connection Forbidden. (ErrorCode: x102).";
                    break;

                case 500:
                    message = "Internal Server Error. (ErrorCode: x102).";
                    break;
            }

            deliverResult(message, -1);
        }

        @Override
        public void onResponse(HttpResponse response) {

            int responseCode = -1;
            String responseDescription = "";

            try {

                // The raw response body is written to the debug log before parsing.
                Log.d("Response Pay", "Response ==" + response.getBody());
                JSONObject jsonObject = new JSONObject(response.getBody());
                responseCode = jsonObject.getInt("ResponseCode");
                responseDescription = jsonObject.getString("ResponseDescription");

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "";
                e.printStackTrace();
            }

            // Success hands the stored tokenId to the view through deliverResult with code 1; codes
            // other than 0 and -1 fail as 1 does.
            switch (responseCode) {

                case 0:
                    deliverResult(responseDescription, 1);
                    break;

                case 1:
                default:
                    // Failure keeps the server's description and appends the stage tag; for
                    // example, "Declined" becomes "Declined (ErrorCode: x102).".
                    deliverResult(responseDescription + " (ErrorCode: x102).", -1);
                    break;

                case -1:
                    deliverResult("Response could not be parsed. (ErrorCode: x102).", -1);
                    break;
            }
        }

        @Override
        public void onConnectionError(String conStatus) {
            deliverResult("Connection could not be established. (ErrorCode: x102).", -1);
        }
    }
}
