/*
 * Supplies the shared state and defaults of every action: the application, the per-request base
 * dir, user and match groups, and request logging tagged with who made the request. Defaults are
 * an HTML response, authentication required, no caching and no direct-link ids; subclasses
 * override what differs.
 */
package rennoren.web.actions;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;

import rennoren.Logger;
import rennoren.RennoRenApp;
import rennoren.user.User;
import rennoren.util.AppKnowledgeable;
import rennoren.util.GroupHolder;

public abstract class BaseAction implements Action, AppKnowledgeable, Cloneable
{
    /**
     * Set once on the template; per-request clones share the same reference.
     */
    private RennoRenApp app;
    protected String baseDir;
    protected User user;
    protected GroupHolder matcher;

    public RennoRenApp getApp()
    {
        return this.app;
    }

    @Override
    public void setApp(RennoRenApp app)
    {
        this.app = app;
    }

    @Override
    public void setBaseDir(String baseDir)
    {
        this.baseDir = baseDir;
    }

    @Override
    public void setGroupHolder(GroupHolder matcher)
    {
        this.matcher = matcher;
    }

    @Override
    public void setUser(User user)
    {
        this.user = user;
    }

    @Override
    public BaseAction clone()
    {
        try
        {
            // Object.clone copies the fields shallowly, so the clone shares the app and user
            // objects but can be given its own values.
            return (BaseAction) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Cannot happen since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String contentType()
    {
        return "text/html; charset=UTF-8";
    }

    public boolean requiresAuthentication()
    {
        return true;
    }

    public boolean noCache()
    {
        return true;
    }

    public String getDirectLinkPlaylistId()
    {
        return null;
    }

    public String getDirectLinkSongId()
    {
        return null;
    }

    protected void logAction(HttpServletRequest request, String message)
    {
        Logger.info(getWhoLogs(request) + ": " + message);
    }

    // level: Level.DEBUG_INT, INFO_INT, WARN_INT or FATAL_INT
    protected void logAction(HttpServletRequest request, String message, int level)
    {
        switch(level)
        {
            case Level.DEBUG_INT : Logger.debug(getWhoLogs(request) + ": " + message); break;
            case Level.INFO_INT : Logger.info( getWhoLogs(request) + ": " + message); break;
            case Level.WARN_INT : Logger.warn( getWhoLogs(request) + ": " + message); break;
            case Level.FATAL_INT : Logger.fatal(getWhoLogs(request) + ": " + message); break;
            // Any other level, such as ERROR_INT, fails loudly.
            default    : throw new AssertionError();
        }
    }

    private String getWhoLogs(HttpServletRequest request)
    {
        // Needs user to be set first; anonymous users are named by their remote address instead of
        // a username.
        return user.getGroup().isAnonymous()?
                "Anonymous (" + request.getRemoteAddr() + ")" :
                user.getUsername();
    }
}
