package com.MelvaLor.Apollo;

/**
 * An action that the player engine runs by its type name, e.g. "NOTIFY_APOLLO_LOG".
 *
 * @param <I> what the engine hands in
 * @param <O> the context of the call
 */
public abstract class ApolloPlayAction<I, O> {
    private String mType;

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * @return whether the action handled the input
     */
    public abstract boolean execute(MediaPlayer target, I input, O context);
}
