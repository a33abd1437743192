/*
 * Shared progress callback that each of the three view callback interfaces extends.
 */
package app.view;

public interface ProgressListener {

    void onProgress(boolean showProgress, String message);
}
