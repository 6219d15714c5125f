package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f030094;
    public static final int cardCornerRadius = 0x7f030095;
    public static final int cardElevation = 0x7f030096;
    public static final int cardMaxElevation = 0x7f030098;
    public static final int cardPreventCornerOverlap = 0x7f030099;
    public static final int cardUseCompatPadding = 0x7f03009a;
    public static final int cardViewStyle;
    public static final int contentPadding = 0x7f03012a;
    public static final int contentPaddingBottom = 0x7f03012b;
    public static final int contentPaddingLeft = 0x7f03012d;
    public static final int contentPaddingRight = 0x7f03012e;
    public static final int contentPaddingTop = 0x7f030130;

    static {
      cardViewStyle = 0x7f03009b;
    }

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background;
    public static final int cardview_light_background;
    public static final int cardview_shadow_end_color;
    public static final int cardview_shadow_start_color;

    static {
      cardview_dark_background = 0x7f05002a;
      cardview_light_background = 0x7f05002b;
      cardview_shadow_end_color = 0x7f05002c;
      cardview_shadow_start_color = 0x7f05002d;
    }

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow;
    public static final int cardview_default_elevation = 0x7f060053;
    public static final int cardview_default_radius = 0x7f060054;

    static {
      cardview_compat_inset_shadow = 0x7f060052;
    }

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f120010;
    public static final int CardView;
    public static final int CardView_Dark = 0x7f120123;
    public static final int CardView_Light = 0x7f120124;

    static {
      CardView = 0x7f120122;
    }

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView;
    public static final int CardView_android_minHeight;
    public static final int CardView_android_minWidth;
    public static final int CardView_cardBackgroundColor;
    public static final int CardView_cardCornerRadius;
    public static final int CardView_cardElevation;
    public static final int CardView_cardMaxElevation;
    public static final int CardView_cardPreventCornerOverlap;
    public static final int CardView_cardUseCompatPadding;
    public static final int CardView_contentPadding;
    public static final int CardView_contentPaddingBottom;
    public static final int CardView_contentPaddingLeft;
    public static final int CardView_contentPaddingRight;
    public static final int CardView_contentPaddingTop;

    static {
      CardView_android_minHeight = 1;
      CardView_android_minWidth = 0;
      CardView_cardBackgroundColor = 2;
      CardView_cardCornerRadius = 3;
      CardView_cardElevation = 4;
      CardView_cardMaxElevation = 5;
      CardView_cardPreventCornerOverlap = 6;
      CardView_cardUseCompatPadding = 7;
      CardView_contentPadding = 8;
      CardView_contentPaddingBottom = 9;
      CardView_contentPaddingLeft = 10;
      CardView_contentPaddingRight = 11;
      CardView_contentPaddingTop = 12;
      CardView = new int[] { 0x0101013f, 0x01010140, 0x7f030094, 0x7f030095, 0x7f030096, 0x7f030098, 0x7f030099, 0x7f03009a, 0x7f03012a, 0x7f03012b, 0x7f03012d, 0x7f03012e, 0x7f030130 };
    }

    private styleable() {}
  }
}
