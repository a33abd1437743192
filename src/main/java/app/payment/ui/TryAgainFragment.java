/*
 * Shows a failure message with a retry button and a cancel link. onCreateView reads the "callerId"
 * and "tryAgainMessage" arguments, and onViewCreated displays the message. Retry passes the caller
 * id to the host's TryAgainListener so it can route back to that screen, and cancel finishes the
 * host activity. The listener is bound in both onAttach overloads; a host that does not implement
 * it is only logged.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.wallet.sdk.R;
import app.view.ActivityView;

public final class TryAgainFragment extends BaseFragment{
    Button retryButton;
    TextView cancelView;
    TextView messageView;
    Bundle arguments;

    TryAgainListener listener;
    /**
     * -1 means no caller was supplied; retry treats it as an error.
     */
    int callerId = -1;
    String message = "";
    Context context;

    public TryAgainFragment() {
        //Required
    }

    private void finishActivity(){
        getActivity().finish();
    }

    /**
     * With callerId 2 the host gets onRetryRequested(2). With -1 an IllegalArgumentException is
     * thrown out of the click handler.
     */
    private void retry(){
        if(callerId != -1){
            listener.onRetryRequested(callerId);
        }else{
            throw new IllegalArgumentException("No fragment to redirect, Fragment Id: "+callerId);
        }

    }
    // ===========================================================
    // Event
    // ===========================================================

    @Override
    public void onAttach(Activity activity) {
        // The context is stored before super.onAttach runs, so the cast and the log message below
        // can use it.
        this.context = activity;
        super.onAttach(activity);
        try {
            listener = (TryAgainListener) context;
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement TryAgainFragmentListener listener");
        }
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(this.context);
        try {
            listener = (TryAgainListener) this.context;
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement TryAgainFragmentListener listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tryagain, container, false);

        arguments = getArguments();

        retryButton = view.findViewById(R.id.fragmentTryAgain_btnTryAgain);
        cancelView = view.findViewById(R.id.resultFragmentCancelTxtView);
        messageView = view.findViewById(R.id.fragmentTryAgain_txtMessage);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        // A missing "callerId" yields -1; getString may return null for "tryAgainMessage".
        if(arguments != null){
            callerId = arguments.getInt("callerId", -1);
            message = arguments.getString("tryAgainMessage");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The message is read in onCreateView, which runs before this method, so the text is
        // already set when the view appears.
        messageView.setText(message);
        super.onViewCreated(view, savedInstanceState);
    }

    // ===========================================================
    // Interface
    // ===========================================================
    public interface TryAgainListener extends ActivityView{
        /**
         * The host implements this and receives the caller id that was passed in the arguments.
         */
        void onRetryRequested(int id);
    }
}
