/*
 * Base for fragments that get first say over the Back key: each binds to its host activity on
 * creation and registers itself there on every start, so the host can hand Back presses to it.
 */
package com.lorrimex.android.kone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {
	protected BackHandledInterface mBackHandledInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws at creation, so onStart never meets a missing host reference.
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException( "Hosting Activity must implement BackHandledInterface");
		} else {
			this.mBackHandledInterface = (BackHandledInterface) getActivity();
		}
	}

	// 告诉FragmentActivity，当前Fragment在栈顶
	@Override
	public void onStart() {
		super.onStart();
		mBackHandledInterface.setSelectedFragment(this);
	}

	/**
	 * 这个方法用于子类继承，重写该方法则代表当前Fragment已处理回退事件
	 * @return 返回false则不处理
	 */
	protected abstract boolean onBackPressed();
}
