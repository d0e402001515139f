/*
 * Keeps one instance per module class in a shared map: of makes it on first request, load also
 * hands it parameters, and restart empties the map, releases the old instances and stores the
 * application context that getContext returns to every module.
 */
package kh.hyper.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A part of the program that lives once per class: of(type) gives that one instance, made on first
 * use. A module that is loaded gets its parameters through onLoad; restart releases every module.
 */
public abstract class Module {

    private static final Map<Class<?>, Module> modules = new HashMap<Class<?>, Module>();
    private static Context context;

    public static synchronized <T extends Module> T of(Class<T> type) {
        Module module = modules.get(type);
        if (module == null) {
            try {
                // getDeclaredConstructor with setAccessible allows a private no-argument
                // constructor; a class without one fails here.
                java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                module = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create module " + type.getName(), e);
            }
            modules.put(type, module);
        }
        return type.cast(module);
    }

    /**
     * Releases every module (onRelease, then forgotten) and keeps context for the ones made from now on.
     */
    public static void restart(Context context) {
        ArrayList<Module> loaded;
        synchronized (Module.class) {
            loaded = new ArrayList<Module>(modules.values());
            modules.clear();
            Module.context = context.getApplicationContext();
        }
        // onRelease runs outside the lock, on modules already removed, so a module that calls of
        // inside it gets a new instance.
        for (Module module : loaded) {
            module.onRelease();
        }
    }

    public static <T extends Module> T load(Class<T> type, Parameter parameter) {
        T module = of(type);
        // onLoad runs on every load call, even when of returned an instance that already existed.
        module.onLoad(parameter);
        return module;
    }

    public Context getContext() {
        return context;
    }

    protected void onLoad(Parameter parameter) {
    }

    protected void onRelease() {
    }
}
