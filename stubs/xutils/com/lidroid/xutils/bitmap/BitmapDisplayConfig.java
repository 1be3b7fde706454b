// Stand-in for xUtils 2's BitmapDisplayConfig: the tree only names the type (it passes null to
// BitmapUtils and receives it in BitmapLoadCallBack.onLoadCompleted), so it holds nothing.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
