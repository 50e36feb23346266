/*
 * Redirects System.out and System.err to a log file and restores the JVM's original streams. init
 * reads the redux.logToFileEnabled property and routes it through setLogToFileEnabled, which calls
 * either the reroute or the reset path. The file path comes from redux.logFileName or is built
 * from the client's configuration path, and it is cached for the life of the manager. Before
 * switching, the reroute saves the original streams in sysOut and sysErr, and the reset puts them
 * back and closes the file stream.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.util.logging.LoggingService;

import java.io.File;
import java.io.PrintStream;

public class LogManager {

    public static final String PROP_REDUX_LOG_FILE = "redux.logFileName";
    public static final String PROP_REDUX_LOG_TO_FILE_ENABLED = "redux.logToFileEnabled";

    PrintStream sysOut;
    PrintStream sysErr;
    PrintStream customOut;
    PrintStream customErr;
    Application application;

    String defaultLogFile;

    public LogManager(Application application) {
        this.application = application;
    }

    /**
     * initialize the LogManager, it attempt to make a reroute of standard output
     * 
     * @return true if initialization is complete
     */
    public synchronized boolean init() {
        // sysOut is set by any reroute attempt and is never cleared, not even by a reset. Once a
        // reroute has been attempted, init refuses to run again; after a disabled init it can
        // still run.
        if (sysOut != null) {
            LoggingService.getDefaultLogger().logWarning(this, "Already initialized ...");
            return false;
        }

        String bool = System.getProperty(PROP_REDUX_LOG_TO_FILE_ENABLED);
        if (bool != null) {
            bool = bool.trim();
        }

        // A missing value, or any value other than "true" in any case, takes the disable path.
        // That returns true even when nothing was ever rerouted.
        return setLogToFileEnabled("true".equalsIgnoreCase(bool));
    }

    /**
     * Computed on the first call and cached, so the millisecond timestamp in the name is fixed
     * from then on. The path is built with backslash separators; the file ends in .txt when only
     * the temporary configuration loader exists and in .log otherwise.
     */
    public String getDefaultLogFilePath() {
        if (defaultLogFile == null) {
            String logFile = System.getProperty(PROP_REDUX_LOG_FILE);
            if (logFile == null || logFile.length() == 0) {
                if (application.getConfigurationDataloader() == null) {
                    logFile = application.getTemporaryConfigurationDataloader().getClientFinalPath() + "log\\QTLog_" + System.currentTimeMillis() + "_.txt";
                } else {
                    logFile = application.getConfigurationDataloader().getClientFinalPath() + "log\\QTLog_" + System.currentTimeMillis() + "_.log";
                }
            }
            defaultLogFile = logFile;
        }
        return defaultLogFile;
    }

    boolean logToFileEnabled = false;

    /**
     * enables or disables the reroute of the standard output to the log file
     * 
     * @param logToFileEnabled
     * @return
     */
    public boolean setLogToFileEnabled(boolean logToFileEnabled) {
        // The flag is stored before the switch, so it reports the requested state even when the
        // switch then fails.
        this.logToFileEnabled = logToFileEnabled;
        if (!logToFileEnabled) {
            return resetWithOriginalStandardOutput();
        } else {
            return rerouteStandardOutput();
        }
    }

    /**
     * 
     * @return true if enabled or flase otherwise
     */
    public boolean isLogToFileEnabled() {
        return logToFileEnabled;
    }

    /**
     * switches the standard output and the standard error to the log file
     * 
     * @return
     */
    public synchronized boolean rerouteStandardOutput() {

        String logFile = getDefaultLogFilePath();

        // A blank path counts as success, and no redirect is made.
        if (logFile == null || (logFile = logFile.trim()).length() == 0) {
            return true;
        }

        PrintStream out = null;
        PrintStream err;
        try {
            File file = new File(logFile);

            if (file.getParentFile().exists() == false) {
                file.getParentFile().mkdirs();
            }

            // PrintStream(File) truncates an existing file of the same name; the timestamp in the
            // default name keeps separate runs apart.
            out = new PrintStream(file);
        } catch (Throwable e) {
            LoggingService.getDefaultLogger().logError(this, "Unable to create log file: " + logFile);
            LoggingService.getDefaultLogger().logError(this, "Standard output redirect disabled");
            LoggingService.getDefaultLogger().logError(this, e);
            resetWithOriginalStandardOutput();
            return false;
        }

        // Output and errors share one stream, so both go to the same file in the order they are
        // written.
        err = out;

        boolean rslt = rerouteStandardOutput(out, err);
        return rslt;
    }

    /**
     * initialize the LogManager, it attempt to make a reroute of standard output and standard error to the specified streams
     * 
     * @param out standard output stream
     * @param err standard error stream
     * @return true if initialization is complete
     */
    protected synchronized boolean rerouteStandardOutput(PrintStream out, PrintStream err) {

        // The current streams are saved as the originals on every call, before the switch is
        // attempted.
        sysOut = System.out;
        sysErr = System.err;

        try {
            LoggingService.getDefaultLogger().logInfo(this, "Rerouting standard output ....");
            System.setOut(out);
            System.setErr(err);
            customOut = out;
            customErr = err;
            return true;
        } catch (Throwable e) {
            LoggingService.getDefaultLogger().logError(this, "Unable to redirect standard output");
            LoggingService.getDefaultLogger().logError(this, e);
            resetWithOriginalStandardOutput();
            return false;
        }
    }

    /**
     * resets the standard output and error, rerouting them to the original streams
     * 
     * @return
     */
    public synchronized boolean resetWithOriginalStandardOutput() {

        // Nothing to restore when no reroute has happened.
        if (sysOut == null) {
            LoggingService.getDefaultLogger().logDebug(this, "Not initialized, nothing to reset ...");
            return true;
        }

        try {
            System.setOut(sysOut);
            System.setErr(sysErr);
            // Each custom field is nulled after closing, so a second reset does not close the
            // stream again. Both fields point at the same stream, and closing an already closed
            // PrintStream has no effect.
            if (customOut != null) {
                try {
                    customOut.close();
                    customOut = null;
                } catch (Exception e) {
                    LoggingService.getDefaultLogger().logError(this, e);
                }
            }
            if (customErr != null) {
                try {
                    customErr.close();
                    customErr = null;
                } catch (Exception e) {
                    LoggingService.getDefaultLogger().logError(this, e);
                }
            }
        } catch (Exception e) {
            LoggingService.getDefaultLogger().logError(this, e);
        }
        return true;
    }

    public static void main(String[] args) {
        // Manual check with a null application. Unless redux.logToFileEnabled is also set to true,
        // init takes the disable path and "ciao" goes to the console.
        System.setProperty(PROP_REDUX_LOG_FILE, "c:\\aaa\\aaaa\\aaa.txt");
        LogManager lm = new LogManager(null);
        lm.init();
        System.out.println("ciao");
    }
}
