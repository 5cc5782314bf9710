/*
 * Aggregates Device, OperatingSystem and App into one Gson model under the keys device, os and
 * app. getUserInstall snapshots the current environment by constructing each part, which runs
 * their helper-based field initializers. BaseModel.equals compares two installs part by part.
 */
package com.velnemex.sdk.core.model.installs;

import com.google.gson.annotations.SerializedName;

public class Install extends BaseModel {

    @SerializedName("device")
    public Device mDevice;
    @SerializedName("os")
    public OperatingSystem mOperatingSystem;
    @SerializedName("app")
    public App mApp;

    /**
     * Leaves all three parts null until they are set. Two such instances compare equal, since null
     * matches null.
     */
    public Install() {
    }

    public Install(Device device, OperatingSystem operatingSystem, App app) {
        mDevice = device;
        mOperatingSystem = operatingSystem;
        mApp = app;
    }

    public static Install getUserInstall() {
        return new Install(new Device(), new OperatingSystem(), new App());
    }

    public App getApp() {
        return mApp;
    }

    public Device getDevice() {
        return mDevice;
    }

    public OperatingSystem getOperatingSystem() {
        return mOperatingSystem;
    }

    public void setApp(App app) {
        mApp = app;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public void setOperatingSystem(OperatingSystem operatingSystem) {
        mOperatingSystem = operatingSystem;
    }

}
