package app.wallet.sdk;

/**
 * View ids of the payment module, taken from the generated R.
 */
public final class IdRes {

    public static final int activityPayment_container = R.id.activityPayment_container;

    public static final int fragmentSplash_imgViewLogo = R.id.fragmentSplash_imgViewLogo;
    public static final int fragmentSplash_prgBarLoading = R.id.fragmentSplash_prgBarLoading;
    public static final int fragmentSplash_prgView = R.id.fragmentSplash_prgView;

    public static final int fragmentMsisdnPrompt_edTxtMsisdn = R.id.fragmentMsisdnPrompt_edTxtMsisdn;
    public static final int fragmentMsisdnPrompt_btnSubmit = R.id.fragmentMsisdnPrompt_btnSubmit;

    public static final int fragmentConfirmation_txtAmount = R.id.fragmentConfirmation_txtAmount;
    public static final int fragmentConfirmation_txtMerchantName = R.id.fragmentConfirmation_txtMerchantName;
    public static final int fragmentConfirmation_txtMobile = R.id.fragmentConfirmation_txtMobile;
    public static final int fragmentConfirmation_edTxtWalletPin = R.id.fragmentConfirmation_edTxtWalletPin;
    public static final int fragmentConfirmation_btnSubmit = R.id.fragmentConfirmation_btnSubmit;
    public static final int fragmentConfirmation_btnCancel = R.id.fragmentConfirmation_btnCancel;
    public static final int rlCashbackLayout = R.id.rlCashbackLayout;
    public static final int tv_cashback = R.id.tv_cashback;

    public static final int fragmentOTP_edTxtOtp = R.id.fragmentOTP_edTxtOtp;
    public static final int fragmentOTP_submitBtn = R.id.fragmentOTP_submitBtn;

    public static final int fragmentTryAgain_btnTryAgain = R.id.fragmentTryAgain_btnTryAgain;
    public static final int fragmentTryAgain_txtMessage = R.id.fragmentTryAgain_txtMessage;
    public static final int resultFragmentCancelTxtView = R.id.resultFragmentCancelTxtView;

    public static final int imeProgressDialogTextView = R.id.imeProgressDialogTextView;
    public static final int imePayProgressDialog = R.id.imePayProgressDialog;

    private IdRes() {
    }
}
