// Stand-in for the AMap search SDK: the point to look up; Android's Geocoder takes no radius or coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String type) {
		this.point = point;
	}
}
