package ab;

// A short two-part name
public class Menu extends net.minecraft.class_437 {
}
