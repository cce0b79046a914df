package rennoren.user;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

import rennoren.RennoRenApp;
import rennoren.util.HexString;

public class User implements JSONString {
	private String username;
	private String fullname;
	private String email;
	private String password;
	private String group;
	private Group groupObj;
	
	public User() {
	}
	
	public User(JSONObject json) {
		try {
			username = json.getString("username");
			fullname = json.getString("fullname");
			email = json.getString("email");
			group = json.getString("group");
			password = json.getString("password");
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean checkPassword(String password) {
		try {
			return this.password.equals(encode(password));
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException("couldn't encode password (1)");
		}
	}

	public void setClearPassword(String password) {
		try {
			this.password = encode(password);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException("couldn't encode password (2)");
		}
	}

	public String getEncryptedPassword() {
		return password;
	}

	public void setEncryptedPassword(String password) {
		this.password = password;
	}

	public String getGroupName() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	// can be null
	public Group getGroup() {
		return RennoRenApp.groups.get(group);
	}

	// ensure real group is set
	public void setGroupObj(Group group) {
		this.group = group.getName();
		this.groupObj = group;
	}
	
	public String toJSONString() {
		JSONObject json;
		try {
			json = new JSONObject()
				.put("username", username)
				.put("fullname", fullname)
				.put("email", email)
				.put("password", password)
				.put("group", group);
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return json.toString();
	}

	public static String encode(String clearTextPassword) throws NoSuchAlgorithmException {
		MessageDigest sha = MessageDigest.getInstance("SHA");
		sha.update(clearTextPassword.getBytes());
		return HexString.bufferToHex(sha.digest());
	}
}
