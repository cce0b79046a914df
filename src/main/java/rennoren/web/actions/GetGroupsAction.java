/*
 * Returns the names of all groups except superadmin ones, for admins only, under a "groups" key.
 * Other callers get UNAUTHORIZED and a logged warning.
 */
package rennoren.web.actions;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

import rennoren.RennoRenApp;
import rennoren.user.Group;
import rennoren.web.JSONResponse;

public class GetGroupsAction extends BaseJsonAction {
	@Override
	public String getPattern() {
		return "/getGroups";
	}

	@Override
	public JSONResponse handleJSONRequest(final HttpServletRequest request,
			final HttpServletResponse response) throws JSONException {

		if (!user.getGroup().isAdmin()) {
			logAction(request, "Unauthorized operation: getting groups list",
					Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		Map<String, Group> groups = RennoRenApp.groups.getAll();
		JSONObject groupsJSON = new JSONObject();
		for (Map.Entry<String, Group> groupEntry : groups.entrySet()) {
			// Superadmin groups are never listed, even to admins.
			if (groupEntry.getValue().isSuperadmin())
				continue;
			// append creates the "groups" array on first use. Nothing puts it beforehand, so the
			// key is absent when every group is skipped.
			groupsJSON.append("groups", groupEntry.getKey());
		}
		return new JSONResponse(JSONResponse.ReplyCode.OK, groupsJSON);
	}
}
