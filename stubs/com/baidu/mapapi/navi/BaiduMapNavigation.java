// Stands in for the Baidu map SDK's hand-off to the Baidu Maps app, which is never installed here.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

	public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
		throw new BaiduMapAppNotSupportNaviException("no map app to navigate with");
	}
}
