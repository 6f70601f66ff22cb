/*
 * Holds a process-wide registry from event name to the Body subclass its data is parsed into, plus
 * a list of weakly held listeners. registerEvent stores the mapping and synchronously calls every
 * still-live listener, which lets PacketReader wire the new name to its socket; readers query the
 * mapping through getEventNames and getEventType.
 */
package com.solmero.android.drsocket.socket.packet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 服务端发送的事件类
 *
 */

public class Events {
    /**
     * 数据变动的监听器, 当注册的事件变动时会触发此方法
     */
    public interface OnEventChangeListener{
        void onEventChanged();
    }

    /**
     * A repeat registerEvent for the same name replaces the class.
     */
    private static HashMap<String, Class<? extends Body>> eventTypes = new HashMap<>();
    /**
     * Weak references let listeners be collected without calling removeListener; cleared entries
     * stay in the list and are skipped.
     */
    private static List<WeakReference<OnEventChangeListener>> listeners = new ArrayList<>();


    /**
     * 注册新事件的方法
     * @param event    事件名
     * @param bodyClass  消息体类
     */
    public static void registerEvent(String event, Class<? extends Body> bodyClass){
        eventTypes.put(event, bodyClass);
        for (WeakReference<OnEventChangeListener> weak : listeners){
            OnEventChangeListener listener = weak.get();
            if (listener != null){
                listener.onEventChanged();
            }
        }
    }


    /**
     * 获取所有注册事件名称
     * @return  所有注册的事件名称集合
     */
    public static Set<String> getEventNames(){
        // A live view of the map's keys, so later registrations show up in it.
        return eventTypes.keySet();
    }


    /**
     * 获取事件类型, 该类型为当前类的子类
     * @param event  事件名
     * @return 该事件对应的类类型
     */
    public static Class<? extends Body> getEventType(String event){
        return eventTypes.get(event);
    }


    /**
     * 添加一个事件注册监听
     * @param listener  监听器
     */
    public static void addListener(OnEventChangeListener listener){
        boolean contains = false;
        for (WeakReference<OnEventChangeListener> weak : listeners){
            OnEventChangeListener existing = weak.get();
            // Compared by identity, so the same object is added at most once.
            if (existing != null && listener == existing){
                contains = true;
                break;
            }
        }
        if (!contains){
            listeners.add(new WeakReference<>(listener));
        }
    }


    /**
     * 移除一个事件注册监听
     * @param listener  监听器
     */
    public static void removeListener(OnEventChangeListener listener){
        for (WeakReference<OnEventChangeListener> weak : listeners){
            OnEventChangeListener existing = weak.get();
            if (existing != null && listener == existing){
                // The break ends iteration right after removing, which avoids the
                // ConcurrentModificationException the for-each iterator would throw on its next
                // step.
                listeners.remove(weak);
                break;
            }
        }
    }
}
