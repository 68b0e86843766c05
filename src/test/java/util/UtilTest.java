/*
 * Exercises Util on the Robolectric application: its one-record data store, loading assets as
 * bytes, and playing a sound that is not there.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	private final Util util = new Util();

	@Test
	public void fileStoreAndAssets()
	{
		util.init(RuntimeEnvironment.getApplication());
		// Opening a store that does not exist yet returns false, and the second open returns true.
		assertFalse(util.open_data_RMS("store"));
		assertTrue(util.open_data_RMS("store"));
		byte[] saved = { 1, 2, 3, 4 };
		util.write_data_RMS(saved, saved.length);
		byte[] read = new byte[4];
		util.read_data_RMS(read, read.length);
		assertArrayEquals(saved, read);

		// loadData returns the asset's whole contents, 4170 bytes here, and null when the asset is
		// missing.
		assertEquals(4170, util.loadData("snd/2.mp3").length);
		assertNull(util.loadData("snd/9.mp3"));
	}

	@Test
	public void missingSoundFailsEveryTime()
	{
		util.init(RuntimeEnvironment.getApplication());
		util.set_sound(true);
		// With sound on, sound 3 fails on each call, so a first failure is not remembered as
		// success.
		assertFalse(util.play_mp3(3));
		assertFalse(util.play_mp3(3));
	}
}
