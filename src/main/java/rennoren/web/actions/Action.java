package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.user.User;
import rennoren.util.GroupHolder;

public interface Action
{
    void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException;

    void setGroupHolder(GroupHolder matcher);

    void setBaseDir(String baseDir);

    /**
     * A regex that must match the whole request URI. Its groups are read through the group holder.
     */
    String getPattern();

    /**
     * If true, users whose group lacks access are sent to the login page.
     */
    boolean requiresAuthentication();

    boolean noCache();

    String getDirectLinkPlaylistId();

    String getDirectLinkSongId();

    /**
     * Null leaves the response content type unset.
     */
    String contentType();

    void setUser(User user);

    /**
     * A copy of this action for one request, to hold that request's groups, base dir and user.
     */
    Action clone();
}
