/*
 * Collects an OTP and drives a two-step payment through a PaymentPresenter. The submit click
 * validates the OTP, and a successful validation result starts the payment with the same
 * PaymentData. The payment data is pulled from the host through OtpListener at attach time, and
 * outcomes go back through onOtpCompleted. Progress is forwarded to the host cast as ResultView.
 * The presenter and watcher are created in onViewCreated before onStart attaches them, and onStop
 * detaches them again.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

import app.wallet.sdk.R;
import app.presenter.PaymentPresenter;
import app.view.ActivityView;
import app.view.PaymentView;
import app.view.ResultView;

public class OtpFragment extends BaseFragment implements View.OnClickListener, PaymentView.PaymentViewCallback {

    EditText otpEditText;
    Button submitButton;
    private PaymentView presenter;
    private OtpTextWatcher textWatcher;
    private IMEPayActivity.PaymentData paymentData;


    /**
     * This must run before onStart, because onStart registers textWatcher, which is created here.
     * The presenter receives this fragment as its callback for onProgress, onPaymentStatus and
     * onPaymentResult.
     */
    private void initOtpView() {
        presenter = new PaymentPresenter(this);

        otpEditText.requestFocus();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(otpEditText);
            }
        }, 200);

        textWatcher = new OtpTextWatcher();
    }

    /**
     * If the context does not implement OtpListener, only a debug line is logged and paymentData
     * keeps whatever value it had. Both onAttach overloads call this, and repeating it just
     * reassigns the same field.
     */
    private void bindListener(Context context) {
        try {
            OtpListener listener = (OtpListener) context;
            paymentData = listener.getPaymentData();
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement PaymentTransactionListener listener");
        }
    }

    @Override
    public void onProgress(boolean isLoading, String message) {
        ((ResultView)getActivity()).showResult(isLoading,message);
    }

    @Override
    public void onPaymentStatus(String reference, String message, int statusCode) {
        hideKeyboard();

        // Codes 100 and 101 both count as success and pass the reference on. Code -1 reports
        // failure with empty data. Any other code reaches no case, so the host is told nothing,
        // although the keyboard is already hidden.
        switch (statusCode){
            case 100:
            case 101:
                ((OtpListener)getActivity()).onOtpCompleted(true,statusCode, message, reference);
                break;
            case -1:
                ((OtpListener)getActivity()).onOtpCompleted(false,statusCode, message, "");
                break;
        }
    }

    /**
     * Called after OTP validation. On success the payment starts with nine PaymentData fields,
     * whose argument order must match startPayment. On failure the host gets status -1 with the
     * returned data as its message.
     */
    @Override
    public void onPaymentResult(boolean isSuccess, String data) {
        if(isSuccess){
            String transactionId = paymentData.getTransactionId();
            String token = paymentData.getToken();
            String referenceId = paymentData.getReferenceId();
            String merchantId = paymentData.getMerchantId();
            String amount = paymentData.getAmount();
            String orderNo = paymentData.getOrderNo();
            String msisdn = paymentData.getMsisdn();
            String walletId = paymentData.getWalletId();
            String isApp = paymentData.getIsApp();
            presenter.startPayment(token, referenceId, merchantId, walletId, amount, orderNo, msisdn, isApp, transactionId);
        }else{
            ((OtpListener)getActivity()).onOtpCompleted(false,-1, data, "");
        }
    }

    // ----------------------------------------------------------
    // Event
    // ----------------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindListener(context);
    }

    @Override
    public void onClick(View view) {

        // The OTP text is passed as typed, with no length check here; any rule on it lies with the
        // presenter.
        String msisdn = paymentData.getMsisdn();
        String token = paymentData.getToken();
        String referenceId = paymentData.getReferenceId();
        String walletId = paymentData.getWalletId();
        String merchantId = paymentData.getMerchantId();


        presenter.validateOtp(otpEditText.getText().toString(),msisdn,walletId,merchantId,token,referenceId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_validation, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        submitButton.setOnClickListener(this);
        otpEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();

        submitButton.setOnClickListener(null);
        otpEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        otpEditText = view.findViewById(R.id.fragmentOTP_edTxtOtp);
        submitButton = view.findViewById(R.id.fragmentOTP_submitBtn);

        initOtpView();
    }

    // ----------------------------------------------------------
    // Listener
    // ----------------------------------------------------------

    private class OtpTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Four characters hides the keyboard but does not submit; validation still waits for
            // the button.
            if(editable.toString().length() == 4){
                hideKeyboard();
            }
        }
    }

    /**
     * The host implements this to receive the final result; success carries the reference as data.
     */
    public interface OtpListener extends ActivityView{
        void onOtpCompleted(boolean isSuccess,int statusCode, String statusMessage, String data);
    }
}
