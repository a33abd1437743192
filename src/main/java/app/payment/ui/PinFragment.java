/*
 * Shows the merchant, amount and mobile number for confirmation and collects a four-character
 * wallet PIN, which an OtpPresenter uses to request an OTP. Payment data comes from the host, cast
 * to OtpFragment.OtpListener, at attach time. Results go back through PinListener, progress and
 * errors through ResultView, and cancel through cancelPayment on the same OtpListener.
 * onCreateView binds the views, click listeners, presenter and watcher, and checks that the amount
 * parses; onViewCreated then fills in the texts. The host therefore has to satisfy all three
 * casts.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

import app.wallet.sdk.R;
import app.presenter.OtpPresenter;
import app.view.ActivityView;
import app.view.OtpView;
import app.view.ResultView;

public final class PinFragment extends BaseFragment implements OtpView.OtpViewCallback, View.OnClickListener {

    TextView merchantNameView;
    TextView amountView;
    TextView mobileView;
    EditText pinEditText;

    Button submitButton;
    TextView cancelView;
    IMEPayActivity.PaymentData paymentData;

    OtpFragment.OtpListener pinListener;
    OtpView pinPresenter;

    Context context;
    private PinTextWatcher pinWatcher;

    private String accessToken;
    private String referenceId;
    private String msisdn;
    private String pin;
    private String walletId;
    private String merchantId;
    private RelativeLayout cashbackLayout;

    public PinFragment() {
        //Required
    }

    /**
     * Parses only to throw and discards the value. "150.50" passes, "12a" throws
     * NumberFormatException and a null amount throws NullPointerException, either of which stops
     * onCreateView.
     */
    private void validateAmount() {
        String amount = paymentData.getAmount();

        // Fails early if the amount is not numeric
        Double.parseDouble(amount);
    }


    /**
     * The cast makes the host both the data source and the target of cancelPayment; a failed cast
     * is only logged.
     */
    private void bindListener(Context context) {
        try {
            pinListener = (OtpFragment.OtpListener) context;
            paymentData = pinListener.getPaymentData();
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }

        paymentData = pinListener.getPaymentData();
    }


    // ===========================================================
    // Callback
    // ===========================================================
    @Override
    public void onOtpResult(String reference, String message, int statusCode) {

        // Only status 1 counts as success; every other code reports failure. The entered PIN is
        // passed as data in both cases.
        if (statusCode == 1) {
            ((PinListener) getActivity()).onPinSubmitted(true, message, pin);
        } else {
            ((PinListener) getActivity()).onPinSubmitted(false, message, pin);
        }
    }

    @Override
    public void setLoading(boolean isLoading, String message) {
        ((ResultView)getActivity()).showResult(isLoading,message);
    }

    /**
     * Delegating keeps both progress callbacks on the same ResultView display.
     */
    @Override
    public void onProgress(boolean isLoading, String message) {
        setLoading(isLoading, message);
    }

    public void showError(String message){
        ((ResultView)getActivity()).showError(message);
    }


    // ===========================================================
    // Event
    // ===========================================================

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        bindListener(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bindListener(context);
    }

    @Override
    public void onClick(View v) {

        // One listener serves both the submit and cancel views, so the view id chooses the branch.
        if (v.getId() == R.id.fragmentConfirmation_btnSubmit) {

            // Resetting to empty strings first means a missing paymentData sends empty values, not
            // ones left over from an earlier click.
            accessToken = "";
            referenceId = "";
            msisdn = "";
            pin="";
            walletId="";
            merchantId="";

            if (paymentData != null) {
                accessToken =   paymentData.getToken();
                referenceId =   paymentData.getReferenceId();
                msisdn      =   paymentData.getMsisdn();
                walletId    =   paymentData.getWalletId();
                merchantId  =   paymentData.getMerchantId();
            }

            pin =   pinEditText.getText().toString();

            // Only the length is checked: "123" or "12345" show an error and stop here, while
            // "1234" goes on. The characters themselves are not checked in this method.
            if (pin.length() != 4) {
                showError("Pin must be of four digit length.");
                return;
            }

            hideKeyboard();
            // The answer comes back asynchronously through onOtpResult, which reads the pin field
            // stored above.
            pinPresenter.requestOtp(msisdn, pin, merchantId, walletId, accessToken, referenceId);

        }else if(v.getId() == R.id.fragmentConfirmation_btnCancel){
            pinListener.cancelPayment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmation, parent, false);

        amountView = view.findViewById(R.id.fragmentConfirmation_txtAmount);
        merchantNameView = view.findViewById(R.id.fragmentConfirmation_txtMerchantName);
        mobileView = view.findViewById(R.id.fragmentConfirmation_txtMobile);
        pinEditText = view.findViewById(R.id.fragmentConfirmation_edTxtWalletPin);
        submitButton = view.findViewById(R.id.fragmentConfirmation_btnSubmit);
        cancelView = view.findViewById(R.id.fragmentConfirmation_btnCancel);
        cashbackLayout = view.findViewById(R.id.rlCashbackLayout);
        TextView cashbackTextView = view.findViewById(R.id.tv_cashback);

        // The cashback row starts hidden and nothing in this class shows it again.
        cashbackLayout.setVisibility(View.GONE);

        cancelView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // This runs before the presenter and watcher exist, so a bad amount aborts view creation
        // before either is created.
        validateAmount();

        pinPresenter = new OtpPresenter(this);
        pinWatcher = new PinTextWatcher();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        pinEditText.addTextChangedListener(pinWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        pinEditText.removeTextChangedListener(pinWatcher);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The amount string is shown as given with a prefix: "250" appears as "Rs. 250".
        String amount = "Rs. " + paymentData.getAmount();
        amountView.setText(amount);
        merchantNameView.setText(paymentData.getMerchantName());
        mobileView.setText(paymentData.getMsisdn());

        pinEditText.requestFocus();
    }

    // ===========================================================
    // Listener
    // ===========================================================
    private class PinTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Four characters, the length onClick requires, hides the keyboard without submitting.
            if (editable.toString().length() == 4) {
                hideKeyboard();
            }
        }
    }

    /**
     * The host implements this to learn whether the PIN step produced an OTP request.
     */
    public interface PinListener extends ActivityView {
        void onPinSubmitted(boolean isSuccess, String message, String data);
    }
}
