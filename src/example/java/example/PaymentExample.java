package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import app.payment.ui.SplashFragment;
import app.sdk.payment.ApiConfig;
import app.wallet.sdk.R;
import gateway.WalletGateway;
import np.net.firstlink.MainActivity;

/**
 * The short example, run under Robolectric (see README):
 * mainActivity starts MainActivity and prints what came up; payment starts the wallet gateway
 * stand-in, points ApiConfig at it and starts the payment host activity as a merchant app would,
 * with -Damount=... and -Dmsisdn=... (or no number), then prints the texts of the screen it
 * reaches and, where the activity ends, its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    @Test
    public void mainActivity() {
        // Sends Robolectric's android.util.Log output to standard out, so the app's log lines
        // appear in the run.
        ShadowLog.stream = System.out;
        // setup() drives create, start, resume and visible, so the printed flag is true only if
        // the activity ended itself during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getClass().getName() + " is up, finishing: " + activity.isFinishing());
    }

    @Test
    public void payment() throws Exception {
        // With frames paused, idling never runs animation frames by itself; they come only from
        // the idleFor calls in the loop below.
        ShadowChoreographer.setPaused(true);
        WalletGateway gateway = new WalletGateway(0);
        // Set before the activity is built, because setup() already shows the splash screen that
        // sends the first request.
        ApiConfig.setBaseUrl(gateway.getBaseUrl());

        // Extra names follow PaymentData: merchantCode carries the payment URL and appType the
        // delivery URL. Without -Dmsisdn the extra is null, which leads to the mobile number
        // prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMEPayActivity.class)
                .putExtra("token", "demo-api")
                .putExtra("referenceId", "demo-secret")
                .putExtra("merchantId", "DEMO01")
                .putExtra("walletId", "demo-merchant-key")
                .putExtra("merchantCode", gateway.getBaseUrl() + WalletGateway.PAYMENT_PATH)
                .putExtra("appType", "https://merchant.example/delivered")
                .putExtra("amount", System.getProperty("amount", "150"))
                .putExtra("orderNo", "ORDER-1")
                .putExtra("merchantName", "Demo Shop")
                .putExtra("msisdn", System.getProperty("msisdn"));
        IMEPayActivity activity = Robolectric.buildActivity(IMEPayActivity.class, intent).setup().get();

        // The splash screen asks for a token and posts the payment; the frames are advanced by hand,
        // since its animation restarts itself forever.
        long deadline = System.currentTimeMillis() + 10_000;
        // Stops when the screen leaves the splash or after 10 s. The sleep gives the request
        // threads time, since their answers only run when the main looper is idled.
        while (screen(activity) instanceof SplashFragment && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Thread.sleep(10);
        }

        // After a timeout this prints the splash screen.
        System.out.println("Screen: " + screen(activity).getClass().getSimpleName());
        printTexts(activity.findViewById(R.id.activityPayment_container));
        // A cancelled payment sets no result Intent, so result may be null here.
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            Bundle extras = result == null ? null : result.getExtras();
            System.out.println("Result: " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK ? "OK " + extras : "CANCELED"));
        }
        gateway.stop();
    }

    private static Object screen(IMEPayActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.activityPayment_container);
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first and prints one line for each shown TextView, which
        // includes buttons and edit fields.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            // An empty edit field prints its hint in brackets, so the line shows what the field
            // asks for.
            CharSequence text = textView.length() == 0 && view instanceof EditText ? "[" + textView.getHint() + "]" : textView.getText();
            System.out.println("  " + text);
        }
    }
}
