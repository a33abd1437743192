/*
 * Presenter entry points to clear state and start the token-then-payment run, plus the callback
 * that receives its single result.
 */
package app.view;

public interface TokenView {

    void reset();

    void requestToken(String username, String password, String merchantCode, String paymentUrl, String merchantKey, String amount, String refId, String deliveryUrl);

    interface TokenViewCallback extends ProgressListener {

        void onTokenResult(String message, int queryCode);

    }

}
