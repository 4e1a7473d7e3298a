/*
 * An empty screen in Wurst's package; opening it must make the client exit 1.
 */
package net.wurstclient;

public class ClickGuiScreen extends net.minecraft.class_437 {
}
