package com.example.gui;

// A non-ASCII class name
public class Écran extends net.minecraft.class_437 {
}
