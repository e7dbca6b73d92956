package com.cybetra.wards.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Sistema de diseño para componentes de UI consistentes.
 * Proporciona colores, iconos y formatos predefinidos.
 */
public class DesignSystem {

    // === COLORES PRINCIPALES ===
    public static final String PRIMARY = "&#3B82F6";
    public static final String PRIMARY_DARK = "&#1E40AF";
    public static final String PRIMARY_LIGHT = "&#93C5FD";

    public static final String SECONDARY = "&#8B5CF6";
    public static final String SECONDARY_DARK = "&#7C3AED";
    public static final String SECONDARY_LIGHT = "&#C4B5FD";

    public static final String SUCCESS = "&#10B981";
    public static final String SUCCESS_DARK = "&#059669";
    public static final String SUCCESS_LIGHT = "&#6EE7B7";

    public static final String WARNING = "&#F59E0B";
    public static final String WARNING_DARK = "&#D97706";
    public static final String WARNING_LIGHT = "&#FCD34D";

    public static final String ERROR = "&#EF4444";
    public static final String ERROR_DARK = "&#DC2626";
    public static final String ERROR_LIGHT = "&#FCA5A5";

    public static final String NEUTRAL = "&#6B7280";
    public static final String NEUTRAL_DARK = "&#374151";
    public static final String NEUTRAL_LIGHT = "&#D1D5DB";
    public static final String NEUTRAL_WHITE = "&#F9FAFB";

    // === COLORES ESPECIALES ===
    public static final String ACCENT_GOLD = "&#F59E0B";
    /**
     * ACCENT_GOLD and ACCENT_EMERALD hold the same values as WARNING and SUCCESS, but they are
     * separate constants. Changing one does not change the other.
     */
    public static final String ACCENT_EMERALD = "&#10B981";
    public static final String ACCENT_ROSE = "&#F43F5E";
    public static final String ACCENT_INDIGO = "&#6366F1";

    // === ICONOS ===
    public static final String ICON_CHECK = "✓";
    public static final String ICON_CROSS = "✗";
    public static final String ICON_ARROW = "→";
    public static final String ICON_BACK = "←";
    public static final String ICON_SETTINGS = "⚙";
    public static final String ICON_SHIELD = "🛡";
    public static final String ICON_BELL = "🔔";
    public static final String ICON_USER = "👤";
    public static final String ICON_GROUP = "👥";
    public static final String ICON_HISTORY = "📜";
    public static final String ICON_AREA = "📍";
    public static final String ICON_MONEY = "💰";
    public static final String ICON_INFO = "ℹ";
    public static final String ICON_WARNING = "⚠";
    public static final String ICON_ERROR = "❌";
    public static final String ICON_SUCCESS = "✅";

    // === ESTILOS DE TEXTO ===

    /**
     * Crea un encabezado principal con estilo.
     */
    public static String heading(String text) {
        return ColorUtils.colorize("&l" + PRIMARY + text);
    }

    /**
     * Crea un encabezado secundario.
     */
    public static String heading2(String text) {
        return ColorUtils.colorize("&l" + SECONDARY + text);
    }

    /**
     * Crea un encabezado terciario.
     */
    public static String heading3(String text) {
        return ColorUtils.colorize("&l" + NEUTRAL_DARK + text);
    }

    /**
     * Crea texto de cuerpo normal.
     */
    public static String body(String text) {
        return ColorUtils.colorize(NEUTRAL + text);
    }

    /**
     * Crea texto de cuerpo claro.
     */
    public static String bodyLight(String text) {
        return ColorUtils.colorize(NEUTRAL_LIGHT + text);
    }

    /**
     * Crea texto de cuerpo blanco.
     */
    public static String bodyWhite(String text) {
        return ColorUtils.colorize(NEUTRAL_WHITE + text);
    }

    // === ELEMENTOS ESPECIALES ===

    /**
     * Crea texto con énfasis.
     */
    public static String emphasis(String text) {
        return ColorUtils.colorize("&o" + PRIMARY + text);
    }

    /**
     * Crea texto fuerte.
     */
    public static String strong(String text) {
        return ColorUtils.colorize("&l" + NEUTRAL_DARK + text);
    }

    /**
     * Crea un indicador de estado habilitado.
     */
    public static String statusEnabled(String text) {
        return ColorUtils.colorize("&l" + SUCCESS + ICON_CHECK + " " + text);
    }

    /**
     * Crea un indicador de estado deshabilitado.
     */
    public static String statusDisabled(String text) {
        return ColorUtils.colorize("&l" + ERROR + ICON_CROSS + " " + text);
    }

    /**
     * Crea un indicador de estado pendiente.
     */
    public static String statusPending(String text) {
        return ColorUtils.colorize("&l" + WARNING + "⏳ " + text);
    }

    /**
     * Crea un indicador de información.
     */
    public static String statusInfo(String text) {
        return ColorUtils.colorize("&l" + PRIMARY + ICON_INFO + " " + text);
    }

    // === BOTONES Y ACCIONES ===

    /**
     * Crea texto para botón primario.
     */
    public static String primaryButton(String text) {
        return ColorUtils.colorize("&l" + PRIMARY + "[" + text + "]");
    }

    /**
     * Crea texto para botón secundario.
     */
    public static String secondaryButton(String text) {
        return ColorUtils.colorize("&l" + SECONDARY + "[" + text + "]");
    }

    /**
     * Crea texto para botón de éxito.
     */
    public static String successButton(String text) {
        return ColorUtils.colorize("&l" + SUCCESS + "[" + text + "]");
    }

    /**
     * Crea texto para botón de peligro.
     */
    public static String dangerButton(String text) {
        return ColorUtils.colorize("&l" + ERROR + "[" + text + "]");
    }

    /**
     * Crea texto para botón neutral.
     */
    public static String neutralButton(String text) {
        return ColorUtils.colorize("&l" + NEUTRAL + "[" + text + "]");
    }

    // === SEPARADORES ===

    /**
     * Crea un separador principal.
     */
    public static String separator() {
        return ColorUtils.colorize(NEUTRAL_LIGHT + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    /**
     * Crea un separador fino.
     */
    public static String thinSeparator() {
        return ColorUtils.colorize(NEUTRAL_LIGHT + "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * Crea un encabezado de sección.
     */
    public static String sectionHeader(String text) {
        // toUpperCase uses the default locale, and a null text throws NullPointerException.
        return ColorUtils.colorize(PRIMARY + "▎ " + text.toUpperCase());
    }

    /**
     * Crea un encabezado de subsección.
     */
    public static String subsectionHeader(String text) {
        return ColorUtils.colorize(SECONDARY + "  ▸ " + text);
    }

    // === CARDS Y CONTENEDORES ===

    /**
     * Crea una card informativa.
     */
    public static List<String> createCard(String title, List<String> content, String accentColor) {
        List<String> card = new ArrayList<>();

        // Top border
        card.add(ColorUtils.colorize(accentColor + "╭─ " + title + " ─╮"));

        // Content
        for (String line : content) {
            // Each line is colorized on its own, so the accent color is repeated at the start of
            // every line.
            card.add(ColorUtils.colorize(accentColor + "│ " + NEUTRAL + line));
        }

        // Bottom border
        card.add(ColorUtils.colorize(accentColor + "╰" + "─".repeat(title.length() + 4) + "╯"));

        return card;
    }

    /**
     * Crea una card simple con una sola línea de contenido.
     */
    public static List<String> createInfoCard(String title, String content) {
        List<String> card = new ArrayList<>();
        card.add(ColorUtils.colorize(PRIMARY + "┌─ " + title + " ─┐"));
        card.add(ColorUtils.colorize(PRIMARY + "│ " + NEUTRAL + content));
        // Same width rule as createCard: title + 4 matches the top border between its corners.
        card.add(ColorUtils.colorize(PRIMARY + "└" + "─".repeat(title.length() + 4) + "┘"));
        return card;
    }

    // === BARRAS DE PROGRESO ===

    /**
     * Crea una barra de progreso colorida.
     */
    public static String progressBar(int current, int max, int length) {
        // Guards the division below. A zero or negative max yields an empty string, not a bar.
        if (max <= 0) return "";

        // Clamps current into 0..max and rounds to the nearest cell. For example, 3 of 8 with
        // length 10 gives 3.75, so 4 filled and 6 empty cells. A current above max gives a full
        // bar, and a negative one gives an empty bar. A negative length makes repeat throw
        // IllegalArgumentException.
        int filled = (int) Math.round((double) Math.max(0, Math.min(current, max)) / max * length);
        int empty = length - filled;

        StringBuilder bar = new StringBuilder();
        // The filled and empty parts are colorized separately, so each keeps its own color.
        bar.append(ColorUtils.colorize(PRIMARY + "▰".repeat(filled)));
        bar.append(ColorUtils.colorize(NEUTRAL_LIGHT + "▱".repeat(empty)));

        return bar.toString();
    }

    /**
     * Crea una barra de progreso con texto.
     */
    public static String progressBarWithText(int current, int max, int length) {
        String bar = progressBar(current, max, length);
        // The percentage uses the unclamped current, so 12 of 10 prints 120% beside a full bar. A
        // max of zero or less prints 0%.
        String percentage = String.format("%.0f%%", max > 0 ? (double) current / max * 100 : 0.0);
        return bar + " " + ColorUtils.colorize(NEUTRAL + percentage);
    }

    // === NOTIFICACIONES ===

    /**
     * Crea un mensaje de notificación.
     */
    public static String notification(String type, String message) {
        String color;
        String icon;

        // Matching ignores case. Any other type falls back to the neutral color and a plain
        // bullet, and a null type throws NullPointerException.
        switch (type.toLowerCase()) {
            case "success":
                color = SUCCESS;
                icon = ICON_SUCCESS;
                break;
            case "error":
                color = ERROR;
                icon = ICON_ERROR;
                break;
            case "warning":
                color = WARNING;
                icon = ICON_WARNING;
                break;
            case "info":
                color = PRIMARY;
                icon = ICON_INFO;
                break;
            default:
                color = NEUTRAL;
                icon = "•";
        }

        return ColorUtils.colorize(color + icon + " " + message);
    }

    // === LISTAS ===

    /**
     * Crea un elemento de lista con viñeta.
     */
    public static String listItem(String text) {
        return ColorUtils.colorize(PRIMARY + "• " + NEUTRAL + text);
    }

    /**
     * Crea un elemento de lista con icono personalizado.
     */
    public static String listItem(String icon, String text) {
        return ColorUtils.colorize(PRIMARY + icon + " " + NEUTRAL + text);
    }

    /**
     * Crea un elemento de lista numerado.
     */
    public static String numberedItem(int number, String text) {
        // The number is written in plain decimal digits with no padding, so items from 10 upward
        // are one character wider.
        return ColorUtils.colorize(PRIMARY + number + ". " + NEUTRAL + text);
    }

    // === UTILIDADES ===

    /**
     * Centra un texto en una longitud específica.
     */
    public static String centerText(String text, int width) {
        // Pads only on the left, and integer division drops the odd space. For example, width 20
        // and length 7 gives 6 spaces. Text longer than width gets no padding.
        int padding = Math.max(0, (width - ColorUtils.getLength(text)) / 2);
        return " ".repeat(padding) + text;
    }

    /**
     * Trunca un texto si es muy largo.
     */
    public static String truncate(String text, int maxLength) {
        if (ColorUtils.getLength(text) <= maxLength) {
            return text;
        }
        // Keeps maxLength - 3 characters of text so the three dots bring the result back to
        // maxLength. For example, a maxLength of 10 keeps 7 characters. A maxLength below 3 gives
        // a negative end index and substring throws.
        return text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Abrevia un número con los sufijos K o M.
     */
    public static String formatNumber(int number) {
        if (number >= 1000000) {
            // Only values of 1000 or more get a suffix, with one decimal, so 1500 becomes "1.5K".
            // Negative numbers are returned as plain digits. String.format uses the default
            // locale, so the decimal separator may be a comma.
            return String.format("%.1fM", number / 1000000.0);
        } else if (number >= 1000) {
            return String.format("%.1fK", number / 1000.0);
        }
        return String.valueOf(number);
    }

    /**
     * Formatea una cantidad de dinero con estilo.
     */
    public static String formatCurrency(double amount) {
        if (amount >= 1000000) {
            // Amounts under 1000, including negatives, keep two decimals, so -2500 prints
            // "$-2500.00". Larger amounts get one decimal and a K or M suffix. The decimal
            // separator follows the default locale.
            return String.format("$%.1fM", amount / 1000000);
        } else if (amount >= 1000) {
            return String.format("$%.1fK", amount / 1000);
        }
        return String.format("$%.2f", amount);
    }
}
