/*
 * Represents one account whose group is kept by name and resolved through the global group
 * registry on each lookup. The password is stored either as "salt$hash" from PBKDF2-HMAC-SHA256 or
 * as an older unsalted SHA-1 hex string. Accounts are built empty or from JSON and written back
 * through toJSONString, which stores the password field as it is held.
 */
package rennoren.user;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

import rennoren.RennoRenApp;
import rennoren.util.HexString;

public class User implements JSONString {
	/**
	 * Not stored with the hash, so changing it makes every existing salted password fail to
	 * verify.
	 */
	private static final int HASH_ITERATIONS = 600000;
	private static final SecureRandom random = new SecureRandom();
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

	/**
	 * The text before the first '$' is the salt, so the password is hashed again with that salt
	 * and the whole stored string is compared, salt included. MessageDigest.isEqual compares in
	 * time that does not depend on where the first difference is.
	 */
	public boolean checkPassword(String password) {
		try {
			// Passwords saved before they were salted are an unsalted SHA-1 in hex, with no '$'
			String encoded = this.password.indexOf('$') < 0 ? encodeSha1(password)
					: encode(password, this.password.substring(0, this.password.indexOf('$')));
			return MessageDigest.isEqual(this.password.getBytes(), encoded.getBytes());
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException("couldn't encode password (1)");
		}
	}

	/**
	 * Draws a new salt on each call, so setting the same password twice yields different stored
	 * strings.
	 */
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

	/**
	 * Stores the value as given; checkPassword expects either the "salt$hash" form or a hash with
	 * no '$'.
	 */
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

	/**
	 * A new random salt and the PBKDF2 hash of the password with it, as "salt$hash" in hex.
	 */
	public static String encode(String clearTextPassword) throws NoSuchAlgorithmException {
		// Uses 16 bytes from SecureRandom as the salt, hex-encoded before use.
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		return encode(clearTextPassword, HexString.bufferToHex(salt));
	}

	private static String encode(String clearTextPassword, String salt) throws NoSuchAlgorithmException {
		// The salt's hex text, not the raw random bytes, is hashed as the PBKDF2 salt;
		// checkPassword recovers that same text from the stored prefix. The derived key is 256
		// bits long.
		PBEKeySpec spec = new PBEKeySpec(clearTextPassword.toCharArray(), salt.getBytes(), HASH_ITERATIONS, 256);
		try {
			return salt + "$" + HexString.bufferToHex(
					SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
		} catch (InvalidKeySpecException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static String encodeSha1(String clearTextPassword) throws NoSuchAlgorithmException {
		// "SHA" is the Java name for SHA-1; the bytes use the platform default charset.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		sha.update(clearTextPassword.getBytes());
		return HexString.bufferToHex(sha.digest());
	}
}
