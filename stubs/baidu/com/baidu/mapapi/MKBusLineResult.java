// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKBusLineResult: no route search is made, so it holds nothing.
package com.baidu.mapapi;

public class MKBusLineResult {
}
