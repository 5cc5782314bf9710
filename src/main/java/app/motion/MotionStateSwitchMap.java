/*
 * Builds four static int tables, each sized to the constant count of one motion enum, that turn a
 * slot index into a small case number for switch dispatch. All four are filled once, in the static
 * initializer, when the class loads, and the fields are final. The provider-type, motion-state and
 * visit-transition tables map slots 0, 1 and 2 to cases 1, 2 and 3. The second motion-state table
 * fills only slots 1 and 2.
 */
package app.motion;

import com.ixtaren.internal.api.types.MotionStateProviderType;
import com.ixtaren.internal.state.MotionDetectionStateMachine;

/**
 * Ordinal lookup tables for switch statements over the motion enums.
 */
public final class MotionStateSwitchMap {
    /**
     * Sized from the enum's values() length, while the writes below assume at least three
     * constants; with fewer, the static initializer throws and the class fails to load.
     */
    public static final int[] $SwitchMap$com$foursquare$internal$api$types$MotionStateProviderType = new int[MotionStateProviderType.values().length];
    /**
     * Declared without an initializer, so the static block must assign it exactly once before any
     * reader can use the class.
     */
    public static final int[] $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState;
    public static final int[] $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$VisitTransition;
    /**
     * Second table over the same motion-state enum, with its own case numbering.
     */
    public static final int[] $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState$;

    static {
        MotionStateProviderType type = MotionStateProviderType.LOCATION;
        $SwitchMap$com$foursquare$internal$api$types$MotionStateProviderType[0] = 1;
        MotionStateProviderType type1 = MotionStateProviderType.WIFI;
        $SwitchMap$com$foursquare$internal$api$types$MotionStateProviderType[1] = 2;
        MotionStateProviderType type2 = MotionStateProviderType.ACTIVITY_RECOGNITION;
        $SwitchMap$com$foursquare$internal$api$types$MotionStateProviderType[2] = 3;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState = new int[MotionDetectionStateMachine.MotionState.values().length];
        MotionDetectionStateMachine.MotionState state = MotionDetectionStateMachine.MotionState.UNKNOWN;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState[0] = 1;
        MotionDetectionStateMachine.MotionState state1 = MotionDetectionStateMachine.MotionState.MOVING;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState[1] = 2;
        MotionDetectionStateMachine.MotionState state2 = MotionDetectionStateMachine.MotionState.STOPPED;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState[2] = 3;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$VisitTransition = new int[MotionDetectionStateMachine.VisitTransition.values().length];
        MotionDetectionStateMachine.VisitTransition transition = MotionDetectionStateMachine.VisitTransition.ARRIVAL;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$VisitTransition[0] = 1;
        MotionDetectionStateMachine.VisitTransition transition1 = MotionDetectionStateMachine.VisitTransition.DEPARTURE;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$VisitTransition[1] = 2;
        MotionDetectionStateMachine.VisitTransition transition2 = MotionDetectionStateMachine.VisitTransition.NO_ACTION;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$VisitTransition[2] = 3;
        // Slot 0 is never written and keeps Java's default 0, which matches neither case 1 nor
        // case 2. For example, slot 1 gives 1, slot 2 gives 2 and slot 0 gives 0.
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState$ = new int[MotionDetectionStateMachine.MotionState.values().length];
        MotionDetectionStateMachine.MotionState state3 = MotionDetectionStateMachine.MotionState.MOVING;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState$[1] = 1;
        MotionDetectionStateMachine.MotionState state4 = MotionDetectionStateMachine.MotionState.STOPPED;
        $SwitchMap$com$foursquare$internal$state$MotionDetectionStateMachine$MotionState$[2] = 2;
    }
}
