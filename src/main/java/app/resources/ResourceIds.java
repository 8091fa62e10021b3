package app.resources;

/** Holds a resource identifier. */
public abstract class ResourceIds {

    /**
     * Not final, so any code can reassign this value while the app runs.
     */
    public static int resId = 0x7f090205;
}
