/*
 * Answers /test with the single line ACK through the response writer, a fixed reply that ignores
 * the request's contents.
 */
package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestAction extends BaseAction {

	@Override
	public String getPattern() {
		return "/test";
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.getWriter().println("ACK");
	}

}
