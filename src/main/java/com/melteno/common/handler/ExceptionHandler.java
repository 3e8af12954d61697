package com.melteno.common.handler;

/**
 * Receives the app's uncaught exceptions (see AppContext.onCreate) and crash-report keys.
 */
public interface ExceptionHandler {
    void onException(Throwable e);

    void setExceptionCustomKey(String key, String value);
}
