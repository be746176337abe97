/*
 * Drives a Scene's update loop on its own thread, calling onUpdate about every 20 ms until Exit
 * clears the volatile running flag.
 */
package com.talmevio.util;

import com.talmevio.guesssound.Scene;

public class UpdateThread extends Thread {
	int sleepSpan = 20;
	volatile boolean running = false;
	
	Scene scene = null;
	
	public UpdateThread(Scene scene){
		this.scene = scene;
		running = true;		
	}
	public void Exit(){
		running = false;
	}
	
	@Override
	public void run() {
		while(running){

			scene.onUpdate();
			
			try{
				Thread.sleep(sleepSpan);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
}
