package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Abstract receiver that only handles a single intent action. When receiving an unexpected intent, it will do nothing.
 */
public abstract class IntentActionReceiver extends BroadcastReceiver {

  /**
   * The intent action this receiver handles.
   */
  public abstract String getExpectedIntentString();

  public abstract void onIntentReceived(Context context, Intent intent);

  /**
   * If expectedIntentString matches the intent string this receiver received, execute the receiver logic
   * {@param context} {@link Context} for this receiver.
   * {@param intent} The intent we received.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // A null context is treated as a caller error and throws. A null intent is ignored silently.
    if (context == null) {
      throw new IllegalArgumentException("context");
    }
    if (intent == null) {
      return;
    }
    // Objects.equals lets a null expected action match an intent that carries no action.
    if (Objects.equals(getExpectedIntentString(), intent.getAction())) {
      onIntentReceived(context, intent);
    }
  }
}
