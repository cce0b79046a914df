package rennoren;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/** Fixed-size pool of album covers. When full, the oldest added album is dropped.
 */
public class CoversPool {
	public static int SIZE = 50;
	private Map map = new HashMap();
	private Queue<String> albumNames = new LinkedList<String>();
	
	public boolean containsKey(String album) {
		return map.containsKey(album);
	}

	public synchronized void put(String album, byte[] cover) {
		// An album already in the pool keeps its one place in the queue, so the queue and the map
		// stay the same size
		if (map.containsKey(album)) {
			map.put(album, cover);
			return;
		}
		// Eviction happens only at exactly SIZE entries, so with SIZE 50 the 51st distinct album
		// drops the first one added.
		if (map.size() == SIZE) {
			Logger.debug("CoversPool filled: dumping \"" + albumNames.element() + "\"");
			// Remove oldest element
			map.remove(albumNames.remove());
		}

		// Add new element
		albumNames.offer(album);
		map.put(album, cover);
	}

	/**
	 * @return The byte[] to the cover, or null if that album is not in the pool
	 */
	public byte[] get(String album) {
		return (byte[]) map.get(album);
	}
}
