package com.cyvotor.framework.utils.log;

/**
 * A Logger printer that prints nothing but decides which records the other printers receive.
 */
public abstract class LevelFilter implements Logger.Printer {

    /**
     * True to let a record of this level through.
     */
    public abstract boolean accept(Logger.Level level);

    /**
     * Filters do not print; Logger consults accept instead.
     */
    @Override
    public final void print(Logger.Level level, String tag, String message) {
    }

    /**
     * Lets through records at or above a minimum level.
     */
    public static class ThresholdFilter extends LevelFilter {
        private final Logger.Level minimum;

        public ThresholdFilter(Logger.Level minimum) {
            // A null minimum lets every level through.
            this.minimum = minimum == null ? Logger.Level.VERBOSE : minimum;
        }

        @Override
        public boolean accept(Logger.Level level) {
            // Relies on the declaration order of Level: minimum WARN accepts WARN and ERROR.
            return level.ordinal() >= minimum.ordinal();
        }
    }
}
