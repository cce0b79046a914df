/*
 * Creates, renames or updates a user group from form parameters, and only callers whose own group
 * is admin may do so. Names are URL-decoded and each flag is true only for the value "1". The
 * group is rebuilt from scratch as a new Group and added to RennoRenApp.groups, after the old
 * entry is deleted when renaming. The collection is then saved.
 */
package rennoren.web.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.RennoRenApp;
import rennoren.user.Group;
import rennoren.web.JSONResponse;

public class SaveGroupAction extends BaseJsonAction {

	@Override
	public String getPattern() {
		return "/saveGroup";
	}

	@Override
	public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException {

		String name_old;
		String name;
		try {
			// The values are decoded again after the container's own parameter decoding, so a plus
			// sign in the value becomes a space here.
			name_old = URLDecoder.decode(request.getParameter("name_old"), "UTF-8");
			name = URLDecoder.decode(request.getParameter("name"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}

		logAction(request, "Saving group \"" + name_old + "\"");
		if (!user.getGroup().isAdmin()) {
			logAction(request, "Unauthorized operation", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
		}

		// canRate is also cleared whenever hasAccess is off.
		boolean isNew = request.getParameter("isNew").equals("1");
		boolean isAnonymous = request.getParameter("isAnonymous").equals("1");
		boolean isAdmin = request.getParameter("isAdmin").equals("1");
		boolean hasAccess = request.getParameter("hasAccess").equals("1");
		boolean canRate = request.getParameter("canRate").equals("1") && hasAccess;

		// The anonymous flag is accepted only together with the name Anonymous.
		if (isAnonymous && !name.equals("Anonymous")) {
			logAction(request, "Invalid request", Level.WARN_INT);
			return new JSONResponse(JSONResponse.ReplyCode.ERROR);
		}

		if (!isNew) {
			if (name.equals(name_old)) {
				// Check that group still exists
				if (RennoRenApp.groups.get(name) == null) {
					logAction(request, "Group doesn't exist", Level.WARN_INT);
					return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Group doesn't exist");
				}

			} else {
				// Changing name
				if (RennoRenApp.groups.get(name) != null) {
					logAction(request, "There is already another group with this name", Level.WARN_INT);
					return new JSONResponse(JSONResponse.ReplyCode.ERROR2, "There is already another group with this name. Please change it");
				}

				// The old entry is removed only after the new name is confirmed free; the rebuilt
				// group is added under the new name below.
				RennoRenApp.groups.delete(name_old);
			}
		} else {
			// New groups may not reuse an existing name or take the names Anonymous or Superadmin.
			if ((RennoRenApp.groups.get(name) != null) || (name.equals("Anonymous")) || (name.equals("Superadmin"))) {
				logAction(request, "There is already another group with this name", Level.WARN_INT);
				return new JSONResponse(JSONResponse.ReplyCode.ERROR2, "There is already another group with this name. Please change it");
			}
		}

		Group group = new Group(name);
		group.setIsAdmin(isAdmin);
		// Admin status turns on access and rating regardless of the submitted flags.
		group.setHasAccess(isAdmin ? true : hasAccess);
		group.setCanRate(isAdmin ? true : canRate);

		List<String> accessPersistentIds = new ArrayList<String>();
		// The raw hasAccess flag decides the list. With it off, the group gets an empty list even
		// when isAdmin turned access on; admins and the literal value "null" get null instead of a
		// list.
		if (hasAccess) {
			String accessPersistentIdsList = request.getParameter("access_playlists");
			if (isAdmin || accessPersistentIdsList.equals("null")) {
				accessPersistentIds = null;
			} else {
				// StringUtils.split drops empty tokens, so "a,,b" gives [a, b].
				accessPersistentIds = Arrays.asList(StringUtils.split(accessPersistentIdsList, ','));
			}
		}
		group.setAccessPlaylists(accessPersistentIds);

		// The collection is saved after every change, renames included.
		RennoRenApp.groups.add(group);
		RennoRenApp.groups.save();

		return new JSONResponse(JSONResponse.ReplyCode.OK);
	}

}
