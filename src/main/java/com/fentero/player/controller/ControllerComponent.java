/*
 * The controller calls attach once it has a player, and then calls the four callbacks on every
 * component it holds. Every callback does nothing by default, so a component overrides only the
 * ones it needs.
 */
package com.fentero.player.controller;

import android.view.View;
import android.view.animation.Animation;

/** A part of a controller: attached through a ControlWrapper and told of every change. */
public interface ControllerComponent {
    void attach(ControlWrapper controlWrapper);

    View getView();

    default void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    default void onPlayStateChanged(int playState) {
    }

    default void onPlayerStateChanged(int playerState) {
    }

    default void setProgress(int duration, int position) {
    }
}
