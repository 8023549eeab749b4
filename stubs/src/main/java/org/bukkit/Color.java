// 替身（stubs/）：Bukkit 1.20.4 API 的最小替代，只含 WishingWell 及替身服务器调用的成员。
package org.bukkit;

/**
 * There is no equals here, so colors with the same RGB differ, unlike Bukkit's Color.
 */
public final class Color {
    public static final Color WHITE = fromRGB(255, 255, 255);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color YELLOW = fromRGB(255, 255, 0);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("颜色分量必须在 0 到 255 之间");
        }
        return new Color(red << 16 | green << 8 | blue);
    }
}
