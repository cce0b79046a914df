package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// SKELETON: to be written
public class PlayerAction extends BaseAction {
	@Override
	public String getPattern() {
		return "/PlayerAction";
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
	}
}
