/*
 * Declares one callback taking a result bundle, an integer code and a fragment.
 */
package com.neusoft.youshaa.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment back 监听接口
 */
public interface IBackListener {

	public void onFragmentBackResult(Bundle bundle, int backCode,
			Fragment fragment);
}
