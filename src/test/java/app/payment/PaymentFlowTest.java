/*
 * Drives the payment host activity under Robolectric against ScriptedGateway, a local server whose
 * answer per path each test can set. setUp points ApiConfig at the server and scripts success for
 * every endpoint; tests override some answers, start the activity through start, step through
 * screens with type and click, and check screens, texts, toasts, the progress dialog, the recorded
 * requests and the activity result. Since HTTP outcomes are posted from worker threads while
 * frames only run when the clock is advanced, every wait goes through waitFor, which idles one
 * frame at a time until its condition holds or ten seconds pass.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import app.payment.ui.MsisdnPromptFragment;
import app.payment.ui.OtpFragment;
import app.payment.ui.PinFragment;
import app.payment.ui.SplashFragment;
import app.payment.ui.TryAgainFragment;
import app.sdk.payment.ApiConfig;
import app.wallet.sdk.R;

/**
 * The payment flow, from the host activity started with an Intent to its result, against the
 * tests' own server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    /**
     * Left open so answers can append fields: OK + "}" is a bare success, OK +
     * ",\"TokenId\":\"T-1\"}" adds a token id.
     */
    private static final String OK = "{\"ResponseCode\":0,\"ResponseDescription\":\"Success\"";

    private ScriptedGateway gateway;
    private IMEPayActivity activity;

    @Before
    public void setUp() throws Exception {
        // Frames only as the tests advance the clock: the splash animation restarts itself forever.
        ShadowChoreographer.setPaused(true);
        gateway = new ScriptedGateway();
        // The root URL, so the endpoint paths the app appends match the scripted paths below.
        ApiConfig.setBaseUrl(gateway.url(""));
        gateway.answer("Web/GetToken", 200, OK + ",\"TokenId\":\"T-1\"}");
        gateway.answer("pay", 200, OK + "}");
        // Code 100 is the answer the flow treats as OTP sent: with it the PIN screen moves on to
        // the OTP screen.
        gateway.answer("Web/V2/ValidateUser", 200, "{\"ResponseCode\":100,\"ResponseDescription\":\"OTP sent\"}");
        gateway.answer("Web/V2/ValidateOTP", 200, OK + "}");
        // TX-9 is carried on into the confirm request and the activity's result.
        gateway.answer("Web/Payment", 200, OK + ",\"TransactionId\":\"TX-9\"}");
        gateway.answer("Web/Confirm", 200, OK + "}");
    }

    @After
    public void tearDown() {
        // Each test gets a fresh server and leaves none running.
        gateway.stop();
    }

    // ===========================================================
    // Payment flow
    // ===========================================================

    @Test
    public void paymentStartGetsTokenPostsPaymentAndShowsPinScreen() {
        // With a number given, the splash goes straight to the PIN screen instead of the number
        // prompt.
        start("9800000001");
        // Still the splash: no HTTP outcome has been run on the main looper yet.
        assertScreen(SplashFragment.class);
        View logo = activity.findViewById(R.id.fragmentSplash_imgViewLogo);

        waitFor(PinFragment.class);
        // After the screen change, 500 ms more of frames must leave the logo's alpha unchanged, so
        // the splash animation no longer moves it.
        float alpha = logo.getAlpha();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("the logo animation outlives its screen", alpha, logo.getAlpha(), 0f);
        // The amount extra "150" is shown with the "Rs. " prefix.
        assertEquals("Rs. 150", text(R.id.fragmentConfirmation_txtAmount));
        assertEquals("Test Shop", text(R.id.fragmentConfirmation_txtMerchantName));
        assertEquals("9800000001", text(R.id.fragmentConfirmation_txtMobile));

        ScriptedGateway.Request token = gateway.last("Web/GetToken");
        // Authorization is Basic over token:referenceId ("apiuser:secret"); the module header is
        // the Base64 of walletId; the body takes MerchantCode from merchantId and RefId from
        // orderNo.
        assertEquals("Basic " + base64("apiuser:secret"), token.authorization);
        assertEquals(base64("merchant-key"), token.module);
        assertEquals("M01", token.body.optString("MerchantCode"));
        assertEquals("150", token.body.optString("Amount"));
        assertEquals("ORDER-7", token.body.optString("RefId"));
        // "pay" is the merchantCode extra's URL, so the payment post goes there with the token id
        // from GetToken.
        ScriptedGateway.Request payment = gateway.last("pay");
        assertEquals("T-1", payment.body.optString("TokenId"));
        assertEquals("ORDER-7", payment.body.optString("ReferenceId"));
    }

    @Test
    public void tokenAndPaymentUrlFailuresShowTryAgainWithTheirCodes() {
        gateway.answer("Web/GetToken", 200, "{\"ResponseCode\":1,\"ResponseDescription\":\"No\",\"TokenId\":\"\"}");
        start("9800000001");
        waitFor(TryAgainFragment.class);
        // A token refusal shows a fixed text with x101, whatever the description; code 2 below
        // gives the same.
        assertEquals("Token is not generated. (ErrorCode: x101).", text(R.id.fragmentTryAgain_txtMessage));

        gateway.answer("Web/GetToken", 200, OK + ",\"TokenId\":\"T-1\"}");
        gateway.answer("pay", 200, "{\"ResponseCode\":1,\"ResponseDescription\":\"Unknown token\"}");
        click(R.id.fragmentTryAgain_btnTryAgain);
        // The old try-again screen is still shown right after the click, so the wait also needs
        // the new pay request before it can pass.
        waitFor(() -> gateway.last("pay") != null && screen() instanceof TryAgainFragment);
        // A refused payment URL post shows its description followed by x102.
        assertEquals("Unknown token (ErrorCode: x102).", text(R.id.fragmentTryAgain_txtMessage));

        gateway.answer("pay", 200, "{\"ResponseCode\":3,\"ResponseDescription\":\"Try later\"}");
        click(R.id.fragmentTryAgain_btnTryAgain);
        // Same screen type before and after the retry, so only the changed text shows the round is
        // done.
        waitForMessage("Try later (ErrorCode: x102).");
        gateway.answer("Web/GetToken", 200, "{\"ResponseCode\":2,\"ResponseDescription\":\"Closed\",\"TokenId\":\"\"}");
        click(R.id.fragmentTryAgain_btnTryAgain);
        waitForMessage("Token is not generated. (ErrorCode: x101).");
    }

    @Test
    public void mobileNumberOfTenCharactersMovesOnToPinScreen() {
        start(null);
        waitFor(MsisdnPromptFragment.class);

        // Nine digits are refused and the prompt stays; ten move on.
        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "980000000");
        click(R.id.fragmentMsisdnPrompt_btnSubmit);
        // One frame is enough: the length check makes no request.
        idle();
        assertScreen(MsisdnPromptFragment.class);

        type(R.id.fragmentMsisdnPrompt_edTxtMsisdn, "9800000002");
        click(R.id.fragmentMsisdnPrompt_btnSubmit);
        waitFor(PinFragment.class);
        assertEquals("9800000002", text(R.id.fragmentConfirmation_txtMobile));
    }

    @Test
    public void pinOfFourCharactersIsValidatedUnderProgressAndMovesOnToOtp() {
        reachPinScreen();

        type(R.id.fragmentConfirmation_edTxtWalletPin, "12");
        click(R.id.fragmentConfirmation_btnSubmit);
        idle();
        // A two-digit PIN is refused locally with a toast, and no ValidateUser request is sent.
        assertEquals("Pin must be of four digit length.", ShadowToast.getTextOfLatestToast());
        assertNull(gateway.last("Web/V2/ValidateUser"));

        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234");
        click(R.id.fragmentConfirmation_btnSubmit);
        waitFor(OtpFragment.class);

        ScriptedGateway.Request request = gateway.last("Web/V2/ValidateUser");
        // ValidateUser carries the number, the PIN and the merchant code, with the same two
        // headers as the token request.
        assertEquals("9800000001", request.body.optString("Msisdn"));
        assertEquals("1234", request.body.optString("Pin"));
        assertEquals("M01", request.body.optString("MerchantCode"));
        assertEquals("Basic " + base64("apiuser:secret"), request.authorization);
        assertEquals(base64("merchant-key"), request.module);

        // The last dialog shown was the progress one with this text, and it is dismissed once the
        // OTP screen is up.
        assertEquals("Requesting for OTP Code...", progressMessage());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rejectedPinShowsTryAgainAndCancelEndsThePayment() {
        gateway.answer("Web/V2/ValidateUser", 200, "{\"ResponseCode\":101,\"ResponseDescription\":\"Invalid PIN\"}");
        reachPinScreen();
        // After the retry the PIN screen is back, so its Cancel can be pressed.
        submitPinExpectingFailure("Invalid PIN");

        click(R.id.fragmentConfirmation_btnCancel);
        assertTrue(activity.isFinishing());
        // Cancel ends the payment unpaid with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void otpLeadsToPaymentAndConfirmedPaymentEndsWithResultOk() {
        submitOtpUntilConfirming();

        assertEquals("4321", gateway.last("Web/V2/ValidateOTP").body.optString("Otp"));
        ScriptedGateway.Request payment = gateway.last("Web/Payment");
        // The payment request carries the PIN entered earlier, beside the token id, amount and
        // merchant key.
        assertEquals("1234", payment.body.optString("Pin"));
        assertEquals("T-1", payment.body.optString("TokenId"));
        assertEquals("150", payment.body.optString("Amount"));
        assertEquals(base64("merchant-key"), payment.module);

        // The confirm is not sent at once; advancing the clock five seconds lets the delayed
        // confirm run.
        assertNull(gateway.last("Web/Confirm"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(activity::isFinishing);
        assertEquals("TX-9", gateway.last("Web/Confirm").body.optString("TransactionId"));
        // The result carries status code 100 and the transaction id from the payment answer.
        assertResult(100, "TX-9");
    }

    @Test
    public void pendingPaymentIsConfirmedOnceMoreThenEndsPending() {
        // A Pending confirm answer makes the flow confirm once more; each wait round advances one
        // second to get past the delay.
        gateway.answer("Web/Confirm", 200, "{\"ResponseCode\":1,\"ResponseDescription\":\"Pending\"}");
        submitOtpUntilConfirming();

        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        });
        // Exactly two confirm requests: the first and one more, after which the activity ends with
        // status code 101.
        assertEquals(2, gateway.requests.stream().filter(r -> r.path.equals("Web/Confirm")).count());
        assertResult(101, "TX-9");
    }

    @Test
    public void tryAgainRetriesTheFailedScreenOrClosesThePayment() {
        gateway.answer("Web/V2/ValidateOTP", 200, "{\"ResponseCode\":1,\"ResponseDescription\":\"Wrong OTP\"}");
        reachOtpScreen();
        // A rejected OTP shows its description and the retry goes back to the OTP screen.
        submitOtpExpectingFailure("Wrong OTP");

        type(R.id.fragmentOTP_edTxtOtp, "0000");
        click(R.id.fragmentOTP_submitBtn);
        waitFor(TryAgainFragment.class);
        // The try-again screen's cancel text also ends the payment with RESULT_CANCELED.
        click(R.id.resultFragmentCancelTxtView);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    // ===========================================================
    // Error paths
    // ===========================================================

    @Test
    public void otherResponseCodesAfterTheOtpEndInTryAgain() {
        // A body that is not JSON gives the parse message; later rounds fail at ValidateOTP,
        // Payment and Confirm in turn, each showing the server's description.
        gateway.answer("Web/V2/ValidateOTP", 200, "<html>not json</html>");
        reachOtpScreen();
        submitOtpExpectingFailure("Response could not be parsed.");

        gateway.answer("Web/V2/ValidateOTP", 200, "{\"ResponseCode\":7,\"ResponseDescription\":\"OTP expired\"}");
        submitOtpExpectingFailure("OTP expired");

        gateway.answer("Web/V2/ValidateOTP", 200, OK + "}");
        gateway.answer("Web/Payment", 200, "{\"ResponseCode\":5,\"ResponseDescription\":\"Limit exceeded\"}");
        submitOtpExpectingFailure("Limit exceeded");

        gateway.answer("Web/Payment", 200, OK + ",\"TransactionId\":\"TX-9\"}");
        gateway.answer("Web/Confirm", 200, "{\"ResponseCode\":9,\"ResponseDescription\":\"Reversed\"}");
        submitOtpExpectingFailure("Reversed");
    }

    @Test
    public void httpErrorStatusesGiveTheirMessages() {
        reachPinScreen();
        String[][] cases = {{"401", "Unauthorized."}, {"403", "Connection Forbidden."}, {"500", "Internal Server Error."}};
        for (String[] errorCase : cases) {
            // Error statuses need no body; each maps to its own message.
            gateway.answer("Web/V2/ValidateUser", Integer.parseInt(errorCase[0]), "");
            submitPinExpectingFailure(errorCase[1]);
        }
    }

    @Test
    public void refusedConnectionAndUnparsableBodyGiveTheirMessages() throws Exception {
        reachPinScreen();
        gateway.answer("Web/V2/ValidateUser", 200, "<html>not json</html>");
        submitPinExpectingFailure("Response could not be parsed.");

        // The port is bound and released at once, so the base URL points where nothing listens and
        // the request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConfig.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        submitPinExpectingFailure("Connection could not be established.");
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    private void start(String msisdn) {
        // The extras the activity reads; a null msisdn sends the splash to the number prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMEPayActivity.class)
                .putExtra("token", "apiuser")
                .putExtra("referenceId", "secret")
                .putExtra("merchantId", "M01")
                .putExtra("walletId", "merchant-key")
                .putExtra("merchantCode", gateway.url("pay"))
                .putExtra("appType", gateway.url("delivered"))
                .putExtra("amount", "150")
                .putExtra("orderNo", "ORDER-7")
                .putExtra("merchantName", "Test Shop")
                .putExtra("msisdn", msisdn);
        // setup runs the activity up to resumed, so the splash is shown and its requests are under
        // way.
        activity = Robolectric.buildActivity(IMEPayActivity.class, intent).setup().get();
    }

    private void reachPinScreen() {
        start("9800000001");
        waitFor(PinFragment.class);
    }

    private void reachOtpScreen() {
        reachPinScreen();
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234");
        click(R.id.fragmentConfirmation_btnSubmit);
        waitFor(OtpFragment.class);
    }

    private void submitOtpUntilConfirming() {
        reachOtpScreen();
        type(R.id.fragmentOTP_edTxtOtp, "4321");
        click(R.id.fragmentOTP_submitBtn);
        waitFor(() -> "Confirming Payment Request...".equals(progressMessage()));
    }

    /**
     * Ends back on the PIN screen, so a caller can run it again in a loop.
     */
    private void submitPinExpectingFailure(String message) {
        type(R.id.fragmentConfirmation_edTxtWalletPin, "1234");
        click(R.id.fragmentConfirmation_btnSubmit);
        waitFor(TryAgainFragment.class);
        assertEquals(message, text(R.id.fragmentTryAgain_txtMessage));
        click(R.id.fragmentTryAgain_btnTryAgain);
        waitFor(PinFragment.class);
    }

    /**
     * Advances the clock too, past the wait before the first confirm poll.
     */
    private void submitOtpExpectingFailure(String message) {
        type(R.id.fragmentOTP_edTxtOtp, "4321");
        click(R.id.fragmentOTP_submitBtn);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return screen() instanceof TryAgainFragment;
        });
        assertEquals(message, text(R.id.fragmentTryAgain_txtMessage));
        // A failure also closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.fragmentTryAgain_btnTryAgain);
        waitFor(OtpFragment.class);
    }

    /**
     * For rounds that start on a try-again screen, where the screen type alone would match at
     * once.
     */
    private void waitForMessage(String message) {
        waitFor(() -> screen() instanceof TryAgainFragment && message.equals(text(R.id.fragmentTryAgain_txtMessage)));
    }

    private static String progressMessage() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog, dismissed or not; null before any dialog was shown.
        return progress == null ? null : ((TextView) progress.findViewById(R.id.imeProgressDialogTextView)).getText().toString();
    }

    private void assertResult(int statusCode, String transactionId) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Default 0 makes a missing statusCode fail the check.
        assertEquals(statusCode, result.getIntExtra("statusCode", 0));
        assertEquals(transactionId, result.getStringExtra("transactionId"));
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.activityPayment_container);
    }

    private void assertScreen(Class<? extends Fragment> type) {
        assertEquals(type, screen().getClass());
    }

    private void waitFor(Class<? extends Fragment> type) {
        waitFor(() -> type.isInstance(screen()));
    }

    /**
     * HTTP answers arrive from other threads.
     */
    private void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            // The condition is checked after idling, so outcomes posted meanwhile have run.
            if (condition.getAsBoolean()) return;
            // A timeout fails with the screen that was reached.
            assertTrue("timed out on " + screen(), System.currentTimeMillis() < deadline);
            try {
                // Short sleeps give the request threads time to post their outcomes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs what is due and one frame, which lays the views out and lifts the sync barrier that a
     * view change leaves; no more, since the splash animation loops.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events; the screens read it on submit.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static String base64(String value) {
        // Computes expected header values without the app's own encoder.
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
