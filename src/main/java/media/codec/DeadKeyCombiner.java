/*
 * Turns a stream of key code points into characters and merges dead accent keys into the next
 * plain character. The pending accent lives in combiningCharacter across calls to
 * applyCombiningCharacter, so calls must arrive in keystroke order. getDeadKeyState exposes that
 * pending value through KeyCharacterHandler.
 */
package media.codec;

import android.content.Context;
import android.view.KeyCharacterMap;
import input.KeyCharacterHandler;

public final class DeadKeyCombiner implements KeyCharacterHandler {

    /**
     * Pending accent awaiting the next plain character; 0 means nothing is pending.
     */
    public int combiningCharacter;

    public DeadKeyCombiner(int combiningCharacter) {
        this.combiningCharacter = combiningCharacter;
    }

    @Override
    public final int getFlags(Context context, boolean enabled) {
        return 0;
    }

    @Override
    public final int getDeadKeyState(Context context) {
        return this.combiningCharacter;
    }

    // A set high bit marks a dead key; it is held and applied to the next plain character.
    public final Character applyCombiningCharacter(int codePoint) {
        // On a dead key this cast keeps only the low 16 bits, so the accent itself is returned and
        // the marker bit is dropped.
        char character = (char) codePoint;
        if ((Integer.MIN_VALUE & codePoint) != 0) {
            int accent = codePoint & Integer.MAX_VALUE;
            int pending = this.combiningCharacter;
            if (pending != 0) {
                // Two dead keys in a row are merged; KeyCharacterMap.getDeadChar gives 0 when the
                // pair has no composition, which clears the pending state.
                this.combiningCharacter = KeyCharacterMap.getDeadChar(pending, accent);
            } else {
                this.combiningCharacter = accent;
            }
        } else {
            int pending = this.combiningCharacter;
            if (pending != 0) {
                // If no composition exists, the plain character is returned unchanged and the
                // pending accent is still discarded.
                int deadChar = KeyCharacterMap.getDeadChar(pending, codePoint);
                if (deadChar > 0) {
                    character = (char) deadChar;
                }
                this.combiningCharacter = 0;
            }
        }
        return character;
    }

    public DeadKeyCombiner() {
        this.combiningCharacter = 0;
    }
}
