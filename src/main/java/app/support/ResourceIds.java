/*
 * Holds two ascending attribute-id arrays; TIME_BAR_ATTRS here is a subset of MiscUtilsKt's array.
 */
package app.support;

public final class ResourceIds {
    public static final int[] SINGLE_ATTRS = {2130968771};
    public static final int[] TIME_BAR_ATTRS = {2130968577, 2130968578, 2130968584, 2130968597, 2130968764, 2130968765, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968815, 2130968817};
}
