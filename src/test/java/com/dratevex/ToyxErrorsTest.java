/*
 * Checks the DratevexException codes raised by calls and by attribute access. Some come back from
 * the back end: an unknown Toyx, an attribute it doesn't have on save, and a wrong public key.
 * Others arise on the device: a Toyx without data, no network, a missing attribute name, and a
 * value that can't convert to the requested type.
 */
package com.dratevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dratevex.entity.Toyx;

import org.junit.Test;

/** The errors that the calls and the attributes give. */
public class ToyxErrorsTest extends ToyxCloudTestBase {

	@Test
	public void callsGiveTheBackEndsAndTheDevicesErrors() throws Exception {
		// No session exists yet, but the unknown id fails first with TOYX_NOT_FOUND.
		assertCode(DratevexException.TOYX_NOT_FOUND, () -> new Toyx("no-such-toyx").fetch());

		Toyx rex = fetched(REX);
		// This adds an attribute the back end doesn't have, so save gets status 400, mapped to
		// UNMODIFICABLE_ATTR_UPDATE. The Toyx stays dirty because nothing was stored.
		rex.fromAttributeJson("[{\"name\": \"wings\", \"value\": \"2\"}]");
		assertCode(DratevexException.UNMODIFICABLE_ATTR_UPDATE, rex::save);
		assertTrue(rex.isDirty());

		// A Toyx that was never fetched has no data, so save fails on the device, and
		// saveInBackground hands the same code to its callback.
		assertCode(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, () -> new Toyx(KIT).save());
		Waiter waiter = new Waiter();
		new Toyx(KIT).saveInBackground(waiter.save());
		assertEquals(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, waiter.await().exception.getCode());

		// With a public key the back end doesn't know, even createSession is refused.
		Dratevex.initialize(context, "wrong-public-key", PRIVATE_KEY);
		assertCode(DratevexException.INVALID_API_KEY, () -> new Toyx(REX).createSession());

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The code is the network error, not the invalid key the back end would give, so the
		// connectivity check happens before any request.
		assertCode(DratevexException.DRATEVEX_NETWORK_ERROR, () -> new Toyx(REX).fetch());
	}

	@Test
	public void attributesNeedDataTheirNameAndAValueThatConverts() throws Exception {
		Toyx empty = new Toyx(REX);
		// Typed getters and putters both need fetched data first.
		assertCode(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, () -> empty.getInt("level"));
		assertCode(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, () -> empty.putInt("level", 1));

		Toyx rex = fetched(REX);
		assertCode(DratevexException.DRATEVEX_ATTR_NOT_FOUND, () -> rex.getString("wings"));
		assertCode(DratevexException.DRATEVEX_ATTR_NOT_FOUND, () -> rex.putString("wings", "2"));
		assertCode(DratevexException.DRATEVEX_ATTR_CAST_ERROR, () -> rex.getInt("nickname"));
		assertCode(DratevexException.DRATEVEX_ATTR_CAST_ERROR, () -> rex.getBoolean("nickname"));
		assertCode(DratevexException.DRATEVEX_ATTR_CAST_ERROR, () -> rex.getDate("nickname"));
		assertCode(DratevexException.DRATEVEX_ATTR_CAST_ERROR, () -> rex.getJSONObject("nickname"));
		// speed holds 1.5, so increment without an amount fails as a cast error, while
		// increment("speed", 0.5) is accepted elsewhere.
		assertCode(DratevexException.DRATEVEX_ATTR_CAST_ERROR, () -> rex.increment("speed"));
	}
}
