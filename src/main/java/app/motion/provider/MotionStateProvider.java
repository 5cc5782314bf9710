/*
 * Common contract each motion source implements: accept a state machine, reset, and report a name.
 */
package app.motion.provider;

import com.ixtaren.internal.state.MotionDetectionStateMachine;

public interface MotionStateProvider {

  void setStateMachine(MotionDetectionStateMachine stateMachine);

  void clear();

  String getName();
}
