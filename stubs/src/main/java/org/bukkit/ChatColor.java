// Part of the stand-in for the Minecraft server (see README): chat colour and format codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    /**
     * Only these codes exist as constants here; Bukkit's ChatColor also defines MAGIC,
     * STRIKETHROUGH, UNDERLINE and ITALIC.
     */
    BOLD('l'), RESET('r');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String ALL_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final String code;

    ChatColor(char c) {
        code = new String(new char[] {COLOR_CHAR, c});
    }

    @Override
    public String toString() {
        return code;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && ALL_CODES.indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
