package rennoren.web.actions;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// SKELETON: to be written
public class MainPageAction extends BaseAction {
	@Override
	public String getPattern() {
		return "/MainPageAction";
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
	}
}
