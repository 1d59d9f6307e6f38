/*
 * Ranks a list of resolved activities by how often and how recently each one appears in a history
 * list. Each call to onListsLoaded resets every weight, adds decayed record weights from newest to
 * oldest, and then sorts the first list in place. A package-name map built on every call links
 * history records to list entries.
 */
package com.mivorio.dev491009.app450293;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageRanker implements ListsCallback
{
  final ActivityChooserModel model;
  private final Map packageNameToActivityMap;
  
  private AppUsageRanker(ActivityChooserModel paramActivityChooserModel)
  {
    this.model = paramActivityChooserModel;
    this.packageNameToActivityMap = new HashMap();
  }
  
  AppUsageRanker(ActivityChooserModel paramActivityChooserModel, byte marker)
  {
    this(paramActivityChooserModel);
  }
  
  // Weights each activity by its history records, newer records counting more.
  @Override
  public final void onListsLoaded(List paramList1, List paramList2)
  {
    // The same map is reused between calls, so it is cleared first; entries from an earlier call
    // would otherwise pick up weights.
    Map map = this.packageNameToActivityMap;
    map.clear();
    int size = paramList1.size();
    for (int index = 0; index < size; index++)
    {
      WeightedResolveInfo info = (WeightedResolveInfo) paramList1.get(index);
      info.weight = 0.0F;
      // Keyed by package name, so two activities from one package keep only the later entry, and
      // only that entry gets weight.
      map.put(info.resolveInfo.activityInfo.packageName, info);
    }
    // Walks the history from its last element back to the first, so the last record gets the full
    // factor.
    int index = paramList2.size() - 1;
    float factor = 1.0F;
    for (; index >= 0; index--)
    {
      ActivityTimeWeight record = (ActivityTimeWeight) paramList2.get(index);
      WeightedResolveInfo info = (WeightedResolveInfo) map.get(record.activity.getPackageName());
      if (info != null)
      {
        float weight = info.weight;
        info.weight = record.weight * factor + weight;
        // The factor shrinks only when a record matches a listed package. For three matching
        // records of weight 1, the last adds 1, the middle 0.95 and the first 0.9025.
        factor = 0.95F * factor;
      }
    }
    // Sorts in place by WeightedResolveInfo's natural ordering, so callers see the reordered list
    // in paramList1.
    Collections.sort(paramList1);
  }
}
