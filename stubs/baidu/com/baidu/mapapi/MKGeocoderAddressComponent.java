// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKGeocoderAddressComponent: the parts of an address.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province = null;
	public String city = null;
	public String district = null;
	public String street = null;
	public String streetNumber = null;
}
