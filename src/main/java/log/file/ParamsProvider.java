package log.file;

import java.util.Map;

public interface ParamsProvider {

    Map buildParams(String func, String subtag);
}
