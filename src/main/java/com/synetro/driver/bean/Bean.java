/*
 * Carries a generic server reply as public string fields; ok() counts it successful only when
 * status equals "1".
 */
package com.synetro.driver.bean;

public class Bean {
	public static class Common {
		public String msg;
		public String status;
		public String order_no;
		public String price;
		public String data;
		public String Code;
		
		public String invite_code;//邀请码
		
		public String memberId;
		public String content;
		
		public boolean ok() {
			return status.equals("1");
		}
		
	}
}
