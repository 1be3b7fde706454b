// Stand-in for the Tencent AV SDK's AVRoomMulti: the multi-user room a session has entered.
package com.tencent.av.sdk;

public class AVRoomMulti {
}
