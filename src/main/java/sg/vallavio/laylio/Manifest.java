/*
 * Holds custom permission name strings as constants in a nested class.
 */
package sg.vallavio.laylio;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE= "sg.vallavio.laylio.gfm.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE= "sg.vallavio.laylio.gfm.permission.C2D_MESSAGE";
    }
}
