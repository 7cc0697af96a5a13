package za.co.zennonia;

/** Resource reference class for the application. */
public final class R {

  private R() {
    // Prevent external instantiation.
  }

  /** Colour resources. */
  public static final class color {
    /** Background colour of the launcher icon. */
    public static int ic_launcher_background = 0x7f050040;

    private color() {
      // Prevent external instantiation.
    }
  }

  /** Drawable resources. */
  public static final class drawable {
    /** Foreground drawable used in the launcher icon. */
    public static int ic_launcher_foreground = 0x7f070072;

    private drawable() {
      // Prevent external instantiation.
    }
  }

  /** Mipmap-backed launcher icon resources. */
  public static final class mipmap {
    /** Standard launcher icon. */
    public static int ic_launcher = 0x7f0c0000;
    /** Round launcher icon. */
    public static int ic_launcher_round = 0x7f0c0001;

    private mipmap() {
      // Prevent external instantiation.
    }
  }

  /** String resources. */
  public static final class string {
    /** Application display name. */
    public static int app_name = 0x7f0d001c;

    private string() {
      // Prevent external instantiation.
    }
  }
}
