package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/** Stand-in for Minecraft's client (MinecraftClient): joins the stand-in server, then opens the named screens. */
public class class_310 {
    private static class_310 instance;
    private StandInServer networkHandler;

    public static class_310 method_1551() {
        return instance;
    }

    public StandInServer method_1562() {
        return networkHandler;
    }

    public static void run(String[] screenClassNames) throws ReflectiveOperationException {
        instance = new class_310();
        instance.networkHandler = new StandInServer();
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
            // This passes null as the sender, whereas Fabric API passes a PacketSender.
            listener.onPlayReady(instance.networkHandler, null, instance);
        }
        for (String name : screenClassNames) {
            Class<?> screenClass = Class.forName(name, true, class_310.class.getClassLoader());
            ((class_437) screenClass.getDeclaredConstructor().newInstance()).method_25426();
            System.out.println("opened screen " + name);
        }
    }
}
