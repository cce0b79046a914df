/*
 * Sends an album's cover image from the app's in-memory cover pool as a file download named after
 * the album. The album name comes from the path, and both an empty name and an album with no
 * stored cover end the request without writing a body.
 */
package rennoren.web.actions;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetAlbumCoverAction extends BaseAction {
	public String getPattern() {
		return "/getAlbumCover/(\\S*)\\.jpeg";
	}

	public boolean requiresAuthentication() {
		return false;
	}

	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The pattern's `\S*` also matches an empty name. Decoding turns "+" into a space and
		// "%xx" escapes into characters, so the pool is looked up by the decoded name.
		String album = URLDecoder.decode(matcher.group(1), "UTF-8");
		
		if (album.equals(""))
			return;
		
		if (getApp().getCoversPool().containsKey(album)) {
			logAction(request, "Downloading album cover");
			byte[] cover = getApp().getCoversPool().get(album);
			response.setContentType("application/octet-stream");
			response.addHeader("Content-Disposition", "attachment; filename=\""+album+".jpeg\"");
			// The length header is taken from the stored byte array, so it matches exactly what is
			// written below.
			response.addHeader("Content-length", String.valueOf(cover.length));
			response.getOutputStream().write(cover);
		}
	}

	public String contentType() {
		return null;
	}

	public boolean noCache() {
		return false;
	}
}
