package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.StandInServer;
import net.minecraft.class_310;

/** Stand-in for Fabric API's ClientPlayConnectionEvents. */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>();

    public interface Join {
        /**
         * Fabric API passes a ClientPlayNetworkHandler and a PacketSender here, not these types.
         */
        void onPlayReady(StandInServer handler, Object sender, class_310 client);
    }
}
