/*
 * Checks that the SDK's log level filters DratevexLog: at level none neither info nor error
 * reaches the DRATEVEX_LOG tag, and at level info both do.
 */
package com.dratevex;

import static org.junit.Assert.assertEquals;

import com.dratevex.cache.DratevexLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DratevexLogTest {

	@Test
	public void theLogLevelChoosesWhatIsLogged() {
		try {
			Dratevex.setLogLevel(Dratevex.LOG_LEVEL_NONE);
			DratevexLog.logInfo("info");
			DratevexLog.logError("error");
			assertEquals(0, ShadowLog.getLogsForTag("DRATEVEX_LOG").size());

			Dratevex.setLogLevel(Dratevex.LOG_LEVEL_INFO);
			DratevexLog.logInfo("info");
			DratevexLog.logError("error");
			// The count is exactly two because the none level let nothing through above.
			assertEquals(2, ShadowLog.getLogsForTag("DRATEVEX_LOG").size());
		} finally {
			// Sets the error level again so that later tests in this JVM don't log at info.
			Dratevex.setLogLevel(Dratevex.LOG_LEVEL_ERROR);
		}
	}
}
