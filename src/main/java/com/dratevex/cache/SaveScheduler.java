/*
 * Periodically saves dirty cached Toyx objects: a Handler-posted runnable walks the cache
 * manager's dirty entries, saves each at most once per pass, then reposts itself.
 */
package com.dratevex.cache;

import android.os.Handler;

import com.dratevex.DratevexException;
import com.dratevex.entity.Toyx;

import java.util.ArrayList;

public class SaveScheduler {

    private static SaveScheduler instance = null;

    protected SaveScheduler(){

    }

    public static SaveScheduler getInstance(){
	if(instance == null) {
            instance = new SaveScheduler();
	}
	return instance;
    }

    /**
     * Bound to the Looper of the thread that first calls getInstance.
     */
    private Handler handler = new Handler();
    private boolean scheduled = false;
    private long delayMillis;
	
    public void scheduleSaves(long delayMillis){
	// If a run is already pending, the new delay applies only from its repost.
	this.delayMillis = delayMillis;
	if(!scheduled)
	    schedule();
    }

    private void schedule(){
	if(!scheduled){
	    handler.postDelayed(saveRunnable,delayMillis);
	    scheduled = true;
	}
    }

    private void cancel(){
	if(scheduled){
	    handler.removeCallbacks(saveRunnable);
	    scheduled = false;
	}
    }

    private Runnable saveRunnable =	new Runnable() {
	    @Override
	    public void run() {
		ArrayList<String> excludedIds = new ArrayList<String>();
		Toyx current = ToyxCacheManager.getInstance().findDirtyToyx(excludedIds);
		while(current!= null){ 
	
		    try {
			current.save();
		    } catch (DratevexException e) {
			e.printStackTrace();
		    }

		    // Excluding each id, even after a failed save, stops a Toyx that stays dirty from
		    // looping forever in one pass.
		    excludedIds.add(current.getToyxId());
		    current = ToyxCacheManager.getInstance().findDirtyToyx(excludedIds);
					
		}

		// run again after the delay
		scheduled = false;
		schedule();

	    }	
	};
}
