/*
 * Fills one int table, sized to the speed strategy's motion-state constant count, once at class
 * load in reverse order: slot 2 gives case 1, slot 1 gives case 2 and slot 0 gives case 3.
 */
package app.speed;

import com.ixtaren.internal.stopdetection.BaseSpeedStrategy;

/**
 * Ordinal lookup table for switch statements over the speed strategy motion state.
 */
public final class SpeedStrategyStateMap {
    /**
     * Its numbering differs from BaseSpeedStateMap's, where slot 0 gives 2, so the two tables are
     * not interchangeable.
     */
    public static final int[] $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState = new int[BaseSpeedStrategy.MotionState.values().length];

    static {
        BaseSpeedStrategy.MotionState state = BaseSpeedStrategy.MotionState.UNKNOWN;
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[2] = 1;
        BaseSpeedStrategy.MotionState state1 = BaseSpeedStrategy.MotionState.MOVING;
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[1] = 2;
        BaseSpeedStrategy.MotionState state2 = BaseSpeedStrategy.MotionState.STOPPED;
        $SwitchMap$com$foursquare$internal$stopdetection$BaseSpeedStrategy$MotionState[0] = 3;
    }
}
