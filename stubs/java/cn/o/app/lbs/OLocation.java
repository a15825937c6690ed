// Stand-in for the cn.o.app framework's location value (not served by any registry).
package cn.o.app.lbs;

public class OLocation {

	protected String mProvince;
	protected String mCity;

	public OLocation(String province, String city) {
		mProvince = province;
		mCity = city;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}
}
