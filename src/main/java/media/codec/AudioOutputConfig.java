/*
 * Immutable holder for an int mode and an enabled flag, both fixed when the object is built.
 */
package media.codec;

public final class AudioOutputConfig {

    public final int mode;

    public final boolean enabled;

    public AudioOutputConfig(int type, int mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
    }
}
