// Stand-in for the Kingdee Cosmic platform: Log over java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new JulLog(Logger.getLogger(clazz.getName()));
    }

    private static final class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg) {
            log(Level.INFO, msg, null);
        }

        @Override
        public void info(String format, Object... args) {
            format(Level.INFO, format, args);
        }

        @Override
        public void error(String msg) {
            log(Level.SEVERE, msg, null);
        }

        @Override
        public void error(String msg, Throwable t) {
            log(Level.SEVERE, msg, t);
        }

        @Override
        public void error(Throwable t) {
            log(Level.SEVERE, String.valueOf(t), t);
        }

        @Override
        public void error(String format, Object... args) {
            format(Level.SEVERE, format, args);
        }

        private void format(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable thrown = null;
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while (args != null && i < args.length && (at = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, at).append(args[i++]);
                from = at + 2;
            }
            sb.append(format.substring(from));
            log(level, sb.toString(), thrown);
        }

        private void log(Level level, String msg, Throwable thrown) {
            logger.logp(level, logger.getName(), null, msg, thrown);
        }
    }
}
