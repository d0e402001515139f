/*
 * Keeps a list of handler objects and, on dispatch, calls every @Handle method of each one that
 * accepts the event, synchronously on the caller's thread; register ignores an object already in
 * the list.
 */
package kh.hyper.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers events to the @Handle methods of registered objects, on the thread that dispatches.
 */
public class EventManager {

    public static final EventManager instance = new EventManager();

    private final List<Object> handlers = new ArrayList<Object>();

    public synchronized void register(Object handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregister(Object handler) {
        handlers.remove(handler);
    }

    public synchronized void unregisterAll() {
        handlers.clear();
    }

    /**
     * Calls each @Handle method, private ones and those of superclasses included, whose one parameter
     * takes the event.
     */
    public void dispatch(Object event) {
        List<Object> targets;
        synchronized (this) {
            // Dispatching over a copy lets a handler unregister itself, as the one-shot handlers
            // do, without disturbing the loop; handlers registered during a dispatch only get the
            // next event.
            targets = new ArrayList<Object>(handlers);
        }
        for (Object handler : targets) {
            // getDeclaredMethods sees one class only, so this walk up the superclasses is what
            // finds private @Handle methods declared in an abstract base.
            for (Class<?> type = handler.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Class<?>[] parameters = method.getParameterTypes();
                    if (method.isAnnotationPresent(Handle.class) && parameters.length == 1
                            && parameters[0].isInstance(event)) {
                        method.setAccessible(true);
                        try {
                            method.invoke(handler, event);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            // The handler's own runtime exception is rethrown unwrapped, and
                            // delivery to the handlers after it stops.
                            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                        }
                    }
                }
            }
        }
    }
}
