/* Stand-in for RongCloud's IM SDK type io.rong.imlib.ModuleManager, which no registry serves. */
package io.rong.imlib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Message;

/** Keeps the registered message routers and offers each received IM message to them in order. */
public final class ModuleManager {

    /** Takes a received message; returns true when it handled it. */
    public interface MessageRouter {
        boolean onReceived(Message message);
    }

    private static final List<MessageRouter> ROUTERS = new CopyOnWriteArrayList<>();

    private ModuleManager() {
    }

    public static void addMessageRouter(MessageRouter router) {
        if (router != null && !ROUTERS.contains(router)) {
            ROUTERS.add(router);
        }
    }

    /** Offers the message to the routers until one handles it; false if none did. */
    public static boolean routeMessage(Message message) {
        for (MessageRouter router : ROUTERS) {
            if (router.onReceived(message)) {
                return true;
            }
        }
        return false;
    }
}
