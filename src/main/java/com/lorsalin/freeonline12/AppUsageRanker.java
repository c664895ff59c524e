/*
 * Ranks resolved activities by how often and how recently their packages appear in a list of usage
 * records. onPairs resets every candidate's weight, adds decayed record weights by package name,
 * then sorts the candidate list in place using the candidates' own ordering.
 */
package com.lorsalin.freeonline12;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageRanker implements ListPairCallback {

    final ActivityChooserModel source;
    /**
     * Keyed by package name and cleared at the start of each onPairs call, so it only holds
     * candidates from the latest call; with duplicate package names only the last candidate
     * receives weight.
     */
    private final Map packageRanks;

    private AppUsageRanker(ActivityChooserModel activitychoosermodel) {
        source = activitychoosermodel;
        packageRanks = new HashMap();
    }

    // Synthetic accessor constructor
    AppUsageRanker(ActivityChooserModel activitychoosermodel, byte byte0) {
        this(activitychoosermodel);
    }

    @Override
    public final void onPairs(List list, List list1) {
        Map map = packageRanks;
        map.clear();
        int i = list.size();
        for (int i1 = 0; i1 < i; i1++) {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) list.get(i1);
            weightedresolveinfo.weight = 0.0F;
            map.put(weightedresolveinfo.resolveInfo.activityInfo.packageName, weightedresolveinfo);
        }

        float f = 1.0F;
        // Records are walked from last to first, and the factor decays only on a match. For
        // example, three matching records of weight 1 add 1.0, 0.95 and 0.9025.
        for (int j = list1.size() - 1; j >= 0; j--) {
            ActivityTimeWeight activitytimeweight = (ActivityTimeWeight) list1.get(j);
            WeightedResolveInfo weightedresolveinfo1 =
                (WeightedResolveInfo) map.get(activitytimeweight.activity.getPackageName());
            if (weightedresolveinfo1 != null) {
                weightedresolveinfo1.weight += activitytimeweight.weight * f;
                f *= 0.95F;
            }
        }

        Collections.sort(list);
    }
}
