package com.fentero.player.b;

/** What PlayerRegistry stores under a key. */
public class PlayerInfo {
}
