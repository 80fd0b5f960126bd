/*
 * Holds meows in a map keyed by id: adding one with an existing id replaces the earlier entry, and
 * isTryPlay just checks whether the id is present.
 */
package com.belvono.mono.ui.magazine.helper;

import com.belvono.mono.model.Meow;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 id 记录可试听试看的 meow
 */
public class TryPlayManager {

    public Map<Integer, Meow> map;

    public TryPlayManager() {
        this.map = new HashMap<>();
    }

    public void add(Meow meow) {
        map.put(meow.id, meow);
    }

    public void remove(Meow meow) {
        map.remove(meow.id);
    }

    public boolean isTryPlay(int meowId) {
        return map.containsKey(meowId);
    }

}
