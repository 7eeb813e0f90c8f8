/*
 * Abstract fragment whose subclasses must handle an AddCarEvent through onEvent.
 */
package com.zxing.activity;

import android.support.v4.app.Fragment;

import com.example.sx_traffic_police.AddCarEvent;

public abstract class BaseFragment extends Fragment {
	
	public abstract void onEvent(AddCarEvent addCarEvent);

}
