package com.ixdetro.AdvSDK.bean;

import java.io.Serializable;

/**
 * One third-party ad platform's settings for an ad position, as the ad config names them under
 * "third". It is cached on disk with its position, hence Serializable.
 */
public class ThirdConfigBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
