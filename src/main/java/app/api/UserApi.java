/*
 * Declares the user validation call that OtpPresenter makes through ValidateUserHttp when it
 * requests an OTP.
 */
package app.api;

import app.presenter.OtpPresenter;

public interface UserApi {

    interface UserApiCallback {

        void validateUser(String msisdn, String pin, String merchantCode, String authorization, String module, OtpPresenter.OtpCallback callback );
    }
}
