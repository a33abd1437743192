/*
 * Asks for a mobile number and hands it to the host activity once it is exactly ten characters
 * long. Views are looked up in onViewCreated. The click listener and text watcher are attached in
 * onStart and removed in onStop, so they only react while the fragment is started. Submitting
 * casts the activity to MsisdnListener, so a host that does not implement it fails with a
 * ClassCastException on the first valid click.
 */
package app.payment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.wallet.sdk.R;
import app.view.ActivityView;

public class MsisdnPromptFragment extends BaseFragment implements View.OnClickListener {

    EditText msisdnEditText;
    Button submitButton;
    private MsisdnTextWatcher textWatcher;


    /**
     * Only the length is checked: "9801234567" passes, while nine or eleven characters fail,
     * whatever the characters are.
     */
    private boolean isMsisdnValid() {

        if (msisdnEditText.getText().length() != 10) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // An invalid number is ignored without any message; the keyboard stays open and nothing
        // reaches the host.
        if (isMsisdnValid()) {
            hideKeyboard();

            ((MsisdnListener) getActivity()).onMsisdnSubmitted(msisdnEditText.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msisdn_prompt, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        submitButton.setOnClickListener(this);
        msisdnEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();

        submitButton.setOnClickListener(null);
        msisdnEditText.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        msisdnEditText = view.findViewById(R.id.fragmentMsisdnPrompt_edTxtMsisdn);
        submitButton = view.findViewById(R.id.fragmentMsisdnPrompt_btnSubmit);

        textWatcher = new MsisdnTextWatcher();

        // Focus is requested first so that the showKeyboard call, posted 200 ms later on the
        // current thread's looper, targets a focused field.
        msisdnEditText.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(msisdnEditText);
            }
        }, 200);

    }

    private class MsisdnTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reaching ten characters only hides the keyboard; the user still has to press submit.
            if(editable.toString().length() == 10){
                hideKeyboard();
            }
        }
    }

    public interface MsisdnListener extends ActivityView {
        void onMsisdnSubmitted(String data);
    }

}
