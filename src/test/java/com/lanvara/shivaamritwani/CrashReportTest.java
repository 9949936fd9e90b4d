/*
 * Checks the crash path from end to end. The default handler in place after the list screen starts
 * receives an exception. It finishes the list, starts the report screen with the report, and ends
 * the process with status 10. The report screen then shows the exception line and a device
 * information section.
 */
package com.lanvara.shivaamritwani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void anUncaughtExceptionOpensTheReportScreenWithTheReport() {
		MA list = Robolectric.buildActivity(MA.class).setup().get();
		// Read after MA's setup, so this is the handler that screen put in place.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager before = System.getSecurityManager();
		// The handler ends with System.exit(10): refused here for this one call, so the test JVM
		// goes on.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			// Left empty so that every other permission check passes and only the exit is refused.
			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("lamp failed"));
			// Reached only if the handler returns without calling System.exit.
			fail("the handler ends the process");
		} catch (SecurityException e) {
			assertEquals("exit 10", e.getMessage());
		} finally {
			// Restored in finally, so later tests run without the refusing manager even when an
			// assertion here fails.
			System.setSecurityManager(before);
		}
		assertTrue(list.isFinishing());
		Intent report = shadowOf(list).getNextStartedActivity();
		assertEquals(AnA.class.getName(), report.getComponent().getClassName());

		AnA screen = Robolectric.buildActivity(AnA.class, report).setup().get();
		String shown = ((TextView) screen.findViewById(R.id.tvError)).getText().toString();
		assertTrue(shown.contains("java.lang.IllegalStateException: lamp failed"));
		assertTrue(shown.contains("DEVICE INFORMATION"));
	}
}
