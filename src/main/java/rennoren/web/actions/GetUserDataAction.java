/*
 * Returns a user's username, group name, full name and email as JSON. Admins may read any user and
 * everyone else only their own record. The user is looked up by decoded name in the shared
 * RennoRenApp.users registry, and an unknown name gets an ERROR reply.
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.web.JSONResponse;

public class GetUserDataAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getUserData/(\\S+)";
	}

	@Override
	public JSONResponse handleJSONRequest(final HttpServletRequest request,
			final HttpServletResponse response) throws JSONException {

		String userName;
		try {
			// Decoding comes before the permission check because the self-comparison uses the
			// decoded name. A request for "j%20doe" from user "j doe" matches only after decoding.
			userName = URLDecoder.decode(matcher.group(1), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		// A caller is refused only when they are not an admin and the name differs from their own.
		// A non-admin asking for themselves passes.
		if (!user.getGroup().isAdmin() && !user.getUsername().equals(userName)) {
			logAction(request,
					"Unauthorized operation: getting user data",
					Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		// Get the bean for the selected user
		User requestedUser = RennoRenApp.users.get(userName);

		// A name the registry does not hold is logged as a warning and answered with ERROR, so the
		// fields below are never read from null.
		if (requestedUser == null) {
			// Oops, user doesn't exist!
			logAction(request, "Getting user data: user \"" + userName
					+ "\" no longer exists", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.ERROR,
					"Error: this user no longer exists");
		}

		// Send user data
		JSONObject responseJSON = new JSONObject();
		responseJSON.put("username", requestedUser.getUsername());
		responseJSON.put("group", requestedUser.getGroupName());
		responseJSON.put("fullname", requestedUser.getFullname());
		responseJSON.put("email", requestedUser.getEmail());

		return new JSONResponse(JSONResponse.ReplyCode.OK, responseJSON);
	}

}
