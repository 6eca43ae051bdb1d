package com.opera.core.camera;

import java.util.HashSet;

/**
 * Build.MODEL values for which enablePreview sets the focus mode to NEEDED.
 */
final class DeviceBlacklist extends HashSet {

    DeviceBlacklist(final CameraController controller) {
        this.controller = controller;
        add("SPH-M920");
        add("GT-I5700");
        add("Milestone");
        add("Milestone XT720");
        add("MB525");
        add("DROIDX");
    }

    final CameraController controller;

}
