/*
 * Stand-in for the part of Google Play services that renders maps on a device: the real
 * play-services-maps classes talk to that part through delegate interfaces, and this helper
 * builds java.lang.reflect.Proxy objects that answer them in memory.
 */
package es.zaltaren.standin.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.lang.reflect.Proxy;

/**
 * Builds the delegates. A handler answers the members it stands in for and returns
 * {@link #UNHANDLED} for the others: lifecycle calls (void "on..." members) are then ignored, as
 * a renderer with nothing to draw may, and anything else fails loudly with the member's name.
 */
final class StandInProxies {

    static final Object UNHANDLED = new Object();

    interface Handler {
        Object handle(String name, Object[] args) throws Exception;
    }

    interface Call {
        void run() throws RemoteException;
    }

    private StandInProxies() {
    }

    static <T> T create(final Class<T> type, final Handler handler) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            String name = method.getName();
            Object[] arguments = args == null ? new Object[0] : args;
            if (method.getDeclaringClass() == Object.class) {
                switch (name) {
                    case "equals":
                        return self == arguments[0];
                    case "hashCode":
                        return System.identityHashCode(self);
                    default:
                        return "StandIn " + type.getName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            // asBinder gives null here, while a delegate from the real renderer returns its
            // binder, so code that asks a stood-in object for its binder gets null.
            if (name.equals("asBinder")) {
                return null;
            }
            Object result = handler.handle(name, arguments);
            if (result != UNHANDLED) {
                return result;
            }
            if (method.getReturnType() == void.class && name.startsWith("on")) {
                return null;
            }
            throw new UnsupportedOperationException(type.getName() + "." + name + " is not stood in");
        });
        return type.cast(proxy);
    }

    /** Calls a listener the real classes handed over; they declare RemoteException. */
    static void call(Call call) {
        try {
            call.run();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
