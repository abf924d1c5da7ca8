/*
 * Integer drawable resource identifiers for the arrow, menu and OK icons that KeyHintViews places
 * between the words of its hint labels.
 */
package dradelor.sdk.support.file.browse;

public final class DrawableIds {
  public static final int ic_arrow_circle_down = 2131165349;

  public static final int ic_arrow_circle_left = 2131165350;

  public static final int ic_arrow_circle_right = 2131165351;

  public static final int ic_arrow_circle_up = 2131165352;

  public static final int ic_menu = 2131165377;

  public static final int ic_ok = 2131165386;
}
