// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi, which no registry serves under this package: only the members this app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
