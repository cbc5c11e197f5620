// Stand-in for the Baidu map SDK (not served): map view options.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
