/*
 * Keeps every account from users.json under the app data path in a map sorted by username, plus
 * one unsaved anonymous user and helpers for the superadmin account. The constructor creates an
 * empty file if needed, reads every user, and then builds the anonymous user from the Anonymous
 * group, so the group registry must already be loaded. Logins go through get with a clear
 * password. add and delete change only the map, while save, setSuperadmin and removeSuperadmin
 * write the file.
 */
package rennoren.user;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;

public class Users {
	private static final int FORMAT_VERSION = 1;
	private static final String USERS_PATH = RennoRenApp.PULP_PATH + "/users.json";
	private static final String SUPERADMIN_FULLNAME = "Superadmin user";

	private File usersFile;
	/**
	 * Keyed by username, so adding a user with an existing name replaces the earlier entry.
	 */
	private Map<String,User> users = new TreeMap<String,User>();
	private User anonymous;
	
	public Users() {
		if (!checkUsersFileExists()) {
			throw new RuntimeException("Couldn't create file " + USERS_PATH);
		}
		try {
			// Opens and closes the file once so an unreadable file fails with a clear message
			// before parsing starts.
			new FileInputStream(USERS_PATH).close();
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't open users.json (1)");
		}
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader; 
		try {
			reader = new BufferedReader(new FileReader(USERS_PATH));
		} catch (FileNotFoundException ex) {
			throw new RuntimeException("Couldn't open users.json (1)");
		}
	    char[] buf = new char[1024];
	    int numRead=0;
	    try {
			// Appends only the characters actually read, since the final read may fill the buffer
			// partly.
			while((numRead=reader.read(buf)) != -1){
			    fileData.append(String.valueOf(buf, 0, numRead));
			    buf = new char[1024];
			}
		    reader.close();
			JSONArray jsonUsers = new JSONObject(fileData.toString()).getJSONArray("users");
			for (int i=0; i<jsonUsers.length(); i++) {
				User user = new User(jsonUsers.getJSONObject(i));
				users.put(user.getUsername(), user);
			}
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't open users.json (3)");
		} catch (JSONException ex) {
			throw new RuntimeException("Couldn't open users.json (4)");
		}
		initializeAnonymous();
	}
	
	/**
	 * The anonymous user has no username or password and is not in the map, so it is never saved.
	 * setGroupObj reads the group's name, so a missing Anonymous group fails here.
	 */
	private void initializeAnonymous() {
		anonymous = new User();
		anonymous.setFullname("Anonymous user");
		anonymous.setGroupObj(RennoRenApp.groups.get(Groups.ANONYMOUS));
	}
	
	public User getAnonymous() {
		return anonymous;
	}
	
	/**
	 * Returns the first user in username order whose group has the superadmin flag, or null if
	 * there is none.
	 */
	public User getSuperadmin() {
		for (User user : users.values()) {
			if (user.getGroup().isSuperadmin()) {
				return user;
			}
		}
		return null;
	}
	
	/**
	 * Removes existing superadmins first, which saves once, then adds the new account and saves
	 * again. The name Superadmin resolves to the in-memory group that Groups builds.
	 */
	public void setSuperadmin(String username, String password) {
		removeSuperadmin();
		User superadmin = new User();
		superadmin.setUsername(username);
		superadmin.setEmail("");
		superadmin.setFullname(SUPERADMIN_FULLNAME);
		superadmin.setClearPassword(password);
		superadmin.setGroup(Groups.SUPERADMIN);
		add(superadmin);
		save();
	}
	
	/**
	 * Collects usernames first, then removes them, so the map is not changed while its entries are
	 * iterated.
	 */
	public void removeSuperadmin() {
		List<String> removeUsers = new ArrayList<String>();
		for (Map.Entry<String,User> userEntry : users.entrySet()) {
			if (userEntry.getValue().getGroup().isSuperadmin()) {
				removeUsers.add(userEntry.getKey());
			}
		}
		for (String username : removeUsers) {
			users.remove(username);
		}
		save();
	}
	
	/**
	 * A new file is given an empty users array by save, so the constructor's parse that follows
	 * succeeds.
	 */
	private boolean checkUsersFileExists() {
		usersFile = new File(USERS_PATH);
		if (usersFile.exists()) return true;
		try {
			usersFile.createNewFile();
			save();
			return true;
		} catch (IOException ex) {
		}
		return false;
	}
	
	public void add(User user) {
		users.put(user.getUsername(), user);
	}
	
	public void delete(String username) {
		users.remove(username);
	}
	
	/**
	 * Truncates and rewrites the file with every user, including the superadmin account, which is
	 * not rebuilt at startup.
	 */
	public void save() {
		JSONObject usersJson;
		FileWriter fw; 
		try {
			fw = new FileWriter(usersFile);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't open users.json (2)");
		}
		try {
			usersJson = new JSONObject()
				.put("version", FORMAT_VERSION)
				.put("users", new JSONArray());
			for (User user : users.values()) {
				usersJson.append("users", user);
			}		
			usersJson.write(fw);
			fw.close();
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			throw new RuntimeException("Couldn't save users.json");
		}
	}
	
	/**
	 * Returns null both for an unknown username and for a wrong password, so callers cannot tell
	 * the two apart.
	 */
	public User get(String username, String clearPassword) {
		User user = users.get(username);
		if (user != null) {
			if (user.checkPassword(clearPassword)) {
				return user;
			}
		}
		return null;
	}

	public User get(String username) {
		return users.get(username);
	}
	
	public Map<String,User> getAll() {
		return users;
	}
	
	/**
	 * Matches stored group names exactly and case-sensitively, without checking that the group
	 * exists.
	 */
	public List<User> getFromGroup(String groupName) {
		List<User> groupUsers = new ArrayList<User>();
		for (User user : users.values()) {
			if (user.getGroupName().equals(groupName)) {
				groupUsers.add(user);
			}
		}
		return groupUsers;
	}
}
