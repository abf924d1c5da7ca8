/*
 * Adds nothing to ESFileBrowseActivity; ESFileBrowseModule starts this class instead of the base
 * activity when renderWithSameProcess is false.
 */
package dradelor.sdk.support.file.browse;

public class ESFileBrowseActivityHost extends ESFileBrowseActivity {
}
