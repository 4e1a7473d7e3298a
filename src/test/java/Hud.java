// A 3 to 4 letter class in no package
public class Hud extends net.minecraft.class_437 {
}
