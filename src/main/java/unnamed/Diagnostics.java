/*
 * Builds a tab-separated text table of work specs for diagnostic output. It writes one row per
 * list entry and looks up each entry's system job id, unique names and tags through the three
 * stores. A header row always comes first.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public abstract class Diagnostics {
    public static final String TAG = WorkLogger.tagWithPrefix("DiagnosticsWrkr");

    /**
     * Rows follow the order of the given list, and each entry triggers three DbQueries.query
     * calls. An empty list yields only the header line. The list is raw and is cast element by
     * element, so a non-WorkSpecEntry element throws ClassCastException.
     */
    public static final String formatWorkSpecs(UniqueNameStore nameStore, TagStore tagStore, SystemIdStore systemIdStore, List list) {
        StringBuilder sb = new StringBuilder("\n Id \t Class Name\t Job Id\t State\t Unique Name\t Tags\t");
        for (WorkSpecEntry workSpec : (List<WorkSpecEntry>) list) {
            WorkId id = WorkSpecIds.generationalId(workSpec);
            String workId = workSpec.id;
            String workSpecId = id.workSpecId;
            int generation = id.generation;
            SystemIdEntry systemIdInfo = (SystemIdEntry) DbQueries.query(systemIdStore.database, true, false,
                    new SystemIdQuery(workSpecId, generation, 0));
            // The Job Id column prints "null" when no system id row exists for this id and
            // generation.
            Integer jobId = systemIdInfo != null ? Integer.valueOf(systemIdInfo.systemId) : null;
            String uniqueNames = TextUtils.join(",", (List) DbQueries.query(nameStore.database, true, false,
                    new KeyedQuery(workId, 7)));
            String tags = TextUtils.join(",", (List) DbQueries.query(tagStore.database, true, false,
                    new KeyedQuery(workId, 20)));
            sb.append("\n" + workId + "\t " + workSpec.workerClassName + "\t " + jobId + "\t " + workSpec.state.name()
                    + "\t " + uniqueNames + "\t " + tags + "\t");
        }
        return sb.toString();
    }
}
