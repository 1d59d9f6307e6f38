/*
 * Copies the model's history records under its data lock and then writes the copy outside the
 * lock. Other threads can therefore change the list while the file is written. Each entry becomes
 * an element holding the activity's flattened component name, its time and its weight, inside one
 * root element.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history to its file on the model's executor, one historical-record element
 * per choice.
 */
final class SaveHistoryTask implements Runnable {
    final ActivityChooserModel model;

    private SaveHistoryTask(ActivityChooserModel model) {
        this.model = model;
    }

    /**
     * The byte parameter is unused; it only gives this constructor a signature different from the
     * private one.
     */
    SaveHistoryTask(ActivityChooserModel model, byte b) {
        this(model);
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.dataLock) {
            records = new ArrayList(model.historyRecords);
        }
        try {
            // MODE_PRIVATE without append replaces any earlier file, so each run writes the whole
            // history afresh.
            FileOutputStream out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                // The XML declaration is written with standalone set to true.
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (int i = 0; i < records.size(); i++) {
                    ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                    serializer.startTag(null, "historical-record");
                    // flattenToString gives the "package/class" form, which
                    // ComponentName.unflattenFromString can read back.
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                // The stream is closed even if a serializer call throws; an IOException from
                // either reaches the catch below.
                out.close();
            }
        } catch (IOException e) {
            // the history stays in memory only
        }
    }
}
