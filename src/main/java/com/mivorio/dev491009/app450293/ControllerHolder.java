/*
 * Parses historical-record elements (activity, time, weight) from the model's private file into
 * ActivityTimeWeight records. The records are merged in front of the model's in-memory history
 * under its data lock. The same instance runs twice, and the read flag sends its second run,
 * posted to the model's handler, straight to dispatchChanged.
 */
package com.mivorio.dev491009.app450293;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file on the model's executor, then runs again on the model's handler
 * to rank the activities by it. A missing or unreadable file leaves the history empty.
 */
final class ControllerHolder implements Runnable {
    final ActivityChooserModel model;
    private boolean read;

    private ControllerHolder(ActivityChooserModel model) {
        this.model = model;
    }

    ControllerHolder(ActivityChooserModel model, byte b) {
        this(model);
    }

    @Override
    public final void run() {
        // The second run only notifies; it must not read the file again or the records would be
        // merged twice.
        if (read) {
            model.dispatchChanged();
            return;
        }
        read = true;
        List records = new ArrayList();
        try {
            FileInputStream in = model.context.openFileInput(model.fileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        records.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException | org.xmlpull.v1.XmlPullParserException e) {
            records.clear();
        }
        synchronized (model.dataLock) {
            // Index 0 puts the file's older records before any added in memory while the file was
            // read; trimHistory runs inside the same lock, so no other thread sees the list
            // untrimmed.
            model.historyRecords.addAll(0, records);
            model.trimHistory();
        }
        // Posting this instead of calling dispatchChanged here moves the notification onto the
        // handler's thread.
        model.handler.post(this);
    }
}
