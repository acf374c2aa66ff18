// Stand-in for the maker's http client callback interface (netcallback.HttpCallback, absent library):
// its members all have defaults, and no caller here overrides any, so it has none.
package netcallback;

public interface HttpCallback {
}
