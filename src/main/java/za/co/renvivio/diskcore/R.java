package za.co.renvivio.diskcore;

/** Resource reference class for the disk core library. */
public final class R {

  private R() {
    // Prevent external instantiation.
  }
}
