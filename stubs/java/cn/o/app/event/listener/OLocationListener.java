// Stand-in for the cn.o.app framework's location listener (not served by any registry).
package cn.o.app.event.listener;

import cn.o.app.lbs.OLocation;

public interface OLocationListener {

	void onLocationChanged(OLocation location);
}
