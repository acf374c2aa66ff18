/*
 * Tracks page navigation in static shared state. currentPage and previousPage hold the latest two
 * distinct PageRecords, and pageStack mirrors a back stack. trackPage swaps in a new record only
 * when it differs from the current one, then calls updatePageStack. That method either trims the
 * stack back to an existing equal entry or pushes the new record. The getters read this state, and
 * the parent lookup falls back to previousPage when the stack holds fewer than two entries.
 */
package app.trace;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PageTracker {

  public static AtomicReference previousPage = new AtomicReference<>();
  public static AtomicReference currentPage = new AtomicReference<>();

  public static List pageStack = new CopyOnWriteArrayList<>();

  public static String getCurrentPageName() {
    PageRecord record = (PageRecord) currentPage.get();
    return record != null ? record.pageName : null;
  }

  public static String getPreviousPageName() {
    PageRecord record = (PageRecord) previousPage.get();
    return record != null ? record.pageName : null;
  }

  public static String getParentPageName() {
    int size = pageStack.size();
    // For example, stack [A, B, C] gives B. With a single entry the previous page's name is
    // returned instead.
    return size > 1 ? ((PageRecord) pageStack.get(size - 2)).pageName : getPreviousPageName();
  }

  public static void trackPage(String pageName) {
    PageRecord
      someRecord =
      new PageRecord(pageName, (String) null, true);
    PageRecord
      currentRecord =
      (PageRecord) currentPage.get();
    // A name equal to the current page's is ignored unless the current record is a fragment with a
    // non-null referrer. Any different name, or a null current record, is taken.
    if (
      (currentRecord == null || currentRecord.isFragment || !TextUtils.equals(currentRecord.pageName, someRecord.pageName)) &&
      !someRecord.isSamePage(currentRecord)
    ) {
      // Receives the record being replaced, which is null on the first call.
      previousPage.set(currentRecord);
      currentPage.set(new PageRecord(pageName, true));
      updatePageStack();
    }
  }

  public static void updatePageStack() {
    int index;
    if (!pageStack.isEmpty()) {
      PageRecord
        currentRecord =
        (PageRecord) currentPage.get();
      int listSize = pageStack.size();
      int i = 0;
      index = -1;
      while (true) {
        if (i < listSize) {
          PageRecord
            stackRecord =
            (PageRecord) pageStack.get(i);
          // Matching uses isSamePage, so an equal record at a different position counts as the
          // same page.
          if ((currentRecord == null || !stackRecord.isSamePage(currentRecord))) {
            ++i;
            continue;
          }
          index = i;
        }
        if (index == -1) {
          break;
        }

        // Returning to a page already on the stack drops everything above it
        int i2 = listSize - 1;
        while (i2 > index) {
          pageStack.remove(i2);
          i2--;
        }
        return;
      }
    }
    PageRecord
      currentRecord =
      (PageRecord) currentPage.get();
    // Reached when the stack is empty or holds no equal record, so the current record is pushed.
    pageStack.add(currentRecord);
  }

  public static class PageRecord {

    public String pageName;
    public String referrer;
    public boolean isFragment;

    public PageRecord(String pageName, boolean isFragment) {
      this(pageName, (String) null, isFragment);
    }

    public PageRecord(String pageName, String referrer, boolean isFragment) {
      this.pageName = pageName;
      this.referrer = referrer;
      this.isFragment = isFragment;
    }

    /**
     * A null other is never the same page. Otherwise the fragment flag, name and referrer must all
     * match, with null names or referrers equal only to null.
     */
    public boolean isSamePage(PageRecord other) {
      return (
        other != null &&
        other.isFragment == this.isFragment &&
        TextUtils.equals(other.pageName, this.pageName) &&
        TextUtils.equals(other.referrer, this.referrer)
      );
    }
  }
}
