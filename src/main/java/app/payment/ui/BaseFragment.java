/*
 * Keyboard helpers for screens that extend this class.
 */
package app.payment.ui;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A framework Fragment, like the progress dialog, so one FragmentManager hosts every screen.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The fragment must be attached and have a created view, since both getActivity and getView
     * are used without checks.
     */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Takes the input manager from the view's own context, so it works before the fragment's view
     * is laid out.
     */
    protected void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
