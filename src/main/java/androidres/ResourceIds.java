/*
 * Three mutable public static int fields holding resource identifier values.
 */
package androidres;

public abstract class ResourceIds {
    public static int firstResourceId = 0x7f0900cb;
    public static int secondResourceId = 0x7f0901b1;
    public static int thirdResourceId = 0x7f09020a;
}
