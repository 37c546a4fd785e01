/*
 * Process-wide holder of players by tag, and of the core name that each new VideoPlayer copies
 * when it is built. getInstance creates the single instance lazily, under the class lock.
 */
package com.fentero.player.manager;

import com.fentero.player.videoplayer.player.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps players by tag ("list", a floating player's tag) and the core that new players use.
 */
public class PlayerManager {
    private static PlayerManager instance;
    /** "EXO", "IJK" or "MEDIA"; read by VideoView.initConfig(). */
    public static String core = "EXO";
    public final Map<String, VideoView> players = new HashMap<>();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) instance = new PlayerManager();
        return instance;
    }

    /**
     * Players built earlier keep the core they copied until initConfig() runs on them again.
     */
    public static void setCore(String core) {
        PlayerManager.core = core;
    }

    /**
     * Null when no player is stored under that tag.
     */
    public VideoView getPlayer(String tag) {
        return players.get(tag);
    }
}
