// Stand-in for the Paper server API, written for this project.
package org.bukkit.attribute;

/** An attribute with no modifiers: its value is its base value. */
public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }
    public double getValue() { return base; }
    public void setBaseValue(double base) { this.base = base; }
}
