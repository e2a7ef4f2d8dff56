/* Stand-in for the WeChat SDK (not served): BaseReq, with the members the app calls. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
