package it.milevo.util.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class LoggingServiceTest {
	PrintStream out = System.out;

	@After
	public void restore() {
		System.setOut(out);
		LoggingService.setDefaultLogger(null);
	}

	@Test
	public void defaultLoggerWritesInfoButNotDebugUntilEnabled() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		LoggingService.setDefaultLogger(null);
		Logger logger = LoggingService.getDefaultLogger();
		logger.logInfo(LoggingServiceTest.class, "hello");
		logger.logDebug(this, "hidden");
		logger.setLoggingDebug(true);
		logger.logDebug(this, "shown");
		String text = buf.toString();
		assertTrue(text, text.contains("INFO [it.milevo.util.logging.LoggingServiceTest] hello"));
		assertFalse(text, text.contains("hidden"));
		assertTrue(text, text.contains("DEBUG [it.milevo.util.logging.LoggingServiceTest] shown"));
	}
}
