package com.ixdetro.picasso.view;

/**
 * A search result page that follows the keyword of its search screen.
 */
public interface IKeywordPage {

	/** Drops every result shown. */
	void clearAllContent();

	/** Checks the keyword against the one last shown; true when it changed and results were dropped. */
	boolean keywordChangeed();

	/** The keyword changed: drop the results and search again. */
	void notifyKeywordChanged();
}
