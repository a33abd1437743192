/*
 * Sends the user's Msisdn, Pin and MerchantCode as a JSON POST to the Web/V2/ValidateUser path
 * under the configured base URL. It adds the given Authorization and module headers and reports
 * through the OtpCallback supplied by OtpPresenter.
 */
package app.http;

import android.util.Log;

import app.net.http.HttpClient;
import app.sdk.payment.ApiConfig;
import app.api.UserApi;
import app.presenter.OtpPresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserHttp implements UserApi.UserApiCallback {

    public ValidateUserHttp(UserApi userApi) {

    }

    @Override
    public void validateUser(String msisdn, String pin, String merchantCode, String authorization, String module, OtpPresenter.OtpCallback callback) {

        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged, and the request is still sent.
        try{
            jsonObject.put("Msisdn", msisdn);
            jsonObject.put("Pin", pin);
            jsonObject.put("MerchantCode", merchantCode);
        } catch (JSONException e) {
            Log.d("NIMBUSSDKTEST", e.getMessage());
        }

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", authorization);
        httpHeaders.put("module", module);
        httpHeaders.put("Content-Type", "application/json;charset=UTF-8");

        // Nothing is returned; the callback's handlers decide what the view shows.
        HttpClient.execute(HttpClient.buildRequest(ApiConfig.getBaseUrl() + "Web/V2/ValidateUser", httpHeaders,
                "POST", jsonObject.toString(), callback));
    }
}
