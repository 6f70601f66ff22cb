/*
 * Maps event IDs to Persister implementations and builds them on demand through reflection.
 * register records the class's public constructor in a static table that every instance shares,
 * preferring one that takes a Context and falling back to a no-argument one. get checks this
 * instance's cache first, then builds a persister with the Context passed at construction and
 * caches it, so each Persisters object reuses one persister per ID while the entry stays cached.
 */
package com.solmero.android.drsocket.socket.persister;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.drsocket.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Socket服务器事件持久化种类集合。
 * <br/>
 * 通过{@link Persisters#register(String, Class)}注册特定事件ID的持久化处理类来处理对应的事件。
 *
 */

public class Persisters {

    private static final Class<?>[] contextArgTypes = new Class<?>[]{Context.class};
    /**
     * Static, so registrations made before or after a Persisters is created are seen by every
     * instance; registering an ID again replaces the earlier constructor.
     */
    private static HashMap<String, Constructor<? extends Persister>> constructors = new HashMap<>();

    private Context context;
    /**
     * Weak keys let an entry vanish once its ID string is no longer strongly reachable elsewhere,
     * after which get builds a fresh persister.
     */
    private WeakHashMap<String, Persister> cache = new WeakHashMap<>();

    public Persisters(Context context) {
        this.context = context;
    }

    /**
     * 注册特定事件ID的持久化类
     *
     * @param id           事件ID
     * @param persisterCls 持久化处理类
     */
    public static void register(String id,
                                Class<? extends Persister> persisterCls) {
        if (persisterCls == null) {
            return;
        }
        try {
            // 优先使用包含Context参数的构造函数
            Constructor<? extends Persister> constructor = persisterCls.getConstructor(contextArgTypes);
            constructor.setAccessible(true);
            constructors.put(id, constructor);
        } catch (NoSuchMethodException e) {
            Logger.logInfo("Persisters", persisterCls.getName() + "未定义包含Context参数的构造函数, 注册失败");
            e.printStackTrace();
            try {
                // 否则使用无参数构造函数
                Constructor<? extends Persister> constructor = persisterCls.getConstructor();
                constructor.setAccessible(true);
                constructors.put(id, constructor);
            } catch (NoSuchMethodException e1) {
                // A class with neither public constructor is left unregistered, so get later
                // returns null for its ID.
                Logger.logWarning("Persisters", persisterCls.getName() + "未定义包含无参数构造函数, ");
                e1.printStackTrace();
            }
        }
    }

    public Persister get(String id) {
        // Empty or null IDs are never looked up, so an ID registered as null or "" cannot be
        // retrieved.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Persister persister = cache.get(id);
        if (persister != null) {
            Logger.logInfo("Persisters", "在缓存中找到对应的持久类");
            return persister;
        }

        Constructor constructor = constructors.get(id);
        if (constructor == null) {
            Logger.logInfo("Persisters", "事件: " + id + "还未注册指定的持久类");
            return null;
        }

        // 依次尝试以Context参数和无参数的方式构建持久化类
        try {
            persister = (Persister) constructor.newInstance(context);
            Logger.logInfo("Persisters", "事件: " + id + "持久化类" + persister + "构建成功");
            cache.put(id, persister);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // This second attempt runs even when the first succeeded; on a one-argument constructor it
        // throws IllegalArgumentException, which is caught, so persister keeps the instance built
        // above. For a no-argument constructor the first call fails instead and this one supplies
        // the result.
        try {
            persister = (Persister) constructor.newInstance();
            Logger.logInfo("Persisters", "事件: " + id + "持久化类" + persister + "构建成功");
            cache.put(id, persister);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return persister;
    }

}
