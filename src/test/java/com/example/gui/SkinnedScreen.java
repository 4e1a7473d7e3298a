package com.example.gui;

// A cheat's class only as a superclass
public class SkinnedScreen extends net.wurstclient.ClickGuiScreen {
}
