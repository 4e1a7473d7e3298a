package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Stand-in for Fabric API's PayloadTypeRegistry: the codec registered for each payload id. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();
    private final Map<class_2960, class_9139<class_2540, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<class_2540, T> codec) {
        // A repeated id silently replaces its codec here, whereas Fabric API throws on a duplicate
        // registration.
        codecs.put(id.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public class_9139<class_2540, class_8710> codec(class_2960 channel) {
        return (class_9139<class_2540, class_8710>) codecs.get(channel);
    }
}
