/*
 * Holds the integer resource identifier of the file_render layout.
 */
package dradelor.sdk.support.file.browse;

public final class LayoutIds {
  public static final int file_render = 2131427383;
}
