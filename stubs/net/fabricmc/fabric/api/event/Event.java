// 替身：Fabric API 的 Event，保存注册的回调供游戏调用
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Fabric's Event has no listeners().
     */
    public List<T> listeners() {
        return listeners;
    }
}
