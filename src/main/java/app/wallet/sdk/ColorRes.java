package app.wallet.sdk;

/**
 * Colour resources of the payment module, taken from the generated R.
 */
public final class ColorRes {

    public static final int ime_paycolorPrimary = R.color.ime_paycolorPrimary;

    private ColorRes() {
    }
}
