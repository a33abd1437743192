package app.view;

public interface ResultView {

    /**
     * Shows the progress dialog with the message while the first argument is true, and dismisses
     * it when false.
     */
    void showResult(boolean isLoading, String message);
    void showError(String errorMessage);
}
