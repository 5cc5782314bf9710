/*
 * Fills one int table, sized to the speed strategy's motion-state constant count, once at class
 * load in a non-sequential order: slot 2 maps to case 1, slot 0 to case 2 and slot 1 to case 3.
 */
package app.motion.provider;

import com.ixtaren.internal.stopdetection.BaseSpeedStrategy;

/**
 * Ordinal lookup table for switch statements over the speed strategy motion state.
 */
public final class BaseSpeedStateMap {
    public static final int[] $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState = new int[BaseSpeedStrategy.MotionState.values().length];

    static {
        BaseSpeedStrategy.MotionState state = BaseSpeedStrategy.MotionState.UNKNOWN;
        // Any slot past index 2 stays 0.
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[2] = 1;
        BaseSpeedStrategy.MotionState state1 = BaseSpeedStrategy.MotionState.STOPPED;
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[0] = 2;
        BaseSpeedStrategy.MotionState state2 = BaseSpeedStrategy.MotionState.MOVING;
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[1] = 3;
    }
}
