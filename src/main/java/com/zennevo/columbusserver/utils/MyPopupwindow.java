/*
 * Wraps a PopupWindow that fills the screen, takes focus and uses the PopupAnimation style;
 * constructing it shows the popup immediately, centered over the given view.
 */
package com.zennevo.columbusserver.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zennevo.columbusserver.R;

public class MyPopupwindow {
	public PopupWindow popupWindow;

	public MyPopupwindow(View  view) {
		 popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
	}
	public PopupWindow getInstance(){
		return popupWindow;
	}

}
