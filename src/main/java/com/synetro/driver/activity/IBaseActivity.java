/*
 * Setup steps the shown activities call in onCreate: findView, then fillData.
 */
package com.synetro.driver.activity;

public interface IBaseActivity {
    public void findView();
    public void fillData();
}
