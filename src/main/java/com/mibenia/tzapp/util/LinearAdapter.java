/*
 * Abstract adapter that supplies the count, row views and items to MyLinearLayout. The layout
 * registers a callback through setNotifyDataSetChangedIF, and notifyDataSetChanged forwards to
 * that callback; it does nothing until one is registered.
 */
package com.mibenia.tzapp.util;

import android.view.View;

/**
 * MyLinearLayout的适配器
 */
public abstract class LinearAdapter {

	private MyLinearLayout.MNotifyDataSetChangedIF changedIF;

	public void setNotifyDataSetChangedIF(MyLinearLayout.MNotifyDataSetChangedIF changedIF) {
		this.changedIF = changedIF;
	}

	/** 数据变化后重新绑定MyLinearLayout */
	public void notifyDataSetChanged() {
		if (changedIF != null) {
			changedIF.changed();
		}
	}

	public abstract int getCount();

	public abstract View getView(int position);

	public abstract Object getItem(int position);
}
