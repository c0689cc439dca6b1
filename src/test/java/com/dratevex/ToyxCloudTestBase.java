package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dratevex.cache.SaveScheduler;
import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.callback.CreateSessionCallback;
import com.dratevex.callback.GetCallback;
import com.dratevex.callback.SaveCallback;
import com.dratevex.entity.Toyx;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import toycloud.ToyxCloud;

/**
 * Each test is an app started anew on a device with an id, with the SDK initialized against the
 * back end's stand-in from stubs/, which starts with the data of its file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ToyxCloudTestBase {
	static final String PUBLIC_KEY = "test-public-key";
	static final String PRIVATE_KEY = "test-private-key";
	static final String REX = "rex-0001";
	static final String KIT = "kit-0002";

	Context context;
	ToyxCloud cloud;

	@Before
	public void startApp() throws Exception {
		// A new app process holds no SDK singletons; the JVM of the tests would keep them.
		for (Class<?> singleton : new Class<?>[] { ToyxCacheManager.class, SaveScheduler.class }) {
			// Reflection on the private static field "instance"; renaming it in either class
			// breaks every test.
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// A new server per test; stopCloud frees its port before the next test starts one.
		cloud = new ToyxCloud(PUBLIC_KEY);
		context = RuntimeEnvironment.getApplication();
		// Sessions are kept per device, so the id must be set before initialize and any
		// createSession.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Dratevex.initialize(context, PUBLIC_KEY, PRIVATE_KEY);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/**
	 * fetch needs a session for this device first, or it fails with NO_DEVICE_SESSION.
	 */
	static Toyx fetched(String toyxId) throws DratevexException {
		Toyx toyx = new Toyx(toyxId);
		toyx.createSession();
		return toyx.fetch();
	}

	/**
	 * Passes only if the call throws a DratevexException with exactly this code; no throw or
	 * another exception type fails.
	 */
	static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(DratevexException.class, call).getCode());
	}

	/** Hands out a callback for a background call and waits until it has been called. */
	static final class Waiter {
		/**
		 * One count: a second call leaves the latch open but overwrites toyx and exception.
		 */
		private final CountDownLatch called = new CountDownLatch(1);
		Toyx toyx;
		DratevexException exception;

		GetCallback get() {
			return new GetCallback() {
				@Override
				public void onFetch(Toyx fetched, DratevexException e) {
					toyx = fetched;
					done(e);
				}
			};
		}

		SaveCallback save() {
			return new SaveCallback() {
				@Override
				public void onSave(DratevexException e) {
					done(e);
				}
			};
		}

		CreateSessionCallback session() {
			return new CreateSessionCallback() {
				@Override
				public void onCreateSession(DratevexException e) {
					done(e);
				}
			};
		}

		private void done(DratevexException e) {
			exception = e;
			called.countDown();
		}

		Waiter await() throws InterruptedException {
			// The 20-second bound turns a callback that never comes into a failure instead of a
			// hung test.
			assertTrue("the callback was not called", called.await(20, TimeUnit.SECONDS));
			return this;
		}
	}
}
