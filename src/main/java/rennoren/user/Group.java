/*
 * Holds one user group's permission flags and the playlist ids it may reach, where a null list
 * counts as all playlists. Groups builds instances from JSON and writes them back through
 * toJSONString. The superadmin flag is never read from or written to JSON, so it exists only in
 * memory. The database-aware getters first prune ids the music database no longer names from the
 * stored list.
 */
package rennoren.user;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

import rennoren.RennoRenApp;
import rennoren.db.MusicDatabase;

public class Group implements JSONString {
	/**
	 * Caps how many playlist names the summary looks up and shows.
	 */
	private static final int NUM_PLAYLISTS = 10;
	private String name;
	/**
	 * Not part of the JSON form, so a group loaded from file is never superadmin.
	 */
	private boolean superadmin = false;
	private boolean admin;
	private boolean access;
	private boolean rate;
	/**
	 * Null counts as access to every playlist, as hasFullAccess and the summary's "All Playlists"
	 * show.
	 */
	private List<String> access_playlists = null;
	
	public Group(String name) {
		this.name = name;
	}

	/**
	 * A JSON null for access_playlists restores null, meaning all playlists; a missing key or
	 * wrong type surfaces as a RuntimeException wrapping the JSONException.
	 */
	public Group(JSONObject json) {
		try {
			name = json.getString("name");
			admin = json.getBoolean("admin");
			access = json.getBoolean("access");
			rate = json.getBoolean("rate");
			if (json.get("access_playlists") == JSONObject.NULL) {
				access_playlists = null;
			} else {
				access_playlists = new ArrayList<String>();
				JSONArray accessPlaylistsJson = json.getJSONArray("access_playlists");
				for (int i=0; i<accessPlaylistsJson.length(); i++) {
					access_playlists.add(accessPlaylistsJson.getString(i));
				}
			}

		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isAnonymous() {
		return name.equals(Groups.ANONYMOUS);
	}
	
	public boolean isSuperadmin() {
		return superadmin;
	}
	public void setIsSuperadmin(boolean isSuperadmin) {
		this.superadmin = isSuperadmin;
	}
	public boolean isAdmin() {
		return admin;
	}
	public void setIsAdmin(boolean isAdmin) {
		this.admin = isAdmin;
	}
	
	public boolean hasAccess() {
		return access;
	}
	/**
	 * Full access needs the access flag and a null list; the call also prunes unknown ids from a
	 * non-null list.
	 */
	public boolean hasFullAccess(MusicDatabase db) {
		return hasAccess() && getAccessPlaylists(db) == null;
	}
	/**
	 * Revoking access replaces the list with an empty one, but granting access leaves the list as
	 * it was, so a previously emptied list stays empty.
	 */
	public void setHasAccess(boolean hasAccess) {
		this.access = hasAccess;
		if (!hasAccess) {
			access_playlists = new ArrayList<String>();
		}
	}
	public boolean canRate() {
		return rate;
	}
	public void setCanRate(boolean canRate) {
		this.rate = canRate;
	}

	public List<String> getAccessPlaylists() {
		return access_playlists;
	}
	
	/**
	 * Prunes the stored list in place before returning it, so callers see only ids the database
	 * still names.
	 */
	public List<String> getAccessPlaylists(MusicDatabase db) {
		purgePlaylistsOrphanedEntries(db, access_playlists);
		return access_playlists;
	}
	
	public void setAccessPlaylists(List<String> persistentIds) {
		this.access_playlists = persistentIds;
	}

	public String getAccessPlaylistsSummary(MusicDatabase db) {
		return getPlaylistsSummary(db, access_playlists);
	}
	
	/**
	 * Looks up names for at most the first ten ids and skips unknown ones. With 12 ids all found,
	 * the result is ten names plus ", ..." because 12 > 10. With 3 ids where one is unknown, it
	 * gives two names plus ", ...". A non-empty list with no known names yields an empty string.
	 */
	private String getPlaylistsSummary(MusicDatabase db, List playlists) {
		if (playlists == null) {
			return "All Playlists";
		}
		List<String> subPlaylistsNames = new ArrayList<String>();
		List<String> subPlaylistsPersistentIds = playlists.subList(0, Math.min(playlists.size(), NUM_PLAYLISTS));
		for (String subPlaylistPersistentId : subPlaylistsPersistentIds) {
			String playlistName = db.getPlaylistName(subPlaylistPersistentId);
			if (playlistName != null) {
				subPlaylistsNames.add(playlistName);
			}
		}
		String result = StringUtils.join(subPlaylistsNames, ", ");
		if (playlists.size() > subPlaylistsNames.size()) {
			result += ", ...";
		}
		if (subPlaylistsNames.size() == 0) {
			return "";
		} else {
			return result;
		}
	}

	/**
	 * Collects orphaned ids first and removes them after the loop, because removing during the
	 * for-each would throw ConcurrentModificationException.
	 */
	private void purgePlaylistsOrphanedEntries(MusicDatabase db, List<String> playlistPersistentIds) {
		if (playlistPersistentIds == null) {
			return;
		}
		List<String> entriesToRemove = new ArrayList<String>();
		for (String playlistPersistentId : playlistPersistentIds) {
			if (db.getPlaylistName(playlistPersistentId) == null) {
				entriesToRemove.add(playlistPersistentId);
			}
		}
		for (String playlistPersistentId : entriesToRemove) {
			playlistPersistentIds.remove(playlistPersistentId);
		}
	}

	/**
	 * Asks the global user registry for users whose stored group name equals this name.
	 */
	public List<User> getUsers() {
		return RennoRenApp.users.getFromGroup(name);
	}
	
	public String toJSONString() {
		JSONObject json;
		try {
			json = new JSONObject()
				.put("name", name)
				.put("admin", admin)
				.put("access", access)
				.put("rate", rate);
			// Keeps the null-versus-list distinction in JSON, so the constructor can restore "all
			// playlists".
			if (access_playlists == null) {
				json.put("access_playlists", JSONObject.NULL);
			} else {
				json.put("access_playlists", new JSONArray());
				for (String playlistPersistentId : access_playlists) {
					json.append("access_playlists", playlistPersistentId);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return json.toString();
	}
}
