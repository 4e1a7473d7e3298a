/*
 * Scans the running client for known cheat clients and unusual class or package names, and on a
 * match prints a crash message and halts the JVM. checkAll checks the Fabric mod list, then the
 * classes held by class_310's class loader, and falls back to the loaded package list if that
 * loader's classes cannot be read. checkClass tests one class, its package and its superclasses up
 * to the first net.minecraft type. Both paths use KNOWN_CHEATS for name matching, and checkClass
 * uses the checkedClasses and checkedPackages sets to return early on names it has already seen.
 */
package anticheat;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_310;

public class CheatDetector {
    /**
     * Class names already taken by checkClass; a name is added before any test runs and is never
     * removed, so a repeated name returns early.
     */
    private static final Set<String> checkedClasses = ConcurrentHashMap.newKeySet();
    /**
     * Packages already tested inside checkClass; the fallback scan in checkLoadedPackages neither
     * reads nor fills this set.
     */
    private static final Set<String> checkedPackages = ConcurrentHashMap.newKeySet();
    
    // Lowercase mod id, also sought in package names -> display name used in the crash message
    private static final Map<String, String> KNOWN_CHEATS = new HashMap<>();
    
    static {
        KNOWN_CHEATS.put("meteor-client", "Meteor Client");
        KNOWN_CHEATS.put("wurst", "Wurst");
        KNOWN_CHEATS.put("liquidbounce", "LiquidBounce");
        KNOWN_CHEATS.put("impact", "Impact");
        KNOWN_CHEATS.put("aristois", "Aristois");
        KNOWN_CHEATS.put("sigma", "Sigma");
        KNOWN_CHEATS.put("wolfram", "Wolfram");
        KNOWN_CHEATS.put("inertia", "Inertia");
        KNOWN_CHEATS.put("kami", "KAMI Blue");
        KNOWN_CHEATS.put("phobos", "Phobos");
        KNOWN_CHEATS.put("rusherhack", "RusherHack");
        KNOWN_CHEATS.put("future", "Future");
        KNOWN_CHEATS.put("konas", "Konas");
        KNOWN_CHEATS.put("pyro", "Pyro");
        KNOWN_CHEATS.put("salhack", "SalHack");
        KNOWN_CHEATS.put("creeper", "Creeper");
        KNOWN_CHEATS.put("catalyst", "Catalyst");
        KNOWN_CHEATS.put("doomsday", "Doomsday");
    }
    
    // Short package segment followed by a class name, e.g. "ab.Foo"
    private static final Pattern OBFUSCATED_PATTERN = Pattern.compile("^[a-zA-Z0-9_]{1,4}\\.[a-zA-Z0-9_]+$");
    
    /**
     * The mod-list scan runs first; each scan catches its own exceptions, so a failure in one does
     * not stop the other.
     */
    public static void checkAll() {
        checkFabricMods();
        checkClassLoader();
    }
    
    public static void checkClass(Class<?> clazz) {
        if (clazz == null) return;
        
        String className = clazz.getName();
        
        // The name is marked before the tests because crash does not return, and a class that
        // passes is skipped on later calls.
        if (checkedClasses.contains(className)) return;
        checkedClasses.add(className);
        
        // Flags any character other than ASCII letters, digits, '.', '$' and '_'; e.g. a name
        // containing '-' or 'é' crashes here.
        if (isObfuscatedName(className)) {
            crash("incompatible modification with obfuscated classes");
        }
        // Flags a name with no dot and a length of 3 or 4, such as a class named "abc" in the
        // default package.
        if (hasInvalidStructure(className)) {
            crash("incompatible modification with invalid class structure");
        }
        // cheatLabel falls back to the generic text when the match came from the name's shape
        // rather than a table key.
        if (isSuspiciousClass(clazz)) {
            crash(cheatLabel(className));
        }
        
        String pkg = clazz.getPackageName();
        // Only a package that contains a table key crashes here; "ab.tools" is flagged for its
        // short segment, but findCheatName returns null, so it is recorded and passed.
        if (pkg != null && !checkedPackages.contains(pkg)) {
            checkedPackages.add(pkg);
            if (isSuspiciousPackage(pkg)) {
                String pkgCheat = findCheatName(pkg);
                if (pkgCheat != null) {
                    crash(pkgCheat);
                }
            }
        }
        
        // Walk the hierarchy up to the first game class
        Class<?> superClass = clazz.getSuperclass();
        // The loop stops at the first ancestor whose name starts with net.minecraft, so that class
        // and all above it go untested; otherwise it ends when getSuperclass returns null past
        // Object.
        while (superClass != null && !superClass.getName().startsWith("net.minecraft")) {
            if (isSuspiciousClass(superClass)) {
                crash(cheatLabel(superClass.getName()));
            }
            superClass = superClass.getSuperclass();
        }
    }
    
    /**
     * Each lowercased mod id must equal a table key exactly, unlike the substring tests on package
     * names; so "wurst" matches but "wurst-addon" does not.
     */
    private static void checkFabricMods() {
        try {
            FabricLoader loader = FabricLoader.getInstance();
            Collection<ModContainer> mods = loader.getAllMods();
            for (ModContainer mod : mods) {
                ModMetadata meta = mod.getMetadata();
                String id = meta.getId().toLowerCase(Locale.ROOT);
                
                for (Map.Entry<String, String> entry : KNOWN_CHEATS.entrySet()) {
                    if (id.equals(entry.getKey())) {
                        crash(entry.getValue());
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * If the reflective read of ClassLoader's private "classes" field fails, for example because
     * setAccessible is refused by module encapsulation or the collection changes while being
     * iterated, the inner catch switches to the package scan.
     */
    private static void checkClassLoader() {
        try {
            ClassLoader loader = class_310.class.getClassLoader();
            
            try {
                // Reads the loader's private list of loaded classes
                Field classesField = ClassLoader.class.getDeclaredField("classes");
                classesField.setAccessible(true);
                Collection<?> classes = (Collection<?>) classesField.get(loader);
                for (Object obj : classes) {
                    if (obj instanceof Class<?> clazz) {
                        if (isSuspiciousClass(clazz)) {
                            crash(cheatLabel(clazz.getName()));
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                checkLoadedPackages();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Package.getPackages lists packages defined by the caller's class loader and its ancestors; a
     * crash needs both an unexempted package and a table key in its name.
     */
    private static void checkLoadedPackages() {
        try {
            Package[] packages = Package.getPackages();
            for (Package pkg : packages) {
                String pkgName = pkg.getName();
                if (isSuspiciousPackage(pkgName)) {
                    String cheatName = findCheatName(pkgName);
                    if (cheatName != null) {
                        crash(cheatName);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Game packages are exempt; otherwise a table key in the package name or a two-part name of
     * odd shape flags the class, e.g. "net.wurstclient.Foo" has package "net.wurstclient", which
     * contains "wurst".
     */
    private static boolean isSuspiciousClass(Class<?> clazz) {
        String name = clazz.getName();
        
        if (name.startsWith("net.minecraft.") || name.startsWith("com.mojang.")) {
            return false;
        }
        
        if (findCheatName(clazz.getPackageName()) != null) {
            return true;
        }
        
        if (looksObfuscatedClassName(name)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * An empty name returns false; each character must be '.', '$', '_' or a letter or digit, and
     * even those fail if above code 127.
     */
    private static boolean isObfuscatedName(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.' || c == '$' || c == '_' || Character.isLetterOrDigit(c)) {
                if (c > 127) return true;
            } else {
                return true;
            }
        }
        return false;
    }
    
    private static boolean hasInvalidStructure(String className) {
        if (!className.contains(".")) {
            int len = className.length();
            return len >= 3 && len <= 4;
        }
        return false;
    }
    
    private static boolean isGuiClass(Class<?> clazz) {
        String name = clazz.getName().toLowerCase(Locale.ROOT);
        return name.contains("gui") || name.contains("screen") || 
               name.contains("hud") || name.contains("menu") ||
               name.contains("clickgui") || name.contains("panel");
    }
    
    private static boolean looksObfuscatedClassName(String className) {
        String[] parts = className.split("\\.");
        if (parts.length == 2) {
            for (int i = 0; i < parts.length - 1; i++) {
                String pathPart = parts[i] + "." + parts[i + 1];
                if (OBFUSCATED_PATTERN.matcher(pathPart).matches()) {
                    return true;
                }
            }
            
            String finalClass = parts[parts.length - 1];
            if (finalClass.length() > 10 && finalClass.matches("^[a-zA-Z0-9]+$")) {
                return true;
            }
            if (finalClass.length() <= 4 || finalClass.matches("^[a-zA-Z]{1,2}[0-9]+.*")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Both callers also require findCheatName to match, so in effect this test adds only the
     * prefix exemptions; on its own it flags any package with a 1 to 4 character segment, e.g.
     * "org.example" because of "org".
     */
    private static boolean isSuspiciousPackage(String pkgName) {
        if (pkgName == null) return false;
        
        if (pkgName.startsWith("net.minecraft") || pkgName.startsWith("com.mojang") || 
            pkgName.startsWith("java.") || pkgName.startsWith("javax.") ||
            pkgName.startsWith("jdk.") || pkgName.startsWith("sun.") ||
            pkgName.startsWith("org.lwjgl") || pkgName.startsWith("org.slf4j") ||
            pkgName.startsWith("org.apache") || pkgName.startsWith("com.google") ||
            pkgName.startsWith("net.fabricmc") || pkgName.startsWith("me.fendeno")) {
            return false;
        }
        
        String pkgLower = pkgName.toLowerCase(Locale.ROOT);
        
        for (String cheat : KNOWN_CHEATS.keySet()) {
            if (pkgLower.contains(cheat)) {
                return true;
            }
        }
        
        String[] segments = pkgName.split("\\.");
        for (String segment : segments) {
            if (segment.length() <= 4 && segment.matches("[a-zA-Z0-9_]+")) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Searches the full class name, not just the package, and returns generic text instead of
     * null; if several keys occur, the one reported follows HashMap iteration order.
     */
    private static String cheatLabel(String className) {
        String lower = className.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> entry : KNOWN_CHEATS.entrySet()) {
            if (lower.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "incompatible modification";
    }
    
    private static String findCheatName(String pkgName) {
        String pkgLower = pkgName.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> entry : KNOWN_CHEATS.entrySet()) {
            if (pkgLower.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
    
    // Prints the message and halts the JVM without running shutdown hooks
    private static void crash(String cheatName) {
        String crashMessage = String.format(
            "Accidental crash of %s due to overlapping class name.\n\n" +
            "This appears to be a compatibility issue between installed mods.\n" +
            "Please remove the conflicting modification to continue.",
            cheatName);
        
        try {
            if (class_310.method_1551() != null) {
                throw new RuntimeException(crashMessage);
            }
        } catch (Exception ex) {
        }
        
        System.err.println("\n" + crashMessage);
        System.err.flush();
        
        try {
            // Pauses 100 ms before halting; an interrupt just ends the pause early.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        
        Runtime.getRuntime().halt(1);
    }
}
