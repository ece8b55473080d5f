// Stand-in for the Weibo SDK: text content of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
