// Stand-in for RxPermissions: the answer for the permissions asked together.
package unnamed;

public class Permission {
    public final String a; // the permission names, joined with ", "
    public final boolean b; // every permission granted
    public final boolean c; // some refused permission may still be asked for again

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.a = name;
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }
}
