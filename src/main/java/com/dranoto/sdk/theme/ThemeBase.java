/*
 * Holds an enabled switch that only subclasses can set.
 */
package com.dranoto.sdk.theme;

public class ThemeBase {

    private boolean enabled;

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
