/*
 * Step that startPlayback posts for 500 ms after starting. It makes the player's video view
 * visible, or does nothing if the player has been released.
 */
package com.lorlaria.video;

import android.view.View;

final class ShowVideoTask implements Runnable{

    final VideoPlayer owner;
    ShowVideoTask(VideoPlayer owner){
        this.owner = owner;
    }
    @Override
    public final void run() {
        try {
            if(VideoPlayer.getVideoViewOf(this.owner)!=null){
                this.owner.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){

        }

    }
}
