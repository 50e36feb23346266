/*
 * Static facade over the native methods of SysInfosWin32 that reports process, memory and
 * processor figures as sentinel values instead of exceptions. The win32 flag, fixed once in the
 * static initializer from os.name and a system property, decides whether a native call is tried at
 * all. When the flag is false, every query returns -1. Any Throwable from the native side, such as
 * UnsatisfiedLinkError when the library did not load, is logged as a warning and turned into -2.
 * Total physical memory is fetched once and cached in totMem; every other figure is queried on
 * each call.
 */
package it.milevo.util.system;

import it.milevo.util.logging.LoggingService;

/**
 * A class containing methods that interact with native system architecture, 
 * operating system API's and the JVM.<br/>
 * Native informations are retrieved through the SysInfosWin32 native library
 * (see the {@link SysInfosWin32} class).
 * 
 * @see SysInfosWin32
 */
public class SysInfos {

    /**
     * Architecture codes to compare with the value returned by getProcessorArchitecture().
     */
    public static final int PROCESSOR_ARCHITECTURE_INTEL = 0;

    public static final int PROCESSOR_ARCHITECTURE_MIPS = 1;

    public static final int PROCESSOR_ARCHITECTURE_ALPHA = 2;

    public static final int PROCESSOR_ARCHITECTURE_PPC = 3;

    public static final int PROCESSOR_ARCHITECTURE_SHX = 4;

    public static final int PROCESSOR_ARCHITECTURE_ARM = 5;

    public static final int PROCESSOR_ARCHITECTURE_IA64 = 6;

    public static final int PROCESSOR_ARCHITECTURE_ALPHA64 = 7;

    public static final int PROCESSOR_ARCHITECTURE_MSIL = 8;

    public static final int PROCESSOR_ARCHITECTURE_AMD64 = 9;

    public static final int PROCESSOR_ARCHITECTURE_IA32_ON_WIN64 = 10;

    public static final int PROCESSOR_ARCHITECTURE_UNKNOWN = 0xffff;

    /**
     * Processor type codes to compare with the value returned by getProcessorType().
     */
    public static final int PROCESSOR_INTEL_386 = 386;

    public static final int PROCESSOR_INTEL_486 = 486;

    public static final int PROCESSOR_INTEL_PENTIUM = 586;

    public static final int PROCESSOR_INTEL_PENTIUM2 = 686;

    public static final int PROCESSOR_INTEL_PENTIUM3 = 786;

    public static final int PROCESSOR_MIPS_R4000 = 4000;

    public static final int VER_PLATFORM_WIN32_NT = 2;

    public static final int VER_PLATFORM_WIN32_WINDOWS = 1;

    /**
     * Set only by the static initializer; no method here changes it later.
     */
    static boolean win32;

    static {
        String osName = System.getProperty("os.name");
        // Case-insensitive prefix match: any os.name starting with windows, in any letter case,
        // turns the flag on.
        if (osName != null && osName.toLowerCase().startsWith("windows")) {
            win32 = true;
        }
        // Opt-out switch. Boolean.parseBoolean is true only for true in any letter case, so
        // setting the property to false, no or 0 disables all native queries, even on Windows.
        String propValue = System.getProperty("redux.SysInfo.Enabled", "true");
        if (!Boolean.parseBoolean(propValue)) {
        	win32 = false;
        }
    }

    /**
     * Every getter below follows this pattern: -1 means the call was not tried, -2 means the
     * native call threw, and any other value is passed through from the native side.
     */
    public static int getProcessID() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessID();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		// Throwable is caught, not just Exception, because a missing native method surfaces as
    		// an Error.
    		return -2;
    	}
    }

    public static long getProcessCPUTime() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessCPUTime();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    /**
     * In this method the sentinels come back as -1.0 and -2.0.
     */
    public static double getProcessCPUUsage() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessCPUUsage();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getMemoryLoad() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getMemoryLoad();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    /**
     * Cache for getTotalPhysicalMemory; 0 means the value has not been fetched yet.
     */
    static long totMem;
    public static long getTotalPhysicalMemory() {
        // Only 0 triggers a fetch. After the first call, -1 or -2 stays cached for good, while a
        // native result of 0 is fetched again on every call.
        if (totMem == 0) {
            totMem = getTotalPhysicalMemory_0();
        }
        return totMem;
    }
    
    static long getTotalPhysicalMemory_0() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getTotalPhysicalMemory();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getAvailablePhysicalMemory() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getAvailablePhysicalMemory();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getTotalPageFile() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getTotalPageFile();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getAvailablePageFile() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getAvailablePageFile();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getTotalVirtualMemory() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getTotalVirtualMemory();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getAvailableVirtualMemory() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getAvailableVirtualMemory();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static int getProcessorArchitecture() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorArchitecture();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static int getProcessorLevel() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorLevel();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static int getProcessorRevision() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorRevision();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static int getNumberOfProcessors() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getNumberOfProcessors();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static long getProcessorType() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorType();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    /**
     * SysInfosWin32 computes model and stepping in Java from the level and revision; the call
     * still sits behind the same guard.
     */
    public static int getProcessorModel() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorModel();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    public static int getProcessorStepping() {
    	try {
	        if (! isWin32()) {
	            return -1;
	        }
	        return SysInfosWin32.getProcessorStepping();
    	} catch (Throwable t) {
    		LoggingService.getDefaultLogger().logWarning(SysInfos.class, t);
    		return -2;
    	}
    }

    /**
     * Reflects the platform check and the property, not whether the native library loaded;
     * SysInfosWin32.isCorrectlyLoaded reports that.
     */
    public static boolean isWin32() {
        return win32;
    }

    public static void main(String[] args) {
        System.out.println("==>" + getMemoryLoad());
        System.out.println("==>" + getProcessCPUUsage());
        System.out.println("==>" + getProcessCPUTime());
        
        // Prints all JVM system properties after the three sample queries.
        System.out.println("==>" + System.getProperties());
    }

}
