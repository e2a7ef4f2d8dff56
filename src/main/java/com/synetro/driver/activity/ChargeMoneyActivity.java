package com.synetro.driver.activity;

import com.zenvedex.activity.RechargeActivity;

/** Top-up from the older "more" menu: the app's recharge screen. */
public class ChargeMoneyActivity extends RechargeActivity {
}
