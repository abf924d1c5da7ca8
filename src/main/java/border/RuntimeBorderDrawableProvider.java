package border;

/**
 * The app's provider of the border drawn around a focused view, handed to the SDK at its init
 * (EsKitManager.setBorderDrawableProvider). No view of this build asks it for a border, so it has no
 * members of its own.
 */
public class RuntimeBorderDrawableProvider {
}
