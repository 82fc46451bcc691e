package com.lorrimex.android.kone.view;

/**
 * DrawPanelView 的模式：tuya 涂鸦（画笔），xiangpi 橡皮（擦除）。
 */
public enum Drawtype {
	tuya, xiangpi
}
