/*
 * Holds one named color scheme as three Android color resource ids (base, dark and light) plus the
 * TaskColors that made it; toString gives the name, so a scheme can label a choice.
 */
package ca.rentatia.taskableandroid.api;

public class ColorScheme {

    final TaskColors taskColors;
    public String name;
    public int baseColor;
    public int darkColor;
    public int lightColor;

    public ColorScheme(TaskColors taskColors, String name, int baseColor, int darkColor, int lightColor) {
        this.taskColors = taskColors;
        this.name = name;
        this.baseColor = baseColor;
        this.darkColor = darkColor;
        this.lightColor = lightColor;
    }

    @Override
    public String toString() { return name; }

}
