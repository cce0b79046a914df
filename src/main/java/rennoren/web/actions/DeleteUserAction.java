/*
 * Admin-only JSON endpoint that deletes a named user and saves the user store, refusing non-admins
 * with 401 and names with no matching user with 400, logging a warning for each refusal.
 */
package rennoren.web.actions;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.web.JSONResponse;

public class DeleteUserAction extends BaseJsonAction
{
    @Override
    public String getPattern()
    {
        return "/deleteUser";
    }

    @Override
    public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        String username = URLDecoder.decode( request.getParameter("user") );
        logAction(request, "Deleting user \"" + username + "\"");

        // Checked on the acting user, before the target is looked up.
        if( !user.getGroup().isAdmin() )
        {
            logAction(request, "Unauthorized operation", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED);
        }

        User targetUser = RennoRenApp.users.get(username);
        if(targetUser == null)
        {
            logAction(request, "User no longer exists", Level.WARN_INT);
            return new JSONResponse(JSONResponse.ReplyCode.ERROR, "Error: this user no longer exists");
        }

        // Deleted under the stored username, then the store is saved.
        RennoRenApp.users.delete( targetUser.getUsername() );
        RennoRenApp.users.save();

        return new JSONResponse(JSONResponse.ReplyCode.OK, "User has been deleted");
    }
}
