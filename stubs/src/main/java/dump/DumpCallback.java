// Stand-in for the maker's absent xlog library (dump.DumpCallback): told how a dump of the log
// cache to files ended.
package dump;

public interface DumpCallback {
    void onError2(String error);

    void onSuccess2();
}
