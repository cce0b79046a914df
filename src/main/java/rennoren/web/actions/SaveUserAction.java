/*
 * Saves a user account for two routes. /saveUser lets admins create or edit any user and pick the
 * group, while /saveProfile lets callers edit only their own existing account and keeps their
 * current group. After the route check, both share one validation: an existing user may be renamed
 * only to a free username, and a new user needs an unused one. The old entry is deleted and a
 * freshly built User is added and saved. An edit that leaves the password blank carries over the
 * old encrypted password.
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.web.JSONResponse;

public class SaveUserAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/(saveUser|saveProfile)";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException {

		String groupName = null;
		String username_old;
		try {
			username_old = URLDecoder.decode(request.getParameter("username_old"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		logAction(request, "Saving user " + username_old);

		// group(1) holds whichever alternative of the pattern matched.
		if (matcher.group(1).equals("saveUser")) {

			if (!user.getGroup().isAdmin()) {
				logAction(request, "Unauthorized operation", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
			}

			try {
				groupName = URLDecoder.decode(request.getParameter("group"), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new RuntimeException(ex);
			}

		} else if (matcher.group(1).equals("saveProfile")) {

			// A profile is only the caller's own, never a new account
			if (!user.getUsername().equals(username_old) || request.getParameter("isNew").equals("1")) {
				logAction(request, "Unauthorized operation", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
			}

			// Profile edits keep the caller's current group, so users cannot move themselves to
			// another group here.
			groupName = user.getGroupName();

		} else {
			// Unreachable while the pattern allows only the two names above.
			throw new AssertionError();
		}

		Boolean isNew = request.getParameter("isNew").equals("1");

		String username;
		String fullname;
		String email;
		String password;
		try {
			username = URLDecoder.decode(request.getParameter("username"), "UTF-8");
			fullname = URLDecoder.decode(request.getParameter("fullname"), "UTF-8");
			email = URLDecoder.decode(request.getParameter("email"), "UTF-8");
			password = URLDecoder.decode(request.getParameter("password"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		// Modifying existing user
		String oldEncryptedPassword = null;
		if (!isNew) {
			if (username.equals(username_old)) {
				// Check that user still exists
				if (RennoRenApp.users.get(username) == null) {
					logAction(request, "User doesn't exist", Level.WARN_INT);
					return new JSONResponse(JSONResponse.ReplyCode.ERROR, "User doesn't exist");
				}

			} else if (RennoRenApp.users.get(username) != null) {
				logAction(request, "There is already another user with this username", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR2, "There is already another user with this username. Please change it");
			}

			// Save old password
			User oldUser = RennoRenApp.users.get(username_old);
			if (oldUser == null) {
				logAction(request, "User doesn't exist", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR, "User doesn't exist");
			}
			oldEncryptedPassword = oldUser.getEncryptedPassword();

			// The old entry is deleted before the rebuilt user is added, so a rename leaves no
			// entry under the old name.
			RennoRenApp.users.delete(username_old);

		} else
		// Creating a new user
		{
			if (RennoRenApp.users.get(username) != null) {
				logAction(request, "There is already another user with this username", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR2, "There is already another user with this username. Please change it");
			}
		}

		User targetUser = new User();
		targetUser.setUsername(username);
		targetUser.setFullname(fullname);
		targetUser.setGroup(groupName);
		targetUser.setEmail(email);

		if (!isNew) {
			// An empty password on an edit keeps the stored encrypted one; new users get whatever
			// was submitted, even an empty string.
			if (password.equals("")) {
				targetUser.setEncryptedPassword(oldEncryptedPassword);
			} else {
				targetUser.setClearPassword(password);
			}
		} else {
			targetUser.setClearPassword(password);
		}

		RennoRenApp.users.add(targetUser);
		RennoRenApp.users.save();

		return new JSONResponse(JSONResponse.ReplyCode.OK);
	}

}
