/*
 * Shows a non-cancelable alert dialog with a tinted indeterminate spinner and a message line.
 * Callers set the text with setMessage before the dialog is built. onCreateDialog then inflates
 * the layout, fills in the message and tints the spinner, and onViewCreated writes the same
 * message again. onDestroyView resets the message to empty, so a reused instance shows a blank
 * line unless setMessage is called again before the next show.
 */
package app.payment.progress;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.wallet.sdk.R;

public class ProgressDialogFragment extends DialogFragment {
    private ProgressBar progressBar;
    TextView messageView;
    private String message = "";

    public ProgressDialogFragment() {
    }

    @SuppressLint("NewApi")
    private void tintProgressBar() {

        // Below API 23 the one-argument getColor is used. From API 23 on, the theme-aware overload
        // is called with a null theme, which resolves the same color resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary), PorterDuff.Mode.SRC_IN);

        } else {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary, null), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View loadingView = inflater.inflate(R.layout.dialog_imeprogressbar, null);

        messageView = loadingView.findViewById(R.id.imeProgressDialogTextView);
        progressBar = loadingView.findViewById(R.id.imePayProgressDialog);

        messageView.setText(message);

        tintProgressBar();

        builder.setView(loadingView);

        // With cancelable off, the back key and taps outside do not dismiss the dialog, so only
        // code can close it.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here means a stale message is not carried into the next showing of the same
        // instance.
        message = "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView.setText(message);
    }
}
