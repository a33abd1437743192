package app.wallet.sdk;

/**
 * Layout resources of the payment module, taken from the generated R.
 */
public final class LayoutRes {

    public static final int activity_payment = R.layout.activity_payment;
    public static final int fragment_splash = R.layout.fragment_splash;
    public static final int fragment_msisdn_prompt = R.layout.fragment_msisdn_prompt;
    public static final int fragment_confirmation = R.layout.fragment_confirmation;
    public static final int fragment_otp_validation = R.layout.fragment_otp_validation;
    public static final int fragment_tryagain = R.layout.fragment_tryagain;
    public static final int dialog_imeprogressbar = R.layout.dialog_imeprogressbar;

    private LayoutRes() {
    }
}
