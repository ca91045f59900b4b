package smarttones.com.sdk;

/**
 * Stand-in for the SmartTones SDK's logger (the SDK is not served): writes to Android's log.
 */
public final class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
