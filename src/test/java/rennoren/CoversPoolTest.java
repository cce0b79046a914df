/*
 * Checks that the cover pool, once full, drops its oldest albums first, and that an album put
 * twice counts as one entry.
 */
package rennoren;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoversPoolTest {

	@Test
	public void anAlbumPutTwiceIsDroppedOnceAndTheOldestGoOnBeingDropped() throws Exception {
		// The pool logs what it drops, and the log reads the settings
		TestLibrary.app();
		CoversPool pool = new CoversPool();
		pool.put("Twice", new byte[0]);
		pool.put("Twice", new byte[0]);
		// Twice plus SIZE + 1 albums make SIZE + 2 names, so the two oldest, Twice and Album 1,
		// are the ones expected gone, with Album 2 onward kept.
		for (int i = 1; i <= CoversPool.SIZE + 1; i++) {
			pool.put("Album " + i, new byte[0]);
		}
		assertFalse(pool.containsKey("Twice"));
		assertFalse(pool.containsKey("Album 1"));
		assertTrue(pool.containsKey("Album 2"));
		assertTrue(pool.containsKey("Album " + (CoversPool.SIZE + 1)));
	}
}
