/*
 * Base for drawable controls that react when they gain or lose selection.
 */
package com.talmevio.guesssound;

public abstract class BaseControl {

	/**
	 * 是否选中
	 * 
	 * @param bSelect
	 */
	public abstract void onChangeSelect(boolean bSelect);

}
