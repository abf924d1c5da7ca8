package load;

/**
 * The outcome of an ES app's load, which AppLoadNotifier.notifyFailed takes. Nothing in this
 * build makes one: the page host reports its loads through EsLoadNotifier.
 */
public class LoadResult {
}
