// Stand-in server: answers one route of the stand-in for the maker's servers (see StandInServer).
package standin;

public interface Handler {
    Reply handle(Request request) throws Exception;
}
