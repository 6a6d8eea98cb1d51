/*
 * Holds the action codes passed to the action listener, plus the config keys and tuple field names
 * used by the FT space.
 */
package com.tibco.hawk.as.kit.ft;

public interface ASFTConstants
{
	public static final int PREPARE_TO_ACTIVATE = 1;
	public static final int ACTIVATE = 2;
	public static final int DEACTIVATE = 3;

	public static final String AS_FT_SPACE_NAME = "ft.space";
	public static final String AS_FT_MEMBER_WEIGHT = "ft.member.weight";
	public static final String AS_FT_ACTIVE_GOAL = "ft.active.goal";
	public static final String AS_FT_TUPLE_KEY = "key";
	public static final String AS_FT_TUPLE_PAYLOAD = "payload";
}
