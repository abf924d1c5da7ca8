package com.MelvaLor.Apollo;

/**
 * Base of the classes that hold option key names.
 */
public class ApolloOptionKey {
}
