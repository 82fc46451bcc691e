/*
 * Callback a host activity implements so a BackHandledFragment can register itself as the current
 * Back handler.
 */
package com.lorrimex.android.kone.fragment;

/** 
 * @ClassName: BackHandledInterface
 * @Description: 设置设置被选择的fragment
 */

public interface BackHandledInterface {
	
	public void setSelectedFragment(BackHandledFragment selectedFragment);
	
}
