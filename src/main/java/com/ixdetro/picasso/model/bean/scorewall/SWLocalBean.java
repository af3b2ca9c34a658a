package com.ixdetro.picasso.model.bean.scorewall;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The score kept on this device: the points left to spend and the score-wall apps whose points
 * were already counted, so each app earns once.
 */
public class SWLocalBean implements Serializable {
	private static final long serialVersionUID = 5270339175621460388L;

	public int totalScore = 0;
	public HashSet<String> scoredPackages = new HashSet<String>();
}
