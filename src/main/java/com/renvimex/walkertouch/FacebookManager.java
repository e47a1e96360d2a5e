/*
 * Plain holder, ShareData, grouping five public strings with no behaviour.
 */
package com.renvimex.walkertouch;

public class FacebookManager {
	public static class ShareData {
		public String name;
		public String caption;
		public String description;
		public String link;
		public String picture;
	}
}
