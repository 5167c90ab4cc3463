// Stand-in for the ad service's SDK (it can't be had here): starts it and answers at once.
package V;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import a0.InitializationStatus;
import a0.OnInitializationCompleteListener;

public class MobileAds {
    public static void a(Context context, OnInitializationCompleteListener listener) {
        later(() -> listener.a(new InitializationStatus()));
    }

    /** Like the real service, every answer comes after the call returns, on the main looper. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
