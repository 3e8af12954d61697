package com.melteno.common;

import android.content.Context;

import com.melteno.common.handler.ExceptionHandler;

/**
 * What AppContext is started with: the app's context, the debug and log switches, the class name
 * of the game activity and the handler of uncaught exceptions.
 */
public class AppConfig {
    final Context context;
    final String gameActivityClass;
    private final boolean isDebug;
    private final boolean isEnableLog;
    ExceptionHandler exceptionHandler;

    public AppConfig(Context context, boolean isDebug, boolean isEnableLog, String gameActivityClass) {
        this.context = context.getApplicationContext();
        this.isDebug = isDebug;
        this.isEnableLog = isEnableLog;
        this.gameActivityClass = gameActivityClass;
    }

    public void setExceptionHandler(ExceptionHandler handler) {
        this.exceptionHandler = handler;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isEnableLog() {
        return isEnableLog;
    }
}
