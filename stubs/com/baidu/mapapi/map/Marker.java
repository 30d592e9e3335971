// Stands in for the Baidu map SDK's marker handle.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
