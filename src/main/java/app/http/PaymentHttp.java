/*
 * Turns each payment-stage call into a JSON POST against the configured base URL. Every method
 * builds a body from its arguments and a header map carrying Authorization, a module value and a
 * UTF-8 JSON content type. It then hands both, with the caller's callback, to HttpClient. Results
 * reach the caller only through that callback; nothing is returned, and nothing is kept between
 * calls.
 */
package app.http;

import android.util.Log;

import app.net.http.HttpClient;
import app.sdk.payment.ApiConfig;
import app.api.PaymentApi;
import app.presenter.PaymentPresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHttp implements PaymentApi.PaymentApiCallbacks {

    private String logTag = "PAYMENTHTTP";
    /**
     * The PaymentApi passed in is neither stored nor used; every call works only from its own
     * arguments.
     */
    public PaymentHttp(PaymentApi paymentApi) {

    }

    @Override
    public void validateOtp(String otp, String msisdn, String authorization, String module, String merchantCode, PaymentPresenter.OtpVerifyCallback callback) {

        //Web/V2/ValidateOTP

        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only logged, and the request is still sent with whichever
        // fields were added before it.
        try{
            jsonObject.put("Otp", otp);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("Module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        // The endpoint path is concatenated directly onto ApiConfig.getBaseUrl(), with no
        // separator added here.
        HttpClient.execute(HttpClient.buildRequest(ApiConfig.getBaseUrl() + "Web/V2/ValidateOTP", httpHeaders,
                "POST", jsonObject.toString(), callback));

    }

    @Override
    public void confirmPayment(String authorization, String merchantCode, String module, String transactionId, String refId, String msisdn, PaymentPresenter.ConfirmPollCallback callback) {

//        Web/Confirm

        JSONObject jsonObject = new JSONObject();
        try{
            // Confirmation echoes the TransactionId from the payment response together with the
            // same RefId and Msisdn that PaymentPresenter stored when it requested the payment.
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("TransactionId", transactionId);
            jsonObject.put("RefId", refId);
            jsonObject.put("Msisdn", msisdn);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("Module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        HttpClient.execute(HttpClient.buildRequest(ApiConfig.getBaseUrl() + "Web/Confirm", httpHeaders,
                "POST", jsonObject.toString(), callback));

    }

    @Override
    public void requestPayment(String authorization, String merchantCode, String module, String amount, String refId, String msisdn, String pin, String tokenId, PaymentPresenter.PaymentRequestCallback callback) {

//        Web/Payment

        JSONObject jsonObject = new JSONObject();
        try{
            // The body carries the token id from the token stage plus the user's Pin, and Amount
            // stays the string the caller supplied, unparsed.
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refId);
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("Pin", pin);
            jsonObject.put("TokenId", tokenId);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        HttpClient.execute(HttpClient.buildRequest(ApiConfig.getBaseUrl() + "Web/Payment", httpHeaders,
                "POST", jsonObject.toString(), callback));

    }
}
