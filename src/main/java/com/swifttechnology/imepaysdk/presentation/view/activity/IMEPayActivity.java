package com.swifttechnology.imepaysdk.presentation.view.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.payment.progress.ProgressDialogFragment;
import app.payment.ui.MsisdnPromptFragment;
import app.payment.ui.OtpFragment;
import app.payment.ui.PinFragment;
import app.payment.ui.SplashFragment;
import app.payment.ui.TryAgainFragment;
import app.view.ResultView;
import app.wallet.sdk.R;

/**
 * Start of the payment module and host of its screens. A caller (a merchant app) starts it with an
 * Intent whose extras carry the payment data; it ends with RESULT_OK and the extras statusCode,
 * statusMessage and transactionId once the payment is done, or with RESULT_CANCELED.
 */
public class IMEPayActivity extends AppCompatActivity implements SplashFragment.SplashListener,
        MsisdnPromptFragment.MsisdnListener, PinFragment.PinListener, OtpFragment.OtpListener,
        TryAgainFragment.TryAgainListener, ResultView {

    /**
     * Built from the starting Intent in every onCreate.
     */
    private PaymentData paymentData;
    /**
     * At most one progress dialog at a time. showResult dismisses the old one before it shows a
     * new one.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        paymentData = new PaymentData(getIntent());

        // Only on a fresh start. After recreation the FragmentManager brings back the screen shown
        // before.
        if (savedInstanceState == null) {
            showScreen(R.layout.fragment_splash);
        }
    }

    // ===========================================================
    // Screens
    // ===========================================================

    /**
     * A screen is known by its layout id, which is also the callerId that the try-again screen
     * hands back.
     */
    private void showScreen(int screenId) {
        // A layout id without a case, including the try-again layout, leaves the current screen as
        // it is.
        switch (screenId) {
            case R.layout.fragment_splash:
                showScreen(new SplashFragment());
                break;

            case R.layout.fragment_msisdn_prompt:
                showScreen(new MsisdnPromptFragment());
                break;

            case R.layout.fragment_confirmation:
                showScreen(new PinFragment());
                break;

            case R.layout.fragment_otp_validation:
                showScreen(new OtpFragment());
                break;
        }
    }

    private void showScreen(Fragment screen) {
        // replace removes the previous screen. Nothing goes on the back stack, so Back never
        // returns to an earlier step. The commit runs later on the main looper, not at once.
        getFragmentManager().beginTransaction().replace(R.id.activityPayment_container, screen).commit();
    }

    /**
     * The try-again screen receives the caller's id and message as arguments. Its retry hands
     * callerId back through onRetryRequested.
     */
    private void showTryAgain(int callerId, String message) {
        Bundle arguments = new Bundle();
        arguments.putInt("callerId", callerId);
        arguments.putString("tryAgainMessage", message);

        TryAgainFragment tryAgainFragment = new TryAgainFragment();
        tryAgainFragment.setArguments(arguments);
        showScreen(tryAgainFragment);
    }

    // ===========================================================
    // Listener
    // ===========================================================

    @Override
    public void onSplashResult(boolean isStarted, String message) {
        // On failure the message is the text to show, e.g. "Token is not generated. (ErrorCode:
        // x101)." Retrying restarts the splash screen, which asks for a new token.
        if (!isStarted) {
            showTryAgain(R.layout.fragment_splash, message);
            return;
        }

        // On success the message is the token id.
        paymentData.setTransactionId(message);
        String msisdn = paymentData.getMsisdn();
        // An empty msisdn counts as missing, the same as null.
        showScreen(msisdn == null || msisdn.isEmpty() ? R.layout.fragment_msisdn_prompt : R.layout.fragment_confirmation);
    }

    @Override
    public void onMsisdnSubmitted(String data) {
        paymentData.setMsisdn(data);
        // Overwrites any msisdn from the Intent, so the PIN screen shows the number just entered.
        showScreen(R.layout.fragment_confirmation);
    }

    @Override
    public void onPinSubmitted(boolean isSuccess, String message, String data) {
        if (!isSuccess) {
            // A retry builds a fresh PIN screen.
            showTryAgain(R.layout.fragment_confirmation, message);
            return;
        }

        // The PIN is sent again with the payment request.
        paymentData.setIsApp(data);
        showScreen(R.layout.fragment_otp_validation);
    }

    @Override
    public void onOtpCompleted(boolean isSuccess, int statusCode, String statusMessage, String data) {
        // On failure only statusMessage is used. Retrying builds a fresh OTP screen.
        if (!isSuccess) {
            showTryAgain(R.layout.fragment_otp_validation, statusMessage);
            return;
        }

        // The tests expect statusCode 100 after a confirmed payment and 101 when the confirmation
        // stays pending.
        Intent result = new Intent();
        result.putExtra("statusCode", statusCode);
        result.putExtra("statusMessage", statusMessage);
        result.putExtra("transactionId", data);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onRetryRequested(int id) {
        // id is the callerId that showTryAgain passed on, i.e. a screen layout id.
        showScreen(id);
    }

    @Override
    public void showResult(boolean isLoading, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (isLoading) {
            progressDialog = new ProgressDialogFragment();
            progressDialog.setMessage(message);
            progressDialog.show(getFragmentManager(), "progress");
        }
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the PIN screen's Cancel: the payment ends unpaid.
     */
    @Override
    public void cancelPayment() {
        // Dismissed first, so no progress dialog stays over the finishing activity. No result
        // Intent is set.
        showResult(false, "");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public PaymentData getPaymentData() {
        return paymentData;
    }

    // ===========================================================
    // Payment data
    // ===========================================================

    /**
     * The starting Intent's extras, one String extra per field under the field's name: token and
     * referenceId (API user name and password), merchantId (merchant code), walletId (merchant
     * key), merchantCode (payment URL), appType (delivery URL), amount, orderNo (the merchant's
     * reference id), merchantName and msisdn (may be left out). The host fills in msisdn when
     * missing, transactionId (the token id) and isApp (the PIN entered).
     */
    public static class PaymentData {

        private final Bundle extras;

        /**
         * A start without extras gets an empty Bundle, so every getter returns null instead of
         * throwing.
         */
        PaymentData(Intent intent) {
            Bundle given = intent.getExtras();
            extras = given == null ? new Bundle() : given;
        }

        public String getToken() {
            return extras.getString("token");
        }

        public String getReferenceId() {
            return extras.getString("referenceId");
        }

        public String getMerchantId() {
            return extras.getString("merchantId");
        }

        public String getWalletId() {
            return extras.getString("walletId");
        }

        public String getMerchantCode() {
            return extras.getString("merchantCode");
        }

        public String getAppType() {
            return extras.getString("appType");
        }

        public String getAmount() {
            return extras.getString("amount");
        }

        public String getOrderNo() {
            return extras.getString("orderNo");
        }

        public String getMerchantName() {
            return extras.getString("merchantName");
        }

        public String getMsisdn() {
            return extras.getString("msisdn");
        }

        public String getTransactionId() {
            return extras.getString("transactionId");
        }

        public String getIsApp() {
            return extras.getString("isApp");
        }

        /**
         * Private, so only the host fills in msisdn, transactionId and isApp.
         */
        private void setMsisdn(String msisdn) {
            extras.putString("msisdn", msisdn);
        }

        private void setTransactionId(String transactionId) {
            extras.putString("transactionId", transactionId);
        }

        private void setIsApp(String isApp) {
            extras.putString("isApp", isApp);
        }
    }
}
