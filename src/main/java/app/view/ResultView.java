package app.view;

public interface ResultView {

    /**
     * Reports the final payment outcome with its message.
     */
    void showResult(boolean paymentSuccess, String paymentMessage);
    void showError(String errorMessage);
}
