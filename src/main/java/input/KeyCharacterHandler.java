package input;

import android.content.Context;

/**
 * Turns key characters into text, with the flags and the dead-key state it keeps.
 */
public interface KeyCharacterHandler {
    int getFlags(Context context, boolean enabled);

    int getDeadKeyState(Context context);
}
