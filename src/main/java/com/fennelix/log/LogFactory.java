package com.fennelix.log;

/**
 * Thin wrapper over android.util.Log; each logger tags its lines with the simple name of its class.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }

    public static class Log {
        private final String tag;

        private Log(String tag) {
            this.tag = tag;
        }

        public void verbose(String message) {
            android.util.Log.v(tag, message);
        }

        public void debug(String message) {
            android.util.Log.d(tag, message);
        }

        public void error(String message) {
            android.util.Log.e(tag, message);
        }

        public void error(String message, Throwable throwable) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
