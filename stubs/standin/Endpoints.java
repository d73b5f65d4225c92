// Stand-in server: a set of endpoints of the maker's servers. Every class of package standin that
// implements it (public, no-argument constructor) is made and registered once when the server starts.
package standin;

public interface Endpoints {
    /** Adds this part's routes with {@link StandInServer#route} (and ports with {@link StandInServer#listen}). */
    void register();
}
