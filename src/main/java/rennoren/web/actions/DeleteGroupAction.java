/*
 * Admin-only JSON endpoint that deletes a named group and saves the group store. Checks run in
 * order: admin rights, then that the group exists, is not the anonymous group and has no users
 * left, each failure answering with its own reply code and a warning in the log.
 */
package rennoren.web.actions;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.RennoRenApp;
import rennoren.user.Group;
import rennoren.web.JSONResponse;

public class DeleteGroupAction extends BaseJsonAction
{
    @Override
    public String getPattern()
    {
        return "/deleteGroup";
    }

    @Override
    public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        String groupName = URLDecoder.decode( request.getParameter("group") );
        logAction(request, "Deleting group \"" + groupName + "\"");

        // Checked before the lookup, so a non-admin gets 401 whether or not the group exists.
        if( !user.getGroup().isAdmin() )
        {
            logAction(request, "Unauthorized operation", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
        }

        Group group = RennoRenApp.groups.get(groupName);
        if(group == null)
        {
            logAction(request, "Group no longer exists", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Error: this group no longer exists");
        }

        // The anonymous group is refused with a plain 400.
        if(group.isAnonymous())
        {
            logAction(request, "Invalid request", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.ERROR);
        }

        // Groups still holding users answer 409 (ERROR2) and stay untouched.
        if(group.getUsers().size() > 0)
        {
            logAction(request, "Group can't ve deleted because there still are users belonging to it", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.ERROR2, "This groups can't be deleted because there still are users belonging to it");
        }

        // Deleted under the stored group name, then the store is saved.
        RennoRenApp.groups.delete( group.getName() );
        RennoRenApp.groups.save();

        return new JSONResponse(JSONResponse.ReplyCode.OK, "Group has been deleted");
    }

}
