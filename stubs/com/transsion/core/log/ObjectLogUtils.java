package com.transsion.core.log;

import android.util.Log;

/**
 * Replacement for Transsion's core library (not served here): a logger with a global tag, an on/off
 * switch, an optional head line naming the caller and an optional border around each message.
 */
public class ObjectLogUtils {

    private static final String BORDER = "────────────────────────────────────────────────────────";

    private final Builder builder;

    private ObjectLogUtils(Builder builder) {
        this.builder = builder;
    }

    public Builder getBuilder() {
        return builder;
    }

    public void v(Object msg) {
        log(Log.VERBOSE, msg);
    }

    public void d(Object msg) {
        log(Log.DEBUG, msg);
    }

    public void i(Object msg) {
        log(Log.INFO, msg);
    }

    public void e(Object msg) {
        log(Log.ERROR, msg);
    }

    private void log(int priority, Object msg) {
        if (!builder.logSwitch) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (builder.logHeadSwitch) {
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            text = Thread.currentThread().getName() + ", " + caller.getClassName() + "." + caller.getMethodName()
                    + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")\n" + text;
        }
        if (builder.borderSwitch) {
            text = BORDER + "\n" + text + "\n" + BORDER;
        }
        Log.println(priority, builder.globalTag, text);
    }

    public static class Builder {
        private String globalTag = "ObjectLogUtils";
        private boolean logSwitch = true;
        private boolean logHeadSwitch;
        private boolean borderSwitch;

        public Builder setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Builder setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}
