/*
 * Client entry point that runs the cheat scan at startup and registers a client-to-server payload
 * on the velton:signature channel. On each server join it sends a payload holding a hash read from
 * this mod's jar manifest and a fresh random nonce.
 */
package me.fendeno.velton;

import anticheat.CheatDetector;

import java.util.UUID;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public class Velton implements ClientModInitializer {
    public static final String MOD_ID = "velton";
    public static final class_2960 VELTON_CHANNEL = class_2960.method_60655(MOD_ID, "signature");
    public record VeltonSignaturePayload(String signatureHash, String nonce) implements class_8710 {
        public static final class_8710.class_9154<VeltonSignaturePayload> ID = new class_8710.class_9154<>(VELTON_CHANNEL);
        /**
         * The field order here sets the wire order: signatureHash, then nonce, each with
         * class_9135.field_48554, decoded back in the same order into the record constructor.
         */
        public static final class_9139<class_2540, VeltonSignaturePayload> CODEC =
            class_9139.method_56435(
                class_9135.field_48554,
                VeltonSignaturePayload::signatureHash,
                class_9135.field_48554,
                VeltonSignaturePayload::nonce,
                VeltonSignaturePayload::new
            );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
    @Override
    public void onInitializeClient() {
        // This runs before registration, so a detected cheat halts the client before the payload
        // type or the join listener exist.
        CheatDetector.checkAll();
        PayloadTypeRegistry.playC2S().register(VeltonSignaturePayload.ID, VeltonSignaturePayload.CODEC);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> sendSignature());
    }

    private String generateNonce() {
        return UUID.randomUUID().toString();
    }

    private void sendSignature() {
        class_310 client = class_310.method_1551();
        // Skips sending when there is no client or method_1562 returns null.
        if (client == null || client.method_1562() == null) return;
        String signatureHash = readSignatureHash();
        // A new random UUID string is made for each join.
        String nonce = generateNonce();
        ClientPlayNetworking.send(new VeltonSignaturePayload(signatureHash, nonce));
    }

    // Reads the signature hash from this mod's own jar manifest
    private String readSignatureHash() {
        // Each failure (no code source, no location, a location that is not a jar such as a
        // directory, no manifest, or a missing attribute) yields "" rather than an exception, so
        // the payload is still sent.
        try {
            var codeSource = Velton.class.getProtectionDomain().getCodeSource();
            if (codeSource == null) return "";

            var location = codeSource.getLocation();
            if (location == null) return "";
            try (JarFile jarFile = new JarFile(new java.io.File(location.toURI()))) {
                Manifest manifest = jarFile.getManifest();
                if (manifest == null) return "";
                return manifest.getMainAttributes().getValue("Velton-Signature-Hash") != null ? 
                    manifest.getMainAttributes().getValue("Velton-Signature-Hash") : "";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
