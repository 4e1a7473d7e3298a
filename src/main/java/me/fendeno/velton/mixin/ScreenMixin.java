/*
 * Hooks the start of class_437.method_25426 and passes the runtime class of the instance, which
 * may be a subclass, to CheatDetector.checkClass, which skips class names it has already seen.
 */
package me.fendeno.velton.mixin;

import anticheat.CheatDetector;

import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenMixin {
	private static final Logger LOGGER = LoggerFactory.getLogger("Velton/ScreenMixin");
	
	@Inject(method = "method_25426()V", at = @At("HEAD"))
	private void onScreenInit(CallbackInfo ci) {
		Class<?> screenClass = this.getClass();
                
		CheatDetector.checkClass(screenClass);
	}
}
