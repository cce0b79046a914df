/*
 * Stores, reads and drops the logged-in User under one session attribute key. getUser gives null
 * when none is set, and destroy invalidates the whole session.
 */
package rennoren.web.util;

import javax.servlet.http.HttpServletRequest;

import rennoren.user.User;

public final class SessionUtil
{
    private static final String USER = "user";

    public static User getUser(HttpServletRequest request)
    {
        return (User) request.getSession().getAttribute(USER);
    }

    public static void setUser(HttpServletRequest request, User user)
    {
        request.getSession().setAttribute(USER, user);
    }

    public static void destroy(HttpServletRequest request)
    {
        request.getSession().invalidate();
    }
}
