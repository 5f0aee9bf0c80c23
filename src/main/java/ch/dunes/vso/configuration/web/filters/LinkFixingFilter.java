/*
 * Holds back a response body and, once the Jetty continuation for the request completes, rewrites
 * module links in HTML or CSS before writing the body to the real response. handle wraps the
 * response so that the downstream chain writes into a CapturingServletOutputStream, then registers
 * a listener whose onComplete calls fixLinks. fixLinks checks the content type, takes the module
 * name from the request URI and runs the text through HtmlFixer's fixLinks and then its
 * fixVcoLinks. Other responses get the captured bytes unchanged.
 */
package ch.dunes.vso.configuration.web.filters;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationListener;
import org.eclipse.jetty.continuation.ContinuationSupport;

public class LinkFixingFilter implements Filter {

	/**
	 * The lazy group stops at the first slash, so "/vco/_modules/m/a.html" gives "m".
	 */
	private static final Pattern MODULE_PATTERN = Pattern.compile("_modules/(.+?)/");

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
		handle((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}

	private void handle(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) throws IOException, ServletException {
		final CapturingServletOutputStream sos = new CapturingServletOutputStream();
		HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(response) {
			public ServletOutputStream getOutputStream() throws IOException {
				return sos;
			}
		};

		final Continuation continuation = ContinuationSupport.getContinuation(request);
		// Output written by the chain goes into sos, so nothing reaches the client during this
		// call.
		chain.doFilter(request, wrapper);

		// The captured body reaches the client only from onComplete, when the continuation
		// completes, outside the context, so the context path is read here.
		final String contextPath = request.getContextPath();
		continuation.addContinuationListener(new ContinuationListener() {
			public void onTimeout(final Continuation continuation) {
			}

			public void onComplete(final Continuation continuation) {
				try {
					fixLinks(contextPath, request, response, sos);
				} catch (IOException e) {
					// The exception is printed, not rethrown, because the listener method gives no
					// way to pass it on.
					e.printStackTrace();
				}
			}
		});
	}

	private void fixLinks(String contextPath, HttpServletRequest request, HttpServletResponse origResponse, CapturingServletOutputStream sos) throws IOException {
		if (mustFix(origResponse)) {
			Matcher m = MODULE_PATTERN.matcher(request.getRequestURI());
			// The result of find is not checked, so a URI without a "_modules/<name>/" segment
			// makes group(1) throw IllegalStateException.
			m.find();
			final String module = m.group(1);
			// Decoded and encoded again with the charset the response declares.
			String content = new String(sos.getBytes(), origResponse.getCharacterEncoding());
			String fixed = fix(contextPath, module, content);

			// The upstream Content-Length would cut or pad the rewritten body.
			byte[] bytes = fixed.getBytes(origResponse.getCharacterEncoding());
			origResponse.setContentLength(bytes.length);
			origResponse.getOutputStream().write(bytes);
		} else {
			// Responses of other types, or with no Content-Type, pass through byte for byte.
			origResponse.getOutputStream().write(sos.getBytes());
		}
	}

	private String fix(String contextPath, String module, String originalContent) {
		HtmlFixer fixer = new HtmlFixer(contextPath, module);
		
		String internalFixed = fixer.fixLinks(originalContent);
		// Module links are rewritten first, then "/config_" links.
		return fixer.fixVcoLinks(internalFixed);
	}

	private boolean mustFix(HttpServletResponse response) {
		String contentType = response.getContentType();
		if (contentType == null) {
			return false;
		}
		// This is a substring test, so "text/html; charset=UTF-8" and "text/css" both match.
		return (contentType.contains("htm") || contentType.contains("css"));
	}

	public void destroy() {
	}
}
