// Stand-in for the Baidu map SDK (com.baidu.mapapi): a search result type the app names only as a listener parameter.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
