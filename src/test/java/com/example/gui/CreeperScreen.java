/*
 * An empty screen in an ordinary package; the test expects it to open cleanly.
 */
package com.example.gui;

public class CreeperScreen extends net.minecraft.class_437 {
}
