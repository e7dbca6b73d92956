package com.cybetra.wards.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colour codes for item names, lore and messages.
 * '&' codes ("&a", "&l") and hex colours ("&#3B82F6") become the server's colour codes.
 */
public class ColorUtils {

    private static final Pattern HEX_COLOR = Pattern.compile("&#([0-9A-Fa-f]{6})");

    /**
     * Translates '&' codes and '&#RRGGBB' hex colours.
     */
    public static String colorize(String text) {
        Matcher matcher = HEX_COLOR.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, ChatColor.of("#" + matcher.group(1)).toString());
        }
        matcher.appendTail(result);
        return ChatColor.translateAlternateColorCodes('&', result.toString());
    }

    /**
     * The length of the text as shown, colour codes not counted.
     */
    public static int getLength(String text) {
        return ChatColor.stripColor(colorize(text)).length();
    }
}
