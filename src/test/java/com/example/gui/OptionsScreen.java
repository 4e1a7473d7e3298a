package com.example.gui;

public class OptionsScreen extends net.minecraft.class_437 {
}
