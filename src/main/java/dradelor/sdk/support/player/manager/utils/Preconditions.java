package dradelor.sdk.support.player.manager.utils;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws NullPointerException when the reference is null; else gives it back.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
