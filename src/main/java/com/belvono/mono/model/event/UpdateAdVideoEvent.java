package com.belvono.mono.model.event;

/**
 * Carries one flag set only through the constructor.
 */
public class UpdateAdVideoEvent {

    public boolean play;  // true -> 播放; false -> 停止播放

    public UpdateAdVideoEvent(boolean status) {
        play = status;
    }

}
