/*
 * Holds one shared Gson object, reached through getInstance. The nested holder class builds the
 * JsonManager once, when that class is first initialized.
 */
package trace.core;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class JsonManager {
    public ConcurrentHashMap cacheMap = new ConcurrentHashMap();
    public HashSet uniqueKeys = new HashSet();
    public Gson gson = new Gson();

    public JsonManager() {

    }

    public static JsonManager getInstance() {
        return JsonHolder.getInstance();
    }

    public Gson getGson() {
        return gson;
    }

    public static abstract class JsonHolder {

        /**
         * Class initialization runs once, so every getInstance call returns this same object.
         */
        public static final JsonManager INSTANCE = new JsonManager();

        public static JsonManager getInstance() {
            return INSTANCE;
        }

    }
}
