/*
 * Gives admins the usernames of all users whose group is not superadmin, under a "users" array.
 * Other callers receive UNAUTHORIZED and a logged warning.
 */
package rennoren.web.actions;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.web.JSONResponse;

public class GetUsersAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/getUsers";
	}
	@Override
	public JSONResponse handleJSONRequest(final HttpServletRequest request,
			final HttpServletResponse response) throws JSONException {

		if (!user.getGroup().isAdmin()) {
			logAction(request, "Unauthorized operation: getting users list",
					Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		Map<String, User> users = RennoRenApp.users.getAll();
		// "users" starts as an empty array, so the key is present as [] even if every user is
		// skipped. append then adds each remaining username.
		JSONObject responseJSON = new JSONObject().put("users", new JSONArray());
		for (Map.Entry<String, User> userEntry : users.entrySet()) {
			// Users are skipped by their group's superadmin flag, in the same way the groups list
			// leaves out superadmin groups.
			if (userEntry.getValue().getGroup().isSuperadmin())
				continue;
			responseJSON.append("users", userEntry.getKey());
		}
		return new JSONResponse(JSONResponse.ReplyCode.OK, responseJSON);
	}

}
