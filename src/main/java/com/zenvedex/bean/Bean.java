/*
 * Holds generic server response fields; ok() is true only when status equals "1", and throws when
 * status is null.
 */
package com.zenvedex.bean;

public class Bean {
	public static class Common {
		public String status;
		public String msg;
		public String Code;
		public String content;
		public String memberId;
		public String invite_code;
		public String price;
		public String order_no;
		public String data;
		public boolean ok() {
			return status.equals("1");
		}
	}
}
