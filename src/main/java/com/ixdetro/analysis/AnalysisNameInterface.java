package com.ixdetro.analysis;

/**
 * A page or screen that names itself to analytics: its page views are reported with these url
 * parts.
 */
public interface AnalysisNameInterface {
	String[] getURLs();
}
