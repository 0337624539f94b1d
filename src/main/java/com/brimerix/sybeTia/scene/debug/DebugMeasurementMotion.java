package com.brimerix.sybeTia.scene.debug;

import com.brimerix.sybeTia.scene.AcScene;

/**
 * The motion measurement screen that DebugMode opens. Nothing in the app defines the measurement or
 * its layout, so it is a plain scene that back closes.
 */
public class DebugMeasurementMotion extends AcScene {
}
