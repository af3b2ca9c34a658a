package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push message SDK's message: the fields the app reads from a delivered message.
 */
public class UMessage {
	public String title;
	/** The message body the app defines itself. */
	public String custom;
	/** Extra key/value pairs sent with the message. */
	public Map<String, String> extra = new HashMap<String, String>();
	public boolean play_sound;
	public boolean play_vibrate;
}
