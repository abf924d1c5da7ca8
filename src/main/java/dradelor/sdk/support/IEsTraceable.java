package dradelor.sdk.support;

/**
 * A module or component that belongs to an ES app, so events and reports it sends can be traced
 * back to that app.
 */
public interface IEsTraceable {
}
