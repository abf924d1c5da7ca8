package dradelor.sdk.support.component;

/**
 * Marks a view that an IEsComponent creates.
 */
public interface IEsComponentView {
}
