package net.fabricmc.loader.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's launcher, run from a game folder: loads the game and the jars in mods/ child-first
 * through the real Mixin transformer, runs every mod's client entrypoints, then starts the stand-in game.
 */
public class GameLauncher extends URLClassLoader {
    static GameLauncher loader;
    private IMixinTransformer transformer;

    private GameLauncher(URL[] urls) {
        super(urls, GameLauncher.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            String path = name.replace('.', '/') + ".class";
            // The loader API stays the launcher's own, so that the game sees the mods it found
            boolean parentFirst = name.startsWith("net.fabricmc.api.") || name.startsWith("net.fabricmc.loader.");
            URL url = parentFirst || findLoadedClass(name) != null ? null : findResource(path);
            if (url == null) return super.loadClass(name, resolve);
            try {
                URLConnection connection = url.openConnection();
                byte[] bytes = transformer.transformClassBytes(name, name, connection.getInputStream().readAllBytes());
                // Every URL here is a jar: a class from a mod jar gets that jar as its CodeSource location
                URL source = ((JarURLConnection) connection).getJarFileURL();
                return defineClass(name, bytes, 0, bytes.length, new CodeSource(source, (CodeSigner[]) null));
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    public static void main(String[] screenClassNames) throws Exception {
        List<URL> urls = new ArrayList<>(List.of(GameLauncher.class.getProtectionDomain().getCodeSource().getLocation()));
        List<JsonObject> mods = new ArrayList<>();
        // Only .jar files directly in mods/ are read, whereas Fabric Loader also loads jars nested
        // inside mod jars.
        File[] jars = new File("mods").listFiles((dir, file) -> file.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            urls.add(jar.toURI().toURL());
            try (JarFile jarFile = new JarFile(jar)) {
                var modJson = jarFile.getEntry("fabric.mod.json");
                if (modJson != null) {
                    var reader = new InputStreamReader(jarFile.getInputStream(modJson), "UTF-8");
                    mods.add(new JsonParser().parse(reader).getAsJsonObject());
                }
            }
        }
        loader = new GameLauncher(urls.toArray(new URL[0]));

        MixinBootstrap.init();
        for (JsonObject mod : mods) {
            // The metadata here carries only the mod id, whereas Fabric Loader's ModMetadata also
            // gives the version, name and more.
            ModMetadata metadata = () -> mod.get("id").getAsString();
            FabricLoader.getInstance().getAllMods().add(() -> metadata);
            for (JsonElement config : list(mod, "mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = MixinStandInService.transformerFactory.createTransformer();

        List<ClientModInitializer> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            // Only client entrypoints run, each made through its no-argument constructor, whereas
            // Fabric Loader runs main entrypoints before these.
            for (JsonElement name : list(mod.getAsJsonObject("entrypoints"), "client")) {
                Class<?> entrypoint = loader.loadClass(name.getAsString());
                entrypoints.add((ClientModInitializer) entrypoint.getDeclaredConstructor().newInstance());
            }
        }
        for (ClientModInitializer entrypoint : entrypoints) {
            entrypoint.onInitializeClient();
        }
        loader.loadClass("net.minecraft.class_310").getMethod("run", String[].class).invoke(null, (Object) screenClassNames);
    }

    private static JsonArray list(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}
