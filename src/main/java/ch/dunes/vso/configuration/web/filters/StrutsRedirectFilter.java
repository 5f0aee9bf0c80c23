/*
 * Rejects a request before the chain runs when any parameter name starts with "redirect:" or
 * "redirectAction:" and its target is an absolute or unparsable URI. Only parameter names are
 * checked, not their values. A ServletException thrown during the check stops chain.doFilter from
 * running.
 */
package ch.dunes.vso.configuration.web.filters;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class StrutsRedirectFilter implements Filter {

	private static final String REDIRECT_PARAM = "redirect:";
	private static final String REDIRECT_ACTION_PARAM = "redirectAction:";

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		Map<?, ?> map = request.getParameterMap();

		for (Object paramName : map.keySet()) {
			checkSuspiciousRedirectAttempt((String) paramName);
		}

		chain.doFilter(request, response);
	}

	private void checkSuspiciousRedirectAttempt(String paramName) throws ServletException {

		if (paramName == null) {
			return;
		}

		if (!(paramName.startsWith(REDIRECT_PARAM) || paramName.startsWith(REDIRECT_ACTION_PARAM))) {
			return;
		}

		String[] parts = paramName.split(":", 2);

		boolean suspicious = false;
		try {
			URI uri = new URI(parts[1]);
			suspicious = uri.isAbsolute();
		} catch (URISyntaxException e) {
			// A target that cannot be parsed is rejected as well.
			suspicious = true;
		}

		if (suspicious) {
			throw new ServletException("Suspicious redirect attempt to: " + parts[1]);
		}
	}

	public void destroy() {
	}
}
