package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

/** Stand-in for Fabric API's ClientPlayNetworking: encodes a payload and sends its bytes to the server. */
public final class ClientPlayNetworking {
    public static void send(class_8710 payload) {
        class_2960 channel = payload.method_56479().id();
        class_2540 buf = new class_2540();
        PayloadTypeRegistry.playC2S().codec(channel).encode(buf, payload);
        class_310.method_1551().method_1562().receive(channel, buf.toByteArray());
    }
}
