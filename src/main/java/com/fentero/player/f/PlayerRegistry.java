package com.fentero.player.f;

import com.fentero.player.b.PlayerInfo;

// 按 key 存取 PlayerInfo 的接口
public interface PlayerRegistry {
    /**
     * Stores a player under a key; getPlayer reads it back by that same key.
     */
    void putPlayer(String key, PlayerInfo player);
    PlayerInfo getPlayer(String key);
}
