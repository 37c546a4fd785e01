/*
 * The controller builds this in setMediaPlayer and passes it to each component's attach. Both
 * fields are final, so setting a new player builds a new wrapper.
 */
package com.fentero.player.controller;

import com.fentero.player.videoplayer.player.VideoView;

/** What a component drives: the player and the controller it sits on. */
public class ControlWrapper {
    public final VideoView playerControl;
    public final VideoControllerBase controllerControl;

    public ControlWrapper(VideoView playerControl, VideoControllerBase controllerControl) {
        this.playerControl = playerControl;
        this.controllerControl = controllerControl;
    }
}
