package com.ixdetro.analysis;

/**
 * Marks a page or screen that reports its own page views to analytics (with the url parts it
 * names itself), rather than being reported by its container.
 */
public interface AnalysisNameInterface {
}
