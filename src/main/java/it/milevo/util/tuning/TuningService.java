/*
 * Holds one process-wide default Tuner, lazily creating a new, disabled TunerImpl whenever none is
 * set.
 */
package it.milevo.util.tuning;

public abstract class TuningService {
    static Tuner tuner;

    protected TuningService() {
    }

    public static Tuner getDefaultTuner() {
        if (tuner == null) {
            tuner = new TunerImpl();
        }
        return tuner;
    }

    public static void setDefaultTuner(Tuner tuner) {
        TuningService.tuner = tuner;
    }
}
