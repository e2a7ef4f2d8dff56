/*
 * Declares two parameterless void methods that each implementing class must provide.
 */
package com.synetro.driver.impl;

public interface IBaseActivity {

	public void findView();
	public void fillData();
}
