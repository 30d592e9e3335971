// Stands in for the Baidu map SDK's reverse geocoding result: the address, here only its city.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final AddressComponent address = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return address;
	}
}
