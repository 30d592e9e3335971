// Stands in for the Baidu map SDK's overlay handle, returned when an overlay is added to the map.
package com.baidu.mapapi.map;

public class Overlay {
}
