package net.minecraft;

/** Stand-in for Minecraft's Screen; method_25426 is its init. */
public class class_437 {
    protected void method_25426() {
    }
}
