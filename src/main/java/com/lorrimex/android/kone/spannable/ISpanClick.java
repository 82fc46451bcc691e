/*
 * Single-method callback that hands an int value to onClick.
 */
package com.lorrimex.android.kone.spannable;

public interface ISpanClick {

    public void onClick(int value);

}
