package rennoren;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Singleton class. Provides short random ids for playlist and song links,
 * used in URLs instead of the real ids. The ids expire after some time.
 */
public class LinkIds {

	/**
	 * With 36 symbols and 5 characters there are 36^5 = 60,466,176 possible ids.
	 */
	private static final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int NUM_CHARS = 5;
	private static Random random = new SecureRandom();

	private static final int HOURS_EXPIRATION = 6;
	private static LinkIds instance;

	private Map<String, LinkProperties> playlistsIds = new HashMap<String, LinkProperties>();
	private Map<String, LinkProperties> songsIds = new HashMap<String, LinkProperties>();

	private LinkIds() {
	}

	/**
	 * The instance is created lazily on first call without locking.
	 */
	public static LinkIds getInstance() {
		if (instance == null)
			instance = new LinkIds();
		return instance;
	}

	public void expireOldPlaylistLinks() {
		Calendar now = Calendar.getInstance();
		// Keys are collected first and removed afterwards, because removing from the map while
		// iterating its entry set would throw.
		List<String> idsToExpire = new ArrayList<String>();

		// Clean up the ids structure: get rid of expired ids
		for (Map.Entry<String, LinkProperties> linkIdObj : playlistsIds
				.entrySet())
			if (linkIdObj.getValue().expiration.compareTo(now) < 0)
				idsToExpire.add(linkIdObj.getKey());

		expireIds(playlistsIds, idsToExpire);
	}

	public void expireOldSongsLinks() {
		Calendar now = Calendar.getInstance();
		List<String> idsToExpire = new ArrayList<String>();

		// Clean up the ids structure: get rid of expired ids
		for (Map.Entry<String, LinkProperties> linkIdObj : songsIds.entrySet())
			if (linkIdObj.getValue().expiration.compareTo(now) < 0)
				idsToExpire.add(linkIdObj.getKey());

		expireIds(songsIds, idsToExpire);
	}

	private void expireIds(Map<String, LinkProperties> ids,
			List<String> idsToExpire) {
		for (String key : idsToExpire)
			ids.remove(key);
	}

	public String getPlaylistLinkId(String playlistPersistentId) {
		// Generate the playlist id
		String uniqueId = getUniqueId();
		Calendar expiration = Calendar.getInstance();
		// Each link stays valid for 6 hours from when it was handed out, after which the next
		// expire call removes it.
		expiration.add(Calendar.HOUR, HOURS_EXPIRATION);
		// Ids are not checked for collisions, so a repeated random id replaces the earlier
		// mapping.
		playlistsIds.put(uniqueId, new LinkProperties(playlistPersistentId,
				expiration));

		// Return it
		return uniqueId;
	}

	public String getPlaylistPersistentId(String playlistLinkId) {
		LinkProperties linkProperties = playlistsIds.get(playlistLinkId);
		if (linkProperties == null)
			return null;
		else
			return linkProperties.id;
	}

	public String getSongLinkId(String songId) {
		// Generate the song id
		String uniqueId = getUniqueId();
		Calendar expiration = Calendar.getInstance();
		expiration.add(Calendar.HOUR, HOURS_EXPIRATION);
		songsIds.put(uniqueId, new LinkProperties(songId, expiration));

		// Return it
		return uniqueId;
	}

	/**
	 * Returns null for unknown or already expired link ids.
	 */
	public String getSongId(String songLinkId) {
		LinkProperties linkProperties = songsIds.get(songLinkId);
		if (linkProperties == null)
			return null;
		else
			return linkProperties.id;
	}

	private static String getUniqueId() {
		char[] buf = new char[NUM_CHARS];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = chars
					.charAt(random.nextInt(chars.length()));
		}
		return new String(buf);
	}

	private static class LinkProperties {
		public String id;
		public Calendar expiration;

		LinkProperties(String id, Calendar expiration) {
			this.id = id;
			this.expiration = expiration;
		}
	}

}
