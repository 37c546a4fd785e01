/*
 * Holds a play time as hour, minute, second and frame text fields, starting at zero.
 */
package com.fentero.player.videolayout;

public final class PlayTimeText {
    public String hours;
    public String minutes;
    public String seconds;
    public String frames;

    public PlayTimeText() {
        this.hours = "0";
        this.minutes = "00";
        this.seconds = "00";
        this.frames = "00";
    }
}
