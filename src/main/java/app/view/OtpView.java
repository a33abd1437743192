/*
 * Presenter side of the OTP step, with a nested callback the view implements to receive loading
 * changes and the result.
 */
package app.view;

public interface OtpView {

    void requestOtp(String msisdn, String pin, String merchantCode, String module, String username, String password);

    interface OtpViewCallback extends ProgressListener {

        void onOtpResult(String refId, String message, int responseCode);
        void setLoading(boolean showProgress, String msg);
    }
}
