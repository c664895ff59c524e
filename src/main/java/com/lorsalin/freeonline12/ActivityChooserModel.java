/*
 * Keeps one shared model per history file name: the activities that can handle an intent, plus a
 * list of timed, weighted choice records. getInstance hands out the model from a static registry
 * and queues a history read on a single background thread. setIntent fills the activity list from
 * the package manager. chooseActivity and setDefaultActivity add records; each addition trims the
 * list to the limit, queues a persist and re-sorts. mInstanceLock guards the shared lists and
 * flags, and DataSetObservable observers are told when the order or contents change.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
  
  /**
   * Ends in .xml unless null or empty; a null or empty name means no read or persist task is ever
   * queued.
   */
  final String mHistoryFileName;

  private Intent mIntent;

  /**
   * Application context, since the model sits in a static registry for the life of the process.
   */
  final Context mContext;

  /**
   * WeightedResolveInfo entries in display order; index 0 is what getDefaultActivity returns.
   */
  private final List mActivities;

  final Object mInstanceLock;

  /**
   * ActivityTimeWeight records, oldest first, so pruning removes from index 0.
   */
  final List mHistoricalRecords;

  private ListPairCallback mSorter;

  private int mHistoryLimit;

  /**
   * With mHistoryChanged, decides whether getInstance queues another read; cleared when a read is
   * queued, set again when a persist is queued.
   */
  private boolean mCanReadHistory;

  /**
   * Set by the first getInstance for this model and never cleared; addHistoricalRecord refuses to
   * run without it.
   */
  private boolean mHistoryRead;

  /**
   * Starts true so the first getInstance queues a read.
   */
  boolean mHistoryChanged;

  final Handler mHandler;

  private BooleanCondition mListener;
  
  final static String LOG_TAG;
  
  private final static Object sRegistryLock;
  
  private final static Map sDataModelRegistry;
  
  /**
   * One worker thread, so read and persist tasks run one at a time in the order they were queued.
   */
  private static final Executor sSerialExecutor;

  private ActivityChooserModel(Context context, String historyFileName) {
    this.mInstanceLock = new Object();
    this.mActivities = new ArrayList();
    this.mHistoricalRecords = new ArrayList();
    this.mSorter = new AppUsageRanker(this, (byte) 0);
    this.mHistoryLimit = 50;
    this.mCanReadHistory = true;
    this.mHistoryRead = false;
    this.mHistoryChanged = true;
    this.mHandler = new Handler();
    this.mContext = context.getApplicationContext();
    // Example: "history" becomes "history.xml", while "history.xml" or an empty name stays as
    // given.
    if (!TextUtils.isEmpty(historyFileName) &&
        !historyFileName.endsWith(".xml")) {
      this.mHistoryFileName = historyFileName +
        ".xml";
    } else {
      this.mHistoryFileName = historyFileName;
    }
  }

  /**
   * Creates the model on first use of a name, so every caller asking for the same name shares one
   * instance and its history.
   */
  public static ActivityChooserModel getInstance(Context context, String historyFileName) {
    synchronized (sRegistryLock) {
      ActivityChooserModel dataModel = (ActivityChooserModel) sDataModelRegistry.get(historyFileName);
      if (dataModel == null) {
        dataModel = new ActivityChooserModel(context, historyFileName);
        sDataModelRegistry.put(historyFileName, dataModel);
      }
      synchronized (dataModel.mInstanceLock) {
        // A read is queued only when both flags are set, so repeated calls don't re-read until a
        // persist has re-enabled reading and the history is marked changed again.
        if (dataModel.mCanReadHistory && dataModel.mHistoryChanged) {
          dataModel.mCanReadHistory = false;
          dataModel.mHistoryRead = true;
          if (!TextUtils.isEmpty(dataModel.mHistoryFileName)) {
            sSerialExecutor.execute(new ReadHistoryTask(dataModel, (byte) 0));
          }
        }
      }
      return dataModel;
    }
  }

  /**
   * Appends, trims, persists and re-sorts, all under the instance lock; the nested synchronized
   * block simply re-enters it on the same thread.
   */
  private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
    synchronized (this.mInstanceLock) {
      boolean added = this.mHistoricalRecords.add(historicalRecord);
      if (added) {
        this.mHistoryChanged = true;
        pruneHistoricalRecords();
        synchronized (this.mInstanceLock) {
          if (!this.mHistoryRead) {
            throw new IllegalStateException("No preceding call to #readHistoricalData");
          }
          // Clearing mHistoryChanged and setting mCanReadHistory lets a later getInstance re-read
          // once something marks the history changed again.
          if (this.mHistoryChanged) {
            this.mHistoryChanged = false;
            this.mCanReadHistory = true;
            if (!TextUtils.isEmpty(this.mHistoryFileName)) {
              sSerialExecutor.execute(new PersistHistoryTask(this, (byte) 0));
            }
          }
        }
        sortActivities();
      }
      return added;
    }
  }

  /**
   * mSorter gets the activities and a read-only view of the records and reorders mActivities; with
   * no sorter or no activities, nothing happens and no notification is sent.
   */
  final void sortActivities() {
    synchronized (this.mInstanceLock) {
      if (this.mSorter != null && !this.mActivities.isEmpty()) {
        ListPairCallback sorter = this.mSorter;
        Intent intent = this.mIntent;
        sorter.onPairs(this.mActivities, Collections.unmodifiableList(this.mHistoricalRecords));
        notifyChanged();
      }
    }
  }

  /**
   * Called with mInstanceLock held. Example: 53 records with the limit at 50 gives pruneCount 3,
   * and removing index 0 three times drops the three oldest.
   */
  final void pruneHistoricalRecords() {
    List historicalRecords = this.mHistoricalRecords;
    int pruneCount = historicalRecords.size() - this.mHistoryLimit;
    if (pruneCount <= 0) {
      return;
    }
    this.mHistoryChanged = true;
    for (int i = 0; i < pruneCount; i++) {
      historicalRecords.remove(0);
    }
  }

  public final int getActivityCount() {
    synchronized (this.mInstanceLock) {
      return this.mActivities.size();
    }
  }

  public final ResolveInfo getActivity(int index) {
    synchronized (this.mInstanceLock) {
      return ((WeightedResolveInfo) this.mActivities.get(index)).resolveInfo;
    }
  }

  /**
   * Matches by reference, not equals, so only ResolveInfo objects handed out by this model are
   * found; anything else gives -1.
   */
  public final int getActivityIndex(ResolveInfo activity) {
    List activities = this.mActivities;
    int activityCount = activities.size();
    for (int i = 0; i < activityCount; i++) {
      WeightedResolveInfo currentActivity = (WeightedResolveInfo) activities.get(i);
      if (currentActivity.resolveInfo == activity) {
        return i;
      }
    }
    return -1;
  }

  public final void setIntent(Intent intent) {
    synchronized (this.mInstanceLock) {
      // Passing the same Intent object again changes nothing and keeps the current order.
      if (this.mIntent != intent) {
        this.mIntent = intent;
        this.mActivities.clear();
        if (this.mIntent != null) {
          List<ResolveInfo> resolveInfos = this.mContext.getPackageManager().queryIntentActivities(this.mIntent, 0);
          int resolveInfoCount = resolveInfos.size();
          for (int i = 0; i < resolveInfoCount; i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            this.mActivities.add(new WeightedResolveInfo(this, resolveInfo));
          }
          sortActivities();
        } else {
          // Observers are notified directly here because sortActivities sends nothing for an empty
          // list.
          notifyChanged();
        }
      }
    }
  }

  /**
   * Returns an explicit copy of the current intent aimed at the chosen activity. If the listener's
   * check returns true, null is returned and no record is kept; otherwise a record of weight 1.0
   * is added.
   */
  public final Intent chooseActivity(int index) {
    WeightedResolveInfo chosenActivity = (WeightedResolveInfo) this.mActivities.get(index);
    ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
    Intent choiceIntent = new Intent(this.mIntent);
    choiceIntent.setComponent(chosenName);
    if (this.mListener != null) {
      Intent choiceChecker = new Intent(choiceIntent);
      boolean handled = this.mListener.check();
      if (handled) {
        return null;
      }
    }
    ActivityTimeWeight historicalRecord = new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0F);
    addHistoricalRecord(historicalRecord);
    return choiceIntent;
  }

  public final void setOnChooseActivityListener(BooleanCondition listener) {
    this.mListener = listener;
  }

  public final ResolveInfo getDefaultActivity() {
    synchronized (this.mInstanceLock) {
      if (!this.mActivities.isEmpty()) {
        return ((WeightedResolveInfo) this.mActivities.get(0)).resolveInfo;
      }
    }
    return null;
  }

  /**
   * Needs a non-empty list and a valid index. Example: first entry weight 10, chosen entry weight
   * 3, so the record weight is 10 - 3 + 5 = 12.
   */
  public final void setDefaultActivity(int index) {
    WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) this.mActivities.get(index);
    WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) this.mActivities.get(0);
    float weight;
    if (oldDefaultActivity != null) {
      weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0F;
    } else {
      weight = 1.0F;
    }
    ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name);
    ActivityTimeWeight historicalRecord = new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight);
    addHistoricalRecord(historicalRecord);
  }

  /**
   * Lets a later getInstance queue a fresh read; always returns true.
   */
  static boolean markHistoryChanged(ActivityChooserModel model) {
    model.mHistoryChanged = true;
    return true;
  }

  
  static {
    LOG_TAG = ActivityChooserModel.class.getSimpleName();
    sRegistryLock = new Object();
    sDataModelRegistry = new HashMap();
    sSerialExecutor = Executors.newSingleThreadExecutor();
  }


}
