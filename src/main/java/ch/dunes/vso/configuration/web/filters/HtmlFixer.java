/*
 * Rewrites a module's HTML or CSS so that paths rooted at "/<module>/" point under the context
 * path's "/_modules/<module>/" prefix, and bare "/config_" paths get the context path in front.
 * Each regex is built from contextPath and module on first use and kept in a field, so one
 * instance compiles each pattern at most once.
 */
package ch.dunes.vso.configuration.web.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlFixer {
	
	private final String contextPath;
	private final String module;

	private Pattern linkPattern;
	private Pattern vcoLinkPattern;
	private Pattern cookiePattern;
	
	public HtmlFixer(String contextPath, String module) {
		this.contextPath = contextPath;
		this.module = module;
	}
	
	public String fixLinks(String content) {
		Matcher myMatcher = getLinkPattern().matcher(content);
		// quoteReplacement makes any "$" or backslash in the paths literal text rather than group
		// references.
		return myMatcher.replaceAll(Matcher.quoteReplacement(contextPath + "/_modules/" + module + "/"));
	}
	
	public String fixVcoLinks(String content) {
		Matcher myMatcher = getVcoLinkPattern().matcher(content);
		return myMatcher.replaceAll(Matcher.quoteReplacement(contextPath + "/config_"));
	}
	
	public String fixCookie(String cookie) {
		Matcher matcher = getCookiePattern().matcher(cookie);
		return matcher.replaceAll(Matcher.quoteReplacement("Path=" + contextPath + "/_modules/" + module + "/"));
	}

	
	private Pattern getVcoLinkPattern() {
		if (vcoLinkPattern == null) {
			// The lookbehind leaves "/vco/config_x" as it is and turns "/config_x" into
			// "/vco/config_x" when contextPath is "/vco".
			String suspicious = "(?<!" + Pattern.quote(contextPath) + ")/config_";
			vcoLinkPattern = Pattern.compile(suspicious);
		}
		return vcoLinkPattern;
	}

	private Pattern getLinkPattern() {
		if (linkPattern == null) {
			// With context "/vco" and module "m", "/m/a.css" becomes "/vco/_modules/m/a.css",
			// while an already rewritten link fails the lookbehind and is not prefixed twice.
			String suspicious = "(?<!" + Pattern.quote(contextPath + "/_modules") + ")/" + Pattern.quote(module) + "/";
			linkPattern = Pattern.compile(suspicious);
		}
		return linkPattern;
	}
	
	private Pattern getCookiePattern() {
		if (cookiePattern == null) {
			// There is no lookbehind here, so "Path=/m/" becomes "Path=/vco/_modules/m/".
			String suspicious = "Path=/" + Pattern.quote(module) + "/";
			cookiePattern = Pattern.compile(suspicious);
		}
		return cookiePattern;
	}
}
