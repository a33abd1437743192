/*
 * Runs the OTP request step. requestOtp shows a loading state, builds credentials and asks
 * ValidateUserHttp to validate the user. The inner OtpCallback then clears loading and reports one
 * result to the view through onOtpResult. It uses 1 for success and -1 for every failure kind:
 * HTTP error, connection error, unparseable body or a non-success code.
 */
package app.presenter;

import app.net.http.HttpCallback;
import app.net.http.HttpResponse;
import app.http.ValidateUserHttp;
import app.api.UserApi;
import app.view.OtpView;
import app.sdk.payment.util.EncodingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpPresenter implements OtpView, UserApi {

    private OtpViewCallback view;
    private UserApiCallback api;

    public OtpPresenter(OtpViewCallback view) {

        this.view = view;
        // The presenter passes itself as the UserApi, but ValidateUserHttp does not keep it;
        // results come back only through the OtpCallback created for each request.
        this.api = new ValidateUserHttp(this);
    }

    @Override
    public void requestOtp(String msisdn, String pin, String merchantCode, String module, String username, String password) {

        view.setLoading(true, "Requesting for OTP Code...");
        // Authorization takes the HTTP Basic form built from username and password, while the
        // module string is encoded separately and sent as a header.
        String authorization = "Basic "+EncodingUtils.encodeCredentials(username, password);
        String apiModule = EncodingUtils.encode(module);
        api.validateUser(msisdn, pin, merchantCode, authorization, apiModule, new OtpCallback());
    }

    public class OtpCallback implements HttpCallback {

        @Override
        public void onHttpError(int responseCode) {

            view.setLoading(false, "");
            // This default text covers any status other than 401, 403 and 500, for example 404.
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

            view.onOtpResult("", message, -1);
        }

        @Override
        public void onResponse(HttpResponse response) {

            view.setLoading(false, "");
            // A body lacking ResponseCode or ResponseDescription throws, and the catch maps it to
            // -1.
            int responseCode = -1;
            String responseDescription = "";
            // refID is never filled from the response, so every onOtpResult call passes an empty
            // refId.
            String refID = "";

            try {

                JSONObject json = new JSONObject(response.getBody());
                responseCode = json.getInt("ResponseCode");
                responseDescription = json.getString("ResponseDescription");

            } catch (JSONException e) {

                responseCode = -1;
                responseDescription = "Response could not be parsed.";
                e.printStackTrace();
            }

            // Only 100 counts as success (view code 1). 101, 102, 115 and any other code fail.
            switch (responseCode) {

                case -1:
                    view.onOtpResult(refID, "Response could not be parsed.", -1);
                    break;

                case 100:
                    view.onOtpResult(refID, responseDescription, 1);
                    break;

                case 115:
                case 101:
                case 102:
                default:
                    view.onOtpResult(refID, responseDescription, -1);
                    break;

            }
        }

        @Override
        public void onConnectionError(String conStatus) {

            view.setLoading(false, "");
            view.onOtpResult("", "Connection could not be established.", -1);
        }
    }
}
