// Stand-in for RxPermissions (not served here): the combined answer for the permissions asked together.
package unnamed;

public class Permission {
    /** The permission names, joined with ", ". */
    public final String a;
    /** Whether every permission is granted. */
    public final boolean b;
    /** Whether some refused permission may still be asked for again. */
    public final boolean c;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.a = name;
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }
}
