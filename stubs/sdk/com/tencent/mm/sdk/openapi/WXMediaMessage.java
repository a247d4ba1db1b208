// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi, which no registry serves under this package: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
