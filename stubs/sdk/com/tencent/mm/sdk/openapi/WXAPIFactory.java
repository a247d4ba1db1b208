// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi, which no registry serves under this package: only the members this app calls.
// With no WeChat client on the device, the API keeps each request it was given in SENT.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean registered;

			public boolean registerApp(String id) {
				registered = appId.equals(id);
				return registered;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registered)
					SENT.add(req);
				return registered;
			}
		};
	}
}
