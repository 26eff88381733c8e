/*
 * Shows long toasts through the application context and keeps one Toast, cancelling the previous
 * toast so that a new message replaces it instead of queueing behind it.
 */
package app.ads;

import android.widget.Toast;

import com.hk43420.race668.MyApplication;

public class ToastHelper {
    private static ToastHelper instance;
    private Toast toast = null;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    //Show toast message
    public void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_LONG);
        if (toast != null) {
            toast.show();
        }
    }
}
