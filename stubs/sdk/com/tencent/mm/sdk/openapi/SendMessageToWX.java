// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi, which no registry serves under this package: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
