/*
 * Routes each request to the first registered action whose pattern matches the whole request URI,
 * trying patterns in registration order. It first settles the session user, using the anonymous
 * user when none is stored or user management is not "true". It then works on a per-request clone
 * holding the match groups and base dir. Actions needing authentication run only for users whose
 * group has access; other users get a 303 to the login page.
 */
package rennoren.web;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.RennoRenApp;
import rennoren.Settings;
import rennoren.user.User;
import rennoren.util.GroupHolder;
import rennoren.web.actions.Action;
import rennoren.web.util.SessionUtil;

public class ActionProcessor
{
    /**
     * Keyed by compiled pattern in insertion order; Pattern has no value equality, so registering
     * the same pattern twice keeps both but only the first is ever reached.
     */
    private Map<Pattern, Action> actions;

    public ActionProcessor()
    {
        actions = new LinkedHashMap<>();
    }

    public void addAction(Action action)
    {
        actions.put(Pattern.compile(action.getPattern()), action);
    }

    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        for(Pattern pattern : actions.keySet())
        {
            Matcher matcher = pattern.matcher(request.getRequestURI());
            if(matcher.matches())
            {
                User user = SessionUtil.getUser(request);
                if( user == null || !Settings.get(Settings.Directives.USER_MANAGEMENT_ENABLED).equals("true") )
                {
                    user = RennoRenApp.users.getAnonymous();
                    SessionUtil.setUser(request, user);
                }

                // Requests run at once on several threads, so each gets its own copy of the action
                Action action = actions.get(pattern).clone();
                // The URI already matched the action pattern whole, so an empty group 1 always
                // fits and this wider match cannot fail.
                Pattern fullURI = Pattern.compile("(.*)(" + action.getPattern() + ")");
                Matcher fullURImatcher = fullURI.matcher(request.getRequestURI());
                if(fullURImatcher.matches())
                {
                    action.setBaseDir(fullURImatcher.group(1));
                    action.setGroupHolder( new GroupHolder(matcher) );

                    if( !action.requiresAuthentication() || user.getGroup().hasAccess() )
                        processAction(request, response, action);
                    else
                    {
                        response.setHeader("Location", getHostBaseDir(request) + "/login");
                        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
                    }

                    return;
                }
                else
                    throw new AssertionError();
            }
        }

        throw new RuntimeException("Nothing configured to handle " + request.getRequestURI());
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response, Action action) throws IOException
    {
        // Marks the response private and no-cache; the Last-Modified and ETag values are
        // constants.
        if(action.noCache())
        {
            response.addHeader("Cache-Control", "private");
            response.addHeader("Last-Modified", "Thu, 25 Jun 2007 02:41:20 GMT");
            response.addHeader("Pragma", "no-cache");
            response.addHeader("ETag", "\"0-110-46831fd0\"");
        }

        // A null type leaves the header to the action itself, as DownloadSongAction does.
        if(action.contentType() != null)
            response.setContentType(action.contentType());

        // Taken from the session, where handleRequest has just stored the anonymous user if
        // needed.
        action.setUser( SessionUtil.getUser(request) );

        action.handleRequest(request, response);
    }

    private String getHostBaseDir(HttpServletRequest request)
    {
        Pattern pattern = Pattern.compile("^(https?:\\/\\/([^\\/]+?)(:\\d+)?)(\\/.*)?$");
        String url = request.getRequestURL().toString();
        Matcher matcher = pattern.matcher(url);
        if( !matcher.matches() )
            throw new RuntimeException("Invalid URL: " + url);
        else
            return matcher.group(1);
    }
}
