/*
 * Logs the user out by destroying the session, then redirects the client with status 303.
 */
package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rennoren.web.util.SessionUtil;

public class LogoutAction extends BaseAction {
	@Override
	public String getPattern() {
		return "/logout";
	}

	@Override
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		logAction(request, "Logging out");

		// Deleting session
		SessionUtil.destroy(request);

		// Redirecting to main page
		response.setHeader("Location", request.getRequestURL().substring(0,
				request.getRequestURL().lastIndexOf("/")));
		// The Location is the request URL cut before its last "/", so a request ending in
		// "/app/logout" goes to the URL ending in "/app". Status 303 makes the client follow it
		// with a GET.
		response.setStatus(HttpServletResponse.SC_SEE_OTHER);
	}
}
