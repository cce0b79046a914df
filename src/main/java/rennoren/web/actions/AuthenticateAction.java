/*
 * Checks a username and password against the user store and, on success, stores the user in the
 * session so later requests run as that user.
 */
package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.json.JSONException;

import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.web.JSONResponse;
import rennoren.web.util.SessionUtil;

public class AuthenticateAction extends BaseJsonAction
{
    @Override
    public String getPattern()
    {
        return "/authenticate";
    }

    @Override
    public boolean requiresAuthentication()
    {
        // Must stay open to unauthenticated users, who reach the login through it.
        return false;
    }

    @Override
    public JSONResponse handleJSONRequest(HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        String username = request.getParameter("username");
        logAction(request, "Authenticating " + username);

        User authUser = RennoRenApp.users.get(
            username,
            request.getParameter("password")
        );

        if(authUser != null)
        {
            SessionUtil.setUser(request, authUser);
            // Also updates this clone's user so the log lines of this request name the new user.
            this.user = authUser;

            return new JSONResponse(JSONResponse.ReplyCode.OK, "Authenticated");
        }
        else
        {
            logAction(request, "Authentication failed", Level.WARN_INT);
            // The 401 lives in the JSON body only.
            return new JSONResponse(JSONResponse.ReplyCode.UNAUTHORIZED, "Authentication failed");
        }
    }
}
