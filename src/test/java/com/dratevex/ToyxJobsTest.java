/*
 * Runs each public job of the SDK against the local back end, as an app calls it. The jobs are
 * initialization with a timeout, sessions, fetch with its background and cached forms, fetching
 * attributes alone, the typed getters and putters, and saving now, in the background and
 * eventually. Background calls are awaited through a Waiter. Results are then checked through a
 * fresh Toyx or through the cache, to see what reached the back end or the files.
 */
package com.dratevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dratevex.api.ToyxAttributes;
import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.entity.ModelSnapshot;
import com.dratevex.entity.Toyx;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** One test a job of the SDK, as an app calls it. */
public class ToyxJobsTest extends ToyxCloudTestBase {

	@Test
	public void initializeWithATimeoutEndsAnUnansweredRequest() throws Exception {
		// The back end is stopped so that a socket which accepts connections but never answers can
		// take its port.
		cloud.stop();
		int port = URI.create(System.getProperty("dratevex.baseUrl")).getPort();
		// Accepts connections in its backlog and never answers.
		try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			// With a timeout of 300 the request must end in DRATEVEX_TIMEOUT within the three
			// seconds checked below, instead of waiting on the silent socket.
			Dratevex.initialize(context, PUBLIC_KEY, PRIVATE_KEY, 300);
			long start = System.nanoTime();
			assertCode(DratevexException.DRATEVEX_TIMEOUT, () -> new Toyx(REX).createSession());
			assertTrue(System.nanoTime() - start < 3_000_000_000L);
		} finally {
			// Sets the timeout back to 5000 so later requests in the run aren't cut short.
			Dratevex.initialize(context, PUBLIC_KEY, PRIVATE_KEY, 5000);
		}
	}

	@Test
	public void aSessionLetsTheDeviceFetch() throws Exception {
		// The back end keys sessions by Toyx id and device, so after createSession on one object,
		// a new object for the same id can fetch.
		assertCode(DratevexException.NO_DEVICE_SESSION, () -> new Toyx(REX).fetch());
		new Toyx(REX).createSession();
		assertTrue(new Toyx(REX).fetch().isDataAvailable());

		Waiter waiter = new Waiter();
		new Toyx(KIT).createSessionInBackground(waiter.session());
		assertNull(waiter.await().exception);
		assertTrue(new Toyx(KIT).fetch().isDataAvailable());
	}

	@Test
	public void fetchFillsTheToyxAndCachesItClean() throws Exception {
		new Toyx(REX).createSession();
		Toyx rex = new Toyx(REX);
		// fetch returns the object it filled, which lets calls be chained.
		assertSame(rex, rex.fetch());
		ModelSnapshot snapshot = rex.getModelSnapshot();
		assertEquals(Long.valueOf(7), snapshot.getId());
		assertEquals("production", snapshot.getEnvironment());
		assertEquals(1700000000000L, snapshot.getTime().getTime());
		assertEquals("Robo Pup", snapshot.getModel().getName());
		assertEquals("Tinker Toys", snapshot.getModel().getCompany().getName());
		assertEquals(new TreeSet<String>(Arrays.asList("awake", "born", "collar", "level", "nickname", "speed", "tricks", "voice")),
				rex.attrNameSet());
		// The cached copy read through ToyxCacheManager holds the fetched values, and the Toyx is
		// clean since nothing changed locally.
		assertEquals("Rex", ToyxCacheManager.getInstance().getCachedToyx(REX).getString("nickname"));
		assertFalse(rex.isDirty());

		new Toyx(KIT).createSession();
		Waiter waiter = new Waiter();
		new Toyx(KIT).fetchInBackground(waiter.get());
		assertNull(waiter.await().exception);
		assertEquals(Long.valueOf(12), waiter.toyx.getModelSnapshot().getId());
		assertEquals("Moon Play", waiter.toyx.getModelSnapshot().getModel().getCompany().getName());
		assertEquals("Nova", waiter.toyx.getString("name"));
		assertEquals("Nova", ToyxCacheManager.getInstance().getCachedToyx(KIT).getString("name"));
		assertFalse(waiter.toyx.isDirty());
	}

	@Test
	public void fetchIfNeededAsksTheBackEndOnlyForWhatIsNotCached() throws Exception {
		new Toyx(REX).createSession();
		new Toyx(KIT).createSession();
		// Nothing is cached yet, so fetchIfNeeded has to ask the back end here.
		assertEquals(3, new Toyx(REX).fetchIfNeeded().getInt("level"));
		Waiter fetching = new Waiter();
		new Toyx(KIT).fetchIfNeededInBackground(fetching.get());
		assertNull(fetching.await().exception);
		assertEquals(9, fetching.toyx.getInt("lives"));

		// With the back end stopped, the same calls can only succeed from the cache filled above.
		cloud.stop();
		assertEquals(3, new Toyx(REX).fetchIfNeeded().getInt("level"));
		Waiter cached = new Waiter();
		new Toyx(KIT).fetchIfNeededInBackground(cached.get());
		assertNull(cached.await().exception);
		assertEquals(9, cached.toyx.getInt("lives"));
	}

	@Test
	public void fetchAttributesBringsWhatTheBackEndHoldsNow() throws Exception {
		Toyx rex = fetched(REX);
		// All three objects hold level 3. elsewhere saves 9, so rex and inBackground stay stale
		// until fetchAttributes runs.
		Toyx inBackground = new Toyx(REX).fetch();
		Toyx elsewhere = new Toyx(REX).fetch();
		elsewhere.putInt("level", 9);
		elsewhere.save();

		// fetchAttributes returns the Toyx it was given, now holding the back end's 9.
		assertSame(rex, ToyxAttributes.fetchAttributes(rex));
		assertEquals(9, rex.getInt("level"));
		Waiter waiter = new Waiter();
		ToyxAttributes.fetchAttributes(inBackground, waiter.get());
		assertNull(waiter.await().exception);
		assertEquals(9, inBackground.getInt("level"));
	}

	@Test
	public void typedAttributesReadAndChange() throws Exception {
		Toyx rex = fetched(REX);
		assertEquals(3, rex.getInt("level"));
		assertEquals(3L, rex.getLong("level"));
		assertEquals(1.5, rex.getDouble("speed"), 0);
		assertEquals(1.5, rex.getNumber("speed").doubleValue(), 0);
		assertTrue(rex.getBoolean("awake"));
		assertEquals("Rex", rex.getString("nickname"));
		assertEquals("Rex", rex.get("nickname"));
		assertEquals(1700000000000L, rex.getDate("born").getTime());
		assertEquals("red", rex.getJSONObject("collar").getString("color"));
		assertEquals("roll", rex.getJSONArray("tricks").getString(1));
		assertArrayEquals("hello toyx".getBytes(), rex.getByte("voice"));

		rex.putInt("level", 7);
		rex.increment("level");
		assertEquals(8, rex.getInt("level"));
		// 8 + 2 gives 10.
		rex.increment("level", 2);
		assertEquals(10, rex.getInt("level"));
		// 5000000000 is past the int range, so this checks that longs are kept whole.
		rex.putLong("level", 5000000000L);
		assertEquals(5000000000L, rex.getLong("level"));
		rex.putDouble("speed", 2.25);
		// 2.25 + 0.5 = 2.75 is exact in binary, hence the zero delta.
		rex.increment("speed", 0.5);
		assertEquals(2.75, rex.getDouble("speed"), 0);
		// An int given to putNumber reads back as 4.0.
		rex.putNumber("speed", 4);
		assertEquals(4.0, rex.getNumber("speed").doubleValue(), 0);
		rex.putBoolean("awake", false);
		assertFalse(rex.getBoolean("awake"));
		rex.put("nickname", "Max");
		assertEquals("Max", rex.getString("nickname"));
		rex.putString("nickname", "Rexy");
		assertEquals("Rexy", rex.get("nickname"));
		// Dates are kept as whole seconds: 1800000000999 ms is stored as "1800000000", so the 999
		// ms are lost and getDate gives 1800000000000.
		rex.putDate("born", new Date(1800000000999L));
		assertEquals("1800000000", rex.get("born"));
		assertEquals(1800000000000L, rex.getDate("born").getTime());
		rex.putJSONObject("collar", new JSONObject().put("color", "blue"));
		assertEquals("blue", rex.getJSONObject("collar").getString("color"));
		rex.putJSONArray("tricks", new JSONArray().put("fetch"));
		assertEquals("fetch", rex.getJSONArray("tricks").getString(0));
		// The array includes (byte) 255 so the round trip covers a byte with its high bit set.
		byte[] voice = { 0, 1, 2, (byte) 255 };
		rex.putByte("voice", voice);
		assertArrayEquals(voice, rex.getByte("voice"));
	}

	@Test
	public void saveAndSaveInBackgroundPutTheValuesOnTheBackEnd() throws Exception {
		Toyx rex = fetched(REX);
		rex.putInt("level", 10);
		// Non-ASCII nicknames check that text survives the save and the fetch unchanged.
		rex.putString("nickname", "Rex \u2605");
		rex.save();
		// save clears the dirty flag once the back end has taken the values.
		assertFalse(rex.isDirty());
		Toyx saved = new Toyx(REX).fetch();
		assertEquals(10, saved.getInt("level"));
		assertEquals("Rex \u2605", saved.getString("nickname"));

		rex.putString("nickname", "Captain \u0141");
		Waiter waiter = new Waiter();
		rex.saveInBackground(waiter.save());
		assertNull(waiter.await().exception);
		assertFalse(rex.isDirty());
		assertEquals("Captain \u0141", new Toyx(REX).fetch().getString("nickname"));
	}

	@Test
	public void saveEventuallyIsUploadedBySaveSchedulerAfterTheSyncInterval() throws Exception {
		Toyx rex = fetched(REX);
		rex.putInt("level", 42);
		// saveEventually writes to the cache and marks the Toyx dirty without uploading yet.
		rex.saveEventually();
		assertTrue(rex.isDirty());
		assertEquals(42, ToyxCacheManager.getInstance().getCachedToyx(REX).getInt("level"));
		// An app restarted reads the same files.
		assertTrue(new ToyxCacheManager() {}.isDirty(REX));

		// SaveScheduler runs on the main looper. After 110 s of simulated time the Toyx is still
		// dirty, and after 120 s it has been uploaded, so the sync interval falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(110));
		assertTrue(rex.isDirty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(rex.isDirty());
		assertEquals(42, new Toyx(REX).fetch().getInt("level"));
	}
}
