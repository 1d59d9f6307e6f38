/*
 * Keeps one shared model per history file name, listing the activities that can handle an intent
 * along with a bounded list of past choices, and notifies observers when either list changes.
 * getInstance creates or reuses the instance for a file name and queues a background load task on
 * a single-thread executor when one is due. setIntent fills the activity list from the package
 * manager. chooseActivity and recordSelection append a history record, which trims the list,
 * queues a save task, then passes both lists to the listener before notifyChanged runs. dataLock
 * guards the lists and flags, while LOCK guards the instance map.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {
  static final String TAG = ActivityChooserModel.class.getSimpleName();

  /**
   * Guards INSTANCES, so concurrent callers asking for the same file name receive the same model.
   */
  private static final Object LOCK = new Object();

  /**
   * Keyed by the file name exactly as passed in, before ".xml" is appended.
   */
  private static final Map INSTANCES = new HashMap();

  /**
   * A single worker thread, so queued load and save tasks run one at a time in the order they were
   * submitted.
   */
  private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
  final Object dataLock = new Object();
  private final List activities = new ArrayList();
  final List historyRecords;
  final Context context;
  private Intent intent;
  private ReadyProbe filter;
  /**
   * Upper bound on historyRecords, enforced by trimHistory.
   */
  private int historySize;
  final Handler handler = new Handler();
  final String fileName;
  private ListsCallback listener;
  /**
   * Set when getInstance queues a load; addHistoryRecord throws while it is still false.
   */
  private boolean historyRead;
  boolean historyChanged;
  /**
   * Together with historyChanged, decides whether getInstance queues a load.
   */
  private boolean persistPending;

  private ActivityChooserModel(Context context, String fileName) {
    historyRecords = new ArrayList();
    historySize = 50;
    persistPending = true;
    historyRead = false;

    historyChanged = true;
    this.context = context.getApplicationContext();
    listener = new AppUsageRanker(this, (byte) 0);
    // Example: "share_history" becomes "share_history.xml", while "a.xml", an empty name or a null
    // name is kept as given.
    if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
      this.fileName = fileName + ".xml";
    } else {
      this.fileName = fileName;
    }
  }

  public static ActivityChooserModel getInstance(Context context, String fileName) {
    synchronized (LOCK) {
      ActivityChooserModel instance = (ActivityChooserModel) INSTANCES.get(fileName);
      if (instance == null) {
        instance = new ActivityChooserModel(context, fileName);
        INSTANCES.put(fileName, instance);
      }
      // A new instance has both flags set, so its first getInstance call queues the load; with an
      // empty file name the flags still flip but nothing is queued.
      synchronized (instance.dataLock) {
        if (instance.persistPending && instance.historyChanged) {
          instance.persistPending = false;
          instance.historyRead = true;
          if (!TextUtils.isEmpty(instance.fileName)) {
            EXECUTOR.execute(new ControllerHolder(instance, (byte) 0));
          }
        }
      }
      return instance;
    }
  }

  /**
   * Appends under dataLock, trims to historySize, queues a save if the history is dirty, then
   * dispatches. Throws IllegalStateException if getInstance has not queued a load first, and
   * returns the result of List.add.
   */
  private boolean addHistoryRecord(ActivityTimeWeight atw) {
    synchronized (dataLock) {
      boolean result = historyRecords.add(atw);
      if (result) {
        historyChanged = true;
        trimHistory();
        // Java monitors are reentrant, so taking dataLock again on the same thread does not block.
        synchronized (dataLock) {
          if (!historyRead) {
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          } else if (historyChanged) {
            historyChanged = false;
            // Re-arms the load in getInstance, which also needs historyChanged to be set again
            // before it queues anything.
            persistPending = true;
            if (!TextUtils.isEmpty(fileName)) EXECUTOR.execute(new SaveHistoryTask(this, (byte) 0));
          }
        }
        dispatchChanged();
      }
      return result;
    }
  }

  /**
   * Does nothing while the activity list is empty; otherwise it hands the listener the live
   * activity list and a read-only view of the history, and notifyChanged runs only after the
   * listener returns.
   */
  final void dispatchChanged() {
    synchronized (dataLock) {
      if (listener != null && !activities.isEmpty()) {
        listener.onListsLoaded(activities, Collections.unmodifiableList(historyRecords));
        notifyChanged();
      }
    }
  }

  /**
   * Removes the oldest records from the front. Example: 53 records with historySize 50 gives an
   * overflow of 3, so index 0 is removed three times.
   */
  final void trimHistory() {
    final List historyRecords = this.historyRecords;
    int fullCount = historyRecords.size();
    int overflow = fullCount - historySize;
    if (overflow <= 0) return;
    historyChanged = true;
    for (int i = 0; i < overflow; i++) historyRecords.remove(0);
  }

  /**
   * Marks the history dirty and always returns true.
   */
  static boolean access$2900(ActivityChooserModel model) {
    model.historyChanged = true;
    return true;
  }

  public final int getActivityCount() { synchronized (dataLock) { return activities.size(); } }

  /**
   * Compares by reference, so an equal ResolveInfo from another query gives -1.
   */
  public final int indexOfActivity(ResolveInfo info) {
    final List activities = this.activities;
    int count = activities.size();
    for (int i = 0; i < count; i++) {
      WeightedResolveInfo infoHolder = (WeightedResolveInfo) activities.get(i);
      if (infoHolder.resolveInfo == info) return i;
    }
    return -1;
  }

  public final ResolveInfo getActivityInfo(int index) { synchronized (dataLock) { return ((WeightedResolveInfo) activities.get(index)).resolveInfo; } }

  /**
   * Passing the same intent reference does nothing. A null intent leaves the list empty and calls
   * notifyChanged directly, because dispatchChanged skips an empty list; likewise, an intent that
   * matches no activities notifies no one.
   */
  public final void setIntent(Intent i) {
    synchronized (dataLock) {
      if (intent != i) {
        intent = i;
        activities.clear();
        if (intent != null) {
          final PackageManager pm = context.getPackageManager();
          final List resolveInfos = pm.queryIntentActivities(intent, 0);
          int infoCount = resolveInfos.size();
          for (int ai = 0; ai < infoCount; ai++) {
            ResolveInfo rawInfo = (ResolveInfo) resolveInfos.get(ai);
            activities.add(new WeightedResolveInfo(this, rawInfo));
          }

          dispatchChanged();
        } else {
          notifyChanged();
        }
      }
    }
  }

  public final void setFilter(ReadyProbe filter) { this.filter = filter; }

  /**
   * Builds an explicit copy of the current intent aimed at the chosen activity. When a filter is
   * set and isReady returns true, the method returns null and records nothing; otherwise it
   * records a choice with weight 1.0.
   */
  public final Intent chooseActivity(int index) {
    final WeightedResolveInfo weightedInfo = (WeightedResolveInfo) activities.get(index);
    final ComponentName chosenName = new ComponentName(weightedInfo.resolveInfo.activityInfo.packageName,
                                                       weightedInfo.resolveInfo.activityInfo.name);
    final Intent choiceIntent = new Intent(intent);
    choiceIntent.setComponent(chosenName);
    if (filter != null) {
      new Intent(choiceIntent);
      if (filter.isReady()) return null;
    }
    final long time = System.currentTimeMillis();
    final float weight = 1.0F;
    addHistoryRecord(new ActivityTimeWeight(chosenName, time, weight));
    return choiceIntent;
  }

  public final ResolveInfo getDefaultActivity() {
    synchronized (dataLock) {
      return (activities.isEmpty()) ? null : ((WeightedResolveInfo) activities.get(0)).resolveInfo;
    }
  }

  /**
   * The weight comes from the first entry's weight. Example: a top weight of 3 and a chosen weight
   * of 1 give 3 - 1 + 5 = 7. get(0) throws on an empty list.
   */
  public final void recordSelection(int index) {
    final WeightedResolveInfo chosen = (WeightedResolveInfo) activities.get(index);
    final WeightedResolveInfo top = (WeightedResolveInfo) activities.get(0);
    final float weight = (top != null) ? top.weight - chosen.weight + 5.0F : 1.0F;
    final ComponentName chosenName = new ComponentName(chosen.resolveInfo.activityInfo.packageName,
                                                       chosen.resolveInfo.activityInfo.name);
    final long timestamp = System.currentTimeMillis();
    addHistoryRecord(new ActivityTimeWeight(chosenName, timestamp, weight));
  }
}
