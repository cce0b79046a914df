package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The script of the web page: browsing, the player and the accounts. No login is needed, since the
 * log-in page runs it too.
 */
public class PlayerAction extends BaseAction {
	@Override
	public String getPattern() {
		return "/player.js";
	}

	@Override
	public boolean requiresAuthentication() {
		return false;
	}

	@Override
	public String contentType() {
		// The script is sent as JavaScript in UTF-8.
		return "text/javascript; charset=UTF-8";
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Read the same way as the page, so with the dev setting, edits show without a rebuild.
		response.getWriter().print(MainPageAction.readResource("player.js"));
	}
}
