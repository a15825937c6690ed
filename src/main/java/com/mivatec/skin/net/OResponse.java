/*
 * Holds the result code and message that every such reply shares.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

/**
 * Common envelope of the handler.aspx replies; subclasses add their own Res.
 */
public class OResponse implements INoProguard {
	public int ResultCode;
	public String ResultMessage;
}
