package lifx.java.android;

public final class R {
}
