/*
 * Loads every group from groups.json under the app data path into a map keyed by name and adds an
 * in-memory Superadmin group. A missing file is first created, seeded with Anonymous and Admin
 * groups and saved, then read back like any other file. The map sorts Anonymous first and other
 * names in String order. Changes made by add or delete reach disk only when save is called, and
 * save skips the Superadmin group.
 */
package rennoren.user;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;

public class Groups {
	private static final int FORMAT_VERSION = 1;
	private final String GROUPS_PATH = RennoRenApp.PULP_PATH + "/groups.json";
	public static final String ANONYMOUS = "Anonymous";
	public static final String SUPERADMIN = "Superadmin";
	public static final String INITIAL_ADMIN_GROUP_NAME = "Admin";
	
	private File groupsFile;
	/**
	 * The custom comparator also defines key equality, so lookups use exact name matches.
	 */
	private Map<String,Group> groups = new TreeMap<String,Group>(new GroupsComparator());

	/**
	 * The file must exist before reading, and the Superadmin group is added only after loading, so
	 * put replaces any group named Superadmin read from the file.
	 */
	public Groups() {
		if (!checkGroupFileExists()) {
			throw new RuntimeException("Couldn't create file " + GROUPS_PATH);
		}
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader; 
		try {
			reader = new BufferedReader(new FileReader(GROUPS_PATH));
		} catch (FileNotFoundException ex) {
			throw new RuntimeException("Couldn't open groups.json (1)");
		}
	    char[] buf = new char[1024];
	    int numRead=0;
	    try {
			// Appends only the numRead characters read each time, since the last read may fill the
			// buffer partly.
			while((numRead=reader.read(buf)) != -1){
			    fileData.append(String.valueOf(buf, 0, numRead));
			    buf = new char[1024];
			}
		    reader.close();
			JSONArray jsonGroups = new JSONObject(fileData.toString()).getJSONArray("groups");
			for (int i=0; i<jsonGroups.length(); i++) {
				Group group = new Group(jsonGroups.getJSONObject(i));
				groups.put(group.getName(), group);
			}
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't open groups.json (3)");
		} catch (JSONException ex) {
			throw new RuntimeException("Couldn't open groups.json (4)");
		}
		// Added on every start because save never writes it.
		initializeSuperadmin();
	}
	
	private void initializeSuperadmin() {
		Group superadminGroup = new Group(SUPERADMIN);
		superadminGroup.setIsSuperadmin(true);
		superadminGroup.setIsAdmin(true);
		superadminGroup.setHasAccess(true);
		superadminGroup.setCanRate(true);
		groups.put(SUPERADMIN, superadminGroup);
	}
	
	/**
	 * Returns false only if creating the file throws IOException. After seeding and saving
	 * defaults it clears the map, so the constructor reloads them from the file it just wrote.
	 */
	private boolean checkGroupFileExists() {
		groupsFile = new File(GROUPS_PATH);
		if (groupsFile.exists()) return true;
		try {
			groupsFile.createNewFile();
			fillDefaultGroups();
			save();
			groups.clear();
			return true;
		} catch (IOException ex) {
		}
		return false;
	}
	
	/**
	 * Both default groups get a null playlist list, meaning access to every playlist; only Admin
	 * gets the admin and rate flags.
	 */
	private void fillDefaultGroups() {
		Group anonymousGroup = new Group(ANONYMOUS);
		anonymousGroup.setIsAdmin(false);
		anonymousGroup.setHasAccess(true);
		anonymousGroup.setAccessPlaylists(null);
		anonymousGroup.setCanRate(false);
		groups.put(ANONYMOUS, anonymousGroup);
		
		Group admin = new Group(INITIAL_ADMIN_GROUP_NAME);
		admin.setIsAdmin(true);
		admin.setHasAccess(true);
		admin.setAccessPlaylists(null);
		admin.setCanRate(true);
		groups.put(INITIAL_ADMIN_GROUP_NAME, admin);
	}
	
	/**
	 * Opening the FileWriter truncates the file, and the whole map is then rewritten. Superadmin
	 * groups are skipped because initializeSuperadmin rebuilds them at startup. The version number
	 * is written, but the constructor does not read it.
	 */
	public void save() {
		JSONObject groupsJson;
		FileWriter fw; 
		try {
			fw = new FileWriter(groupsFile);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't open groups.json (2)");
		}
		try {
			groupsJson = new JSONObject()
				.put("version", FORMAT_VERSION)
				.put("groups", new JSONArray());
			for (Group group : groups.values()) {
				if (!group.isSuperadmin()) {
					groupsJson.append("groups", group);
				}
			}		
			groupsJson.write(fw);
			fw.close();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't save groups.json");
		}
	}
	
	public void delete(String name) {
		groups.remove(name);
	}

	/**
	 * Returns the live map, so changes to it change the registry and reach disk on the next save.
	 */
	public Map<String,Group> getAll() {
		return groups;
	}

	public Group get(String name) {
		return groups.get(name);
	}
	
	public Group getAnonymous() {
		return groups.get(ANONYMOUS);
	}
	public void add(Group group) {
		groups.put(group.getName(), group);
	}

	/**
	 * Puts Anonymous before every other name. Other names use String.compareTo, so with "Admin",
	 * "Anonymous" and "Superadmin" the order is Anonymous, Admin, Superadmin. The equality check
	 * comes first so Anonymous compared with itself gives 0.
	 */
	private class GroupsComparator implements Comparator<String> {
		public int compare(String o1, String o2) {
			if (o1.equals(o2)) {
				return 0;
			} else if (o1.equals(ANONYMOUS)) {
				return -1;
			} else if (o2.equals(ANONYMOUS)) {
				return +1;
			} else {
				return o1.compareTo(o2);
			}
		}
	}
}
