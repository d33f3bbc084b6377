package de.seldadex.midlet;

/**
 * Maps the soft-key codes of other makers' phones to the ones this game uses: -6 for the left and
 * -7 for the right soft key. Every other code is returned unchanged, so translating twice is safe.
 */
public final class KeyTranslator {
    public static int translate(int keyCode) {
        switch (keyCode) {
            // Motorola
            case -21:
                return -6;
            case -22:
                return -7;
            default:
                return keyCode;
        }
    }
}
