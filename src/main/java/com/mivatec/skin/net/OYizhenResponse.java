/*
 * Holds a head string plus a result code and message, all as strings.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

public class OYizhenResponse implements INoProguard {
	
	public String Head;
	public String ResultCode;
	public String ResultMessage;
}
