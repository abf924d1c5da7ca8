package loader;

/**
 * The image loader the SDK uses for ES apps, as EsContext.getImageLoader gives it.
 */
public interface ImageLoader {
}
