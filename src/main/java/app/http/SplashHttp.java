/*
 * Builds the token-stage POST requests. getToken posts to the fixed Web/GetToken path under
 * ApiConfig's base URL. submitPayment posts to whatever paymentUrl the caller passes, so its host
 * is not tied to the configured base. Both send JSON bodies with Authorization, Module and JSON
 * content-type headers, and both report only through the supplied callback.
 */
package app.http;

import android.util.Log;

import app.net.http.HttpClient;
import app.sdk.payment.ApiConfig;
import app.api.TokenApi;
import app.presenter.TokenPresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashHttp implements TokenApi.TokenApiCallbacks {

    private String logTag = "SPLASHHTTP";

    /**
     * The TokenApi argument is ignored.
     */
    public SplashHttp(TokenApi tokenApi) {

    }

    @Override
    public void getToken(String authorization, String module, String merchantCode, String amount, String refId, String deliveryUrl,TokenPresenter.TokenCallback callback) {

        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged, and the request still goes out with the fields set so far.
        try{
            jsonObject.put("MerchantCode", merchantCode);
            jsonObject.put("Amount", amount);
            jsonObject.put("RefId", refId);
            jsonObject.put("DeliveryUrl", deliveryUrl);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("Module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        HttpClient.execute(HttpClient.buildRequest(ApiConfig.getBaseUrl() + "Web/GetToken", httpHeaders,
                "POST", jsonObject.toString(), callback));
    }

    @Override
    public void submitPayment(String tokenId, String authorization, String module, String merchantCode, String paymentUrl, String amount, String refId, TokenPresenter.PaymentCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try{
            // This body names the reference ReferenceId, whereas getToken sends the same value
            // under RefId.
            jsonObject.put("TokenId", tokenId);
            jsonObject.put("Amount", amount);
            jsonObject.put("ReferenceId", refId);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException e) {
            Log.d(logTag, e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("Module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");
        // paymentUrl is used as the full request URL, with no base prefix.
        HttpClient.execute(HttpClient.buildRequest(paymentUrl, httpHeaders, "POST", jsonObject.toString(), callback));
    }
}
