/*
 * Holds the custom permission names used for push messaging as string constants, so code can refer
 * to them instead of repeating the literals.
 */
package com.synetro.driver;

public final class Manifest {
    public static final class permission {
		public static final String MESSAGE = "com.synetro.driver.push.permission.MESSAGE";
		
		public static final String MIPUSH_RECEIVE = "com.synetro.driver.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.synetro.driver.permission.C2D_MESSAGE";
        /**个推服务权限*/
        public static final String GETUI_SERVICE = "getui.permission.GetuiService.GETUI_APP_ID";
        public static final String PROCESS_PUSH_MSG = "com.synetro.driver.permission.PROCESS_PUSH_MSG";
	}
}
