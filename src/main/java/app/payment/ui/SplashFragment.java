/*
 * Shows a pulsing logo while a TokenPresenter requests a token for the payment, then reports the
 * outcome to the host through SplashListener.onSplashResult. The presenter is created with this
 * fragment as its callback when the object is constructed, and the payment data is read from the
 * host at attach time. onViewCreated starts the logo loop and sends the request built from
 * PaymentData, or from empty strings if there is none. onProgress toggles the spinner container,
 * onDestroyView stops the loop and onDestroy resets the presenter.
 */
package app.payment.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

import app.wallet.sdk.R;
import app.presenter.TokenPresenter;
import app.view.ActivityView;
import app.view.TokenView;

public final class SplashFragment extends BaseFragment implements TokenView.TokenViewCallback {
    private ImageView logoView;
    private ProgressBar progressBar;
    private View progressView;
    private AnimatorSet logoAnimator;
    private SplashListener listener;

    private IMEPayActivity.PaymentData paymentData;

    private Context context;
    /**
     * The field initializer runs at construction, before attach, so the presenter exists for the
     * fragment's whole life and is reset only in onDestroy.
     */
    private TokenView presenter = new TokenPresenter(this);

    public SplashFragment() {
        //Required empty constructor
    }

    @SuppressLint("NewApi")
    private void tintSpinner() {

        // Below API 23 the one-argument getColor is used; from API 23 on, the overload with a null
        // theme is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary), PorterDuff.Mode.SRC_IN);

        } else {

            progressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.ime_paycolorPrimary, null), PorterDuff.Mode.SRC_IN);
        }

    }

    private void bindListener(Context context) {
        try {
            listener = (SplashListener) context;
            paymentData = listener.getPaymentData();
        } catch (ClassCastException e) {
            Log.d("", context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    /**
     * One cycle fades from full opacity to 0.3 over 1200 ms and back over 1500 ms, 2.7 s in all.
     * Storing the set in logoAnimator is what lets onDestroyView stop it.
     */
    public void startLogoAnimation() {
        // Initiate the Logo Animation
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(logoView, "alpha", 1f, .3f);
        fadeOut.setDuration(1200);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(logoView, "alpha", .3f, 1f);
        fadeIn.setDuration(1500);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        // This orders the two animators so that the fade-in starts only when the fade-out ends.
        animatorSet.play(fadeIn).after(fadeOut);

        // Restarting on end makes the animation loop until onDestroyView cancels the set.
        logoAnimator = animatorSet;
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });

        animatorSet.start();

    }

// ===========================================================
// Callback
// ===========================================================

    @Override
    public void onTokenResult(String message, int statusCode) {
        // Only -1 and 1 are forwarded; any other code leaves the host waiting with no result.
        switch (statusCode){
            case -1:
                listener.onSplashResult(false, message);
                break;

            case 1:
                listener.onSplashResult(true, message);
                break;
        }
    }

    @Override
    public void onProgress(boolean isLoading, String message) {
        // The whole progress container is toggled, not just the spinner inside it.
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);

        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    // ===========================================================
    // Event
    // ===========================================================

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
            this.context = context;
        // The cast here throws before bindListener is reached, so a host without SplashListener is
        // logged here and bindListener does not run.
        try {
            listener = (SplashListener) this.context;
            bindListener(context);
        } catch (ClassCastException e) {
            Log.d("", this.context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            listener = (SplashListener) this.context;
            bindListener(context);
        } catch (ClassCastException e) {
            Log.d("", this.context.getClass().getSimpleName() + "didn't implement SplashFragmentListener listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        logoView = rootView.findViewById(R.id.fragmentSplash_imgViewLogo);
        progressBar = rootView.findViewById(R.id.fragmentSplash_prgBarLoading);
        progressView = rootView.findViewById(R.id.fragmentSplash_prgView);

        // Tinting before the view is returned means the spinner is already colored the first time
        // it appears.
        tintSpinner();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener goes first, since the end that cancel sends would restart the loop.
        logoAnimator.removeAllListeners();
        logoAnimator.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.reset();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The animation starts before the token request, so the logo is moving while the request
        // is in flight. super.onViewCreated is called last.
        startLogoAnimation();

        String token = "";
        String referenceId = "";
        String merchantId = "";
        String merchantCode = "";
        String amount = "";
        String walletId = "";
        String orderNo = "";
        String appType = "";

        // Without payment data the request still goes out, with empty strings in every field.
        if(paymentData != null){
            token = paymentData.getToken();
            referenceId = paymentData.getReferenceId();
            merchantId = paymentData.getMerchantId();
            merchantCode = paymentData.getMerchantCode();
            amount = paymentData.getAmount();
            walletId = paymentData.getWalletId();
            orderNo = paymentData.getOrderNo();
            appType = paymentData.getAppType();
        }

        // The presenter answers through onProgress and onTokenResult on this fragment.
        presenter.requestToken(token,referenceId,merchantId,merchantCode,walletId,amount,orderNo,appType);
        super.onViewCreated(view, savedInstanceState);
    }

    // ===========================================================
    // Listener
    // ===========================================================

    public interface SplashListener extends ActivityView {
        void onSplashResult(boolean isStarted, String message);
    }

}
