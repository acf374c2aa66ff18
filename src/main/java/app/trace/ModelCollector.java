/*
 * Groups trace models under string keys. Each bindModels call adds a new ModelGroup for its key
 * and sorts the models by viewId. Models whose viewId starts with the key's last dotted segment go
 * into that new group. The others go into the first group stored under their viewId's prefix
 * before the first dash, and that entry is created if absent. Within a group, models are kept in
 * lists per viewId, and clear drops everything.
 */
package app.trace;

import app.util.DeviceUtil2;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.model.BaseModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelCollector {

  /**
   * Maps a key to a list of ModelGroup. A key can hold several groups, one per bindModels call
   * made with it.
   */
  public Map modelsByKey = new ConcurrentHashMap<>();

  /**
   * Appends to the list for the model's viewId, creating a copy-on-write list on first use;
   * duplicates are kept. Callers pass only models with a non-empty viewId.
   */
  public final void addModel(Map modelsById, BaseModel model) {
    List<BaseModel> list = (List) modelsById.get(model.viewId);
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
      modelsById.put(model.viewId, list);
    }
    list.add(model);
  }

  public void clear() {
    modelsByKey.clear();
  }

  public BaseModel buildModel(DeviceUtil2.ViewNode node, SpecialProperty property) {
    ViewInfo
      viewInfo =
      new ViewInfo();
    return this.buildModel(node, property, viewInfo);
  }

  public BaseModel buildModel(
    DeviceUtil2.ViewNode node,
    SpecialProperty property,
    ViewInfo viewInfo
  ) {
    throw null;

  }

  public void bindModels(
    List modelsById,
    List modelList,
    String key
  ) {
    // Nothing is recorded for a null or empty model list, or for an empty key.
    if (
      modelList != null &&
      !modelList.isEmpty() &&
      !TextUtils.isEmpty(key)
    ) {
      List<ModelGroup>
        modelsByKey =
        (List) this.modelsByKey.get(key);
      if (modelsByKey == null) {
        modelsByKey = new CopyOnWriteArrayList<>();
        this.modelsByKey.put(key, modelsByKey);
      }

      ModelGroup group = new ModelGroup();
      // The group holds the caller's list as passed; only its modelsById map is filled below.
      group.models = modelsById;
      modelsByKey.add(group);
      String keySuffix;
      // For example, key "a.b.HomeFragment" gives the suffix "HomeFragment", so a model with
      // viewId "HomeFragment-3" joins the new group.
      if (key.contains(".")) {
        keySuffix =
          key.substring(key.lastIndexOf(".") + 1);
      } else {
        keySuffix = key;
      }

      Iterator
        iter =
        modelList.iterator();

      while (iter.hasNext()) {
        BaseModel model = (BaseModel) iter.next();
        // Models with a null or empty viewId are skipped.
        if (!TextUtils.isEmpty(model.viewId)) {
          if (model.viewId.startsWith(keySuffix)) {
            this.addModel(
              group.modelsById,
              model
            );
          } else {
            // For example, viewId "Other-12" is filed under key "Other". A viewId with no dash is
            // used whole.
            int indexDash = model.viewId.indexOf("-");
            String viewIdPrefix;
            if (indexDash != -1) {
              viewIdPrefix =
                model.viewId.substring(
                  0,
                  indexDash
                );
            } else {
              viewIdPrefix =
                model.viewId;
            }

            List<ModelGroup>
              existingModelsByKey =
              (List) this.modelsByKey.get(viewIdPrefix);
            if (existingModelsByKey == null) {
              existingModelsByKey =
                new CopyOnWriteArrayList<>();
              // A fresh list gets one empty group so that index 0 exists below. When the list
              // already exists, models go into its first group, which may be one that an earlier
              // bindModels created.
              existingModelsByKey.add(new ModelGroup());
              this.modelsByKey.put(
                viewIdPrefix,
                existingModelsByKey
              );
            }

            this.addModel(
              existingModelsByKey
                .get(0)
                .modelsById,
              model
            );
          }
        }
      }
    }
  }

  public static class ModelGroup {

    public List models;
    public Map modelsById = new ConcurrentHashMap<>();

    public ModelGroup() {}
  }

  public static class ViewInfo {

    public String eventKey;
    public String pageName;
    public String viewName;
  }
}
