package ab;

// A short two-part name
public class Settings extends net.minecraft.class_437 {
}
