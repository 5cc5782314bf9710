/*
 * Settings holder that adds one mutable public scale value to SettingsBase.
 */
package app.scale;

import app.imaging.core.SettingsBase;

public final class ScaleSettings extends SettingsBase {

    public float scale;
}
