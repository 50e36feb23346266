/*
 * Declares the native entry points of the SysInfosWin32 library and loads that library when the
 * class initializes on Windows. A load failure during initialization is swallowed, so the class
 * still initializes, but any later native call throws UnsatisfiedLinkError, which SysInfos
 * catches. Model and stepping are derived in Java from the native level and revision.
 */
package it.milevo.util.system;

import it.milevo.util.logging.LoggingService;

/**
 * A class containing native methods that interact 
 * with native windows API in order to retrieve some
 * system/process infos.
 */
public class SysInfosWin32 {

    private static final String SILIB = "SysInfosWin32";
    
    /**
     * True only after a successful load(); on other platforms it stays false.
     */
    static private boolean loaded;
    
    public native static int getProcessID();

    public native static long getProcessCPUTime();

    public native static double getProcessCPUUsage();

    public native static long getMemoryLoad();

    public native static long getTotalPhysicalMemory();

    public native static long getAvailablePhysicalMemory();

    public native static long getTotalPageFile();

    public native static long getAvailablePageFile();

    public native static long getTotalVirtualMemory();

    public native static long getAvailableVirtualMemory();

    public native static int getProcessorArchitecture();

    public native static int getProcessorLevel();

    public native static int getProcessorRevision();

    public native static int getNumberOfProcessors();

    public native static long getProcessorType();

    /**
     * Processor model: the high byte of the processor revision,
     * or -1 when the processor level is lower than 5.
     */
    public static int getProcessorModel() {
        // Levels below 5 give -1 instead of splitting the revision.
        if (getProcessorLevel() < 5) {
            return -1;
        }
        int rev = getProcessorRevision();
        // Shifts off the low byte: a revision of 0x0703 gives model 7.
        return rev >> 8;
    }

    /**
     * Processor stepping: the low byte of the processor revision,
     * or -1 when the processor level is lower than 5.
     */
    public static int getProcessorStepping() {
        if (getProcessorLevel() < 5) {
            return -1;
        }
        int rev = getProcessorRevision();
        // Keeps the low byte: a revision of 0x0703 gives stepping 3.
        return (rev & 0xff);
    }

    static {
        try {
            String osName = System.getProperty("os.name");
            // Same os.name test as SysInfos but without the property check, so the library is
            // loaded even when SysInfos has its queries switched off.
            if (osName != null && osName.toLowerCase().startsWith("windows")) {
                load();
            }
        } catch (UnsatisfiedLinkError e) {
            // do nothing
        }
    }
    
    /**
     * Can also be called directly to retry. It logs the outcome and rethrows the error, which only
     * the static initializer discards.
     */
    public static boolean load() throws UnsatisfiedLinkError {
        try {
            // System.loadLibrary searches java.library.path for the platform's file name for
            // SILIB.
            System.loadLibrary(SILIB); // carica i metodi nativi
            loaded = true;
            LoggingService.getDefaultLogger().logInfo(SysInfosWin32.class, "Native lib '" + SILIB + "' loaded correctly!");
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            LoggingService.getDefaultLogger().logWarning(SysInfosWin32.class, "Native lib '" + SILIB + "' not found in 'java.library.path': " +
                            System.getProperty("java.library.path"));
            throw e;
        }
        return loaded;
    }

    public static boolean isCorrectlyLoaded() {
        return loaded;
    }

    /**
     * Calls the native methods directly, so without the library the first print throws
     * UnsatisfiedLinkError.
     */
    public static void printInfos() {
        System.out.println("getProcessCPUUsage: " + getProcessCPUUsage());
        System.out.println("getProcessCPUTime: " + getProcessCPUTime());
        System.out.println("getMemoryLoad: " + getMemoryLoad());
        System.out.println("getTotalPhysicalMemory: " + getTotalPhysicalMemory());
        System.out.println("getAvailablePhysicalMemory: " + getAvailablePhysicalMemory());
        System.out.println("getTotalPageFile: " + getTotalPageFile());
        System.out.println("getAvailablePageFile: " + getAvailablePageFile());
        System.out.println("getTotalVirtualMemory: " + getTotalVirtualMemory());
        System.out.println("getAvailableVirtualMemory: " + getAvailableVirtualMemory());
        System.out.println("getProcessorArchitecture: " + getProcessorArchitecture());
        System.out.println("getProcessorLevel: " + getProcessorLevel());
        System.out.println("getProcessorRevision: " + getProcessorRevision());
        System.out.println("getNumberOfProcessors: " + getNumberOfProcessors());
        System.out.println("getProcessorType: " + getProcessorType());
        System.out.println("getProcessorModel: " + getProcessorModel());
        System.out.println("getProcessorStepping: " + getProcessorStepping());
    }

    public static void main(String[] args) {
        printInfos();

        System.out.println("aaaaa");
        // Integer.toHexString prints lowercase digits with no prefix: 255 prints as ff and 0x10 as
        // 10.
        System.out.println("aaaaa" + Integer.toHexString(255));
        System.out.println("aaaaa" + Integer.toHexString(0x10));
        System.out.println("aaaaa1");
        System.out.println("aaaaa" + Integer.toHexString(0xff));
        System.out.println("aaaaa" + Integer.toHexString(0x10));
        System.out.println("aaaaa2");
    }

}
