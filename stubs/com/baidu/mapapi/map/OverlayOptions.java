// Stands in for the Baidu map SDK's base of overlay descriptions.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
