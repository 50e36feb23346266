package it.milevo.util.tuning;

/**
 * Logger per le statistiche del tuner.
 */
public interface TunerLogger {

    boolean isEnabled();

    void setEnabled(boolean tunedEnabled);

    /**
     * Called for each sampled entry on every logging pass.
     */
    void logStatInfo(EventStatInfo eventStatInfo);

    /**
     * Receives each event of finished threads during gathering.
     */
    void logEvent(TunedEvent tunedEvent);
}
