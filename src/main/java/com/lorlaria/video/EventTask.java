/*
 * Check posted for a VideoActivity. For event code 10, if playback still is not prepared, it sends
 * message 2 to the activity's handler and finishes playback. Every run, whatever the code, then
 * records the current time as the last show time, and errors are swallowed.
 */
package com.lorlaria.video;

final class EventTask implements Runnable{
    final VideoActivity activity;
    private final int eventCode;

    /* package */ EventTask(VideoActivity activity, int eventCode) {
        this.activity = activity;
        this.eventCode = eventCode;
    }

    @Override
    public final void run(){
        try {
            if(this.eventCode==10){
                if(!VideoActivity.isPrepared(this.activity)){
                    if(VideoActivity.getHandler(this.activity)!=null){
                        VideoActivity.getHandler(this.activity).sendEmptyMessage(2);
                    }
                    VideoActivity.finishPlayback(this.activity);
                }
            }

            VideoActivity.setLastShowTime(this.activity, System.currentTimeMillis());
        }catch(Exception e){

        }
    }
}
