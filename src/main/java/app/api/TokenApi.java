/*
 * Declares the token-stage calls: getToken obtains a token id, then submitPayment posts it to a
 * caller-given payment URL. SplashHttp implements them, and TokenPresenter calls them in that
 * order.
 */
package app.api;

import app.presenter.TokenPresenter;

public interface TokenApi {

    interface TokenApiCallbacks {

        void getToken(String authorization, String module, String merchantCode, String amount, String refId, String deliveryUrl, TokenPresenter.TokenCallback callback );

        void submitPayment(String tokenId, String authorization, String module, String merchantCode, String paymentUrl, String amount, String refId, TokenPresenter.PaymentCallback callback);
    }
}
