package app.view;

import com.swifttechnology.imepaysdk.presentation.view.activity.IMEPayActivity;

public interface ActivityView {

    void dismissProgress();
    /**
     * ResultDialog is a type nested in IMEPayActivity.
     */
    IMEPayActivity.ResultDialog getResultDialog();
}
