package net.wurstclient;

// A mod entrypoint in a cheat's package
public class WurstClient implements net.fabricmc.api.ClientModInitializer {
    /**
     * The body is empty, so the halt comes from the class being loaded, not from anything it runs.
     */
    public void onInitializeClient() {
    }
}
