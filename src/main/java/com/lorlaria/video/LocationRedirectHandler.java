/*
 * Apache HttpClient redirect policy that follows only 301, 302, 303 and 307 responses carrying a
 * Location header, and takes the target straight from that header's value.
 */
package com.lorlaria.video;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LocationRedirectHandler implements RedirectHandler {
	final RedirectListener listener = null;

	LocationRedirectHandler(RedirectListener listener) {
		// the listener argument is not stored
	}

	@Override
	public final URI getLocationURI(HttpResponse response, HttpContext context) {
		URI result = null;
		Header locationHeader = response.getFirstHeader("location");
		if (locationHeader != null) {
			String locationValue = locationHeader.getValue();
			if (locationValue != null) {
				// URI.create throws IllegalArgumentException on a malformed value, and a relative
				// value comes back unresolved against the request.
				result = URI.create(locationValue);
			}
		}
		return result;
	}

	@Override
	public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		int status = response.getStatusLine().getStatusCode();
		// A 308, or any 3xx without a Location header, is not followed, so that response reaches
		// the caller unchanged.
		return (status == 301 || status == 302 || status == 303 || status == 307)
				&& response.getFirstHeader("location") != null;
	}
}
