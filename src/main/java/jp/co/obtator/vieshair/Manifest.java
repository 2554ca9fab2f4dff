/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package jp.co.obtator.vieshair;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.obtator.vieshair.permission.C2D_MESSAGE";
    }
}
