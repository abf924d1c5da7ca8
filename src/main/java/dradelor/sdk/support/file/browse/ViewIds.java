/*
 * Holds the integer view identifiers named container and file_frame.
 */
package dradelor.sdk.support.file.browse;

public final class ViewIds {
  public static final int container = 2131230859;

  public static final int file_frame = 2131230926;
}
