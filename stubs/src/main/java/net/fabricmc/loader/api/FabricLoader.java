package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Fabric Loader: the mods that the launcher found, which it adds here. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Collection<ModContainer> mods = new ArrayList<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * This collection can be changed, unlike Fabric Loader's read-only one.
     */
    public Collection<ModContainer> getAllMods() {
        return mods;
    }
}
