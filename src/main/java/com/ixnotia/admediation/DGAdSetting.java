/*
 * Holds static switches for debug and test-ad mode, plus one handler that receives reported
 * exceptions. DGAdAssert reads both: it records through recordException and throws only when debug
 * is on.
 */
package com.ixnotia.admediation;

/**
 * The mediation's switches (debug, test ads) and where its exceptions are reported.
 */
public class DGAdSetting {

    public interface ExceptionHandler {
        void onException(Throwable throwable);

        void setExceptionCustomKey(String key, String value);
    }

    /**
     * Both switches start off until the app sets them.
     */
    private static boolean sDebug = false;
    private static boolean sTestAdModel = false;
    private static ExceptionHandler sExceptionHandler;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isTestAdModel() {
        return sTestAdModel;
    }

    public static void setTestAdModel(boolean testAdModel) {
        sTestAdModel = testAdModel;
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        sExceptionHandler = handler;
    }

    public static void recordException(String message) {
        // Without a handler the message is dropped; with one it arrives wrapped in a new Exception
        // whose stack trace starts here.
        if (sExceptionHandler != null) sExceptionHandler.onException(new Exception(message));
    }
}
