/*
 * Base of every request type here, adding the appname field to each.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

import com.mivatec.skin.util.GlobalSettings;

public class ORequest implements INoProguard {
	public String appname = GlobalSettings.APP_NAME;
}
