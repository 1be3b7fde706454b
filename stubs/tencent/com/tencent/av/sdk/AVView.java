// Stand-in for the Tencent AV SDK's AVView: a member's video view (none is drawn here).
package com.tencent.av.sdk;

public class AVView {
}
