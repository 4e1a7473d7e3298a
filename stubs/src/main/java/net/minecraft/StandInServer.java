package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/** Stand-in for the server at the other end of the client's connection: decodes what arrives and prints it. */
public class StandInServer {
    public void receive(class_2960 channel, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playC2S().codec(channel).decode(new class_2540(bytes));
        System.out.println("server received on " + channel + ": " + payload);
    }
}
