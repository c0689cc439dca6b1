/*
 * Runs the SDK end to end as an app would. It starts a local back end that serves Toyx data, gives
 * the Robolectric device an id and initializes the SDK with a key pair. It then opens a session on
 * one Toyx, fetches it and prints its model and typed attributes, changes two attributes, saves,
 * reads them back through a new Toyx object, and prints the error code for an unknown id. The back
 * end is stopped in finally so a failing step doesn't leave its port bound.
 */
package com.dratevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dratevex.entity.Model;
import com.dratevex.entity.Toyx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import toycloud.ToyxCloud;

/**
 * The README's example: an app's use of the SDK against the stand-in back end in stubs/.
 * Run it with: mvn -B test -Dtest=DratevexExample
 */
@RunWith(RobolectricTestRunner.class)
public class DratevexExample {

	@Test
	public void run() throws Exception {
		// This key must match the public key passed to Dratevex.initialize, or the back end
		// answers every request with an invalid key error.
		ToyxCloud cloud = new ToyxCloud("example-public-key");
		try {
			// The host's part: the application context and the device's id.
			Context context = RuntimeEnvironment.getApplication();
			shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

			Dratevex.initialize(context, "example-public-key", "example-private-key");

			Toyx toyx = new Toyx("rex-0001");
			// createSession has to come before fetch, because the back end refuses a fetch from a
			// device that has no session on that Toyx.
			toyx.createSession();
			toyx.fetch();
			Model model = toyx.getModelSnapshot().getModel();
			System.out.println("Toyx " + toyx.getToyxId() + " is a " + model.getName() + " by " + model.getCompany().getName());
			// getDate gives a Date, and dividing its milliseconds by 1000 prints the birth time in
			// seconds.
			System.out.println("level: " + toyx.getInt("level") + ", speed: " + toyx.getDouble("speed")
					+ ", awake: " + toyx.getBoolean("awake") + ", nickname: " + toyx.getString("nickname")
					+ ", born: " + toyx.getDate("born").getTime() / 1000);

			toyx.increment("level");
			toyx.putString("nickname", "Rex the Brave");
			toyx.save();
			System.out.println("saved");

			// A new object for the same id needs no new session, since the back end keys sessions
			// by Toyx id and device id, not by object.
			Toyx again = new Toyx("rex-0001").fetch();
			System.out.println("fetched again, level: " + again.getInt("level") + ", nickname: " + again.getString("nickname"));

			try {
				// No session is created for this id; the back end looks up the Toyx before it
				// checks sessions, so the failure is TOYX_NOT_FOUND.
				new Toyx("no-such-toyx").fetch();
			} catch (DratevexException e) {
				System.out.println("fetching an unknown id gives error code " + e.getCode());
			}
		} finally {
			cloud.stop();
		}
	}
}
