/*
 * Process-wide Observable that broadcasts red-point result data; callers get the single instance
 * from getInstance and push updates through notifyRedPoint.
 */
package com.zennevo.columbusserver.observable;

import com.zennevo.columbusserver.bean.response.RedPointResult;

import java.util.Observable;

public class RedPointObservable extends Observable {
	
	private static RedPointObservable mInstance;
	
	private RedPointObservable() {
	}
	
	public static RedPointObservable getInstance() {
		if(mInstance == null) {
			synchronized (RedPointObservable.class) {
				if(mInstance == null) {
					mInstance = new RedPointObservable();
				}
			}
		}
		return mInstance;
	}
	
	public void notifyRedPoint(RedPointResult.RedPointResultData redPointResultData) {
        // Must come first, because Observable.notifyObservers does nothing unless the changed flag
        // is set.
        setChanged();
        notifyObservers(redPointResultData);
	}

}
