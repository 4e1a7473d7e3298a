/*
 * Integration tests for Velton's start-up scan, join handshake and screen check, each driven
 * through run in a fresh temporary game folder. A case passes only if the child's exit code and
 * merged output both match: exit 1 with a crash message marks a halt, exit 0 a clean start. The
 * join test launches twice to show that the nonce changes between launches.
 */
package me.fendeno.velton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

// Starts the stand-in client as a child process; mods/ holds Velton, the test screens and the given mod
class VeltonTest {
    /**
     * Needs the Velton jar, its tests jar and the stubs jar already built; all three paths are
     * relative, so the JVM must start in the directory that holds target/ and stubs/.
     */
    static String run(int exitCode, String expected, String modJson, String... screens) throws Exception {
        // The temp folder, not mods/, becomes the child's working directory, so the launcher's
        // relative mods path resolves here.
        Path mods = Files.createDirectories(Files.createTempDirectory("game").resolve("mods"));
        Files.copy(Path.of("target/velton-1.0.0.jar"), mods.resolve("velton.jar"));
        Files.copy(Path.of("target/velton-1.0.0-tests.jar"), mods.resolve("screens.jar"));
        if (modJson != null) {
            try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(mods.resolve("mod.jar")))) {
                jar.putNextEntry(new ZipEntry("fabric.mod.json"));
                jar.write(modJson.getBytes());
            }
        }
        List<String> command = new ArrayList<>(List.of("java", "-jar", new File("stubs/target/stubs-1.0.0.jar").getAbsolutePath()));
        command.addAll(List.of(screens));
        Process client = new ProcessBuilder(command).directory(mods.getParent().toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the child; stderr is
        // merged in above, so crash text counts as expected output.
        String output = new String(client.getInputStream().readAllBytes());
        assertEquals(exitCode, client.waitFor(), output);
        assertTrue(output.contains(expected), output);
        return output;
    }

    @Test
    void startUpScanHaltsOnACheatModId() throws Exception {
        run(1, "Accidental crash of Meteor Client", "{\"id\": \"meteor-client\"}");
        // A harmless id must pass the scan and reach the join, which prints the signature payload.
        run(0, "velton:signature", "{\"id\": \"creeperheal\"}");
    }

    @Test
    void startUpScanHaltsOnALoadedCheatPackage() throws Exception {
        // The mod id is harmless, so only the entrypoint class in Wurst's package can cause this
        // halt.
        run(1, "Accidental crash of Wurst", "{\"id\": \"example\", \"entrypoints\": {\"client\": [\"net.wurstclient.WurstClient\"]}}");
    }

    @Test
    void joinSendsTheJarsHashAndAFreshNonce() throws Exception {
        String hash = new JarFile("target/velton-1.0.0.jar").getManifest().getMainAttributes().getValue("Velton-Signature-Hash");
        Pattern received = Pattern.compile("on velton:signature: VeltonSignaturePayload\\[signatureHash=(\\w+), nonce=(.*)]");
        Matcher first = received.matcher(run(0, hash, null));
        Matcher second = received.matcher(run(0, hash, null));
        assertTrue(first.find() && second.find());
        assertEquals(hash, first.group(1));
        // UUID.fromString also fails the test if either nonce is not a valid UUID.
        assertNotEquals(UUID.fromString(first.group(2)), UUID.fromString(second.group(2)));
    }

    @Test
    void screenCheckOpensACleanScreenAndHaltsOnACheatScreen() throws Exception {
        run(0, "opened screen com.example.gui.CreeperScreen", null, "com.example.gui.CreeperScreen");
        run(1, "Accidental crash of Wurst", null, "net.wurstclient.ClickGuiScreen");
    }

    @Test
    void screenCheckRules() throws Exception {
        run(1, "of incompatible modification with obfuscated classes", null, "com.example.gui.Écran");
        run(1, "of incompatible modification with invalid class structure", null, "Hud");
        run(1, "of incompatible modification due", null, "ab.Settings");
        run(1, "of Wurst", null, "com.example.gui.SkinnedScreen");
    }
}
