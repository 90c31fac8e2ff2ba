/*
 * Lists the editions and opens the one chosen. The rows are filled from DocumentManager's
 * documents once loading ends, and a tap looks up the document at the same position, so rows and
 * documents must stay in the same order. On each resume it reports the storefront screen and runs,
 * once, any completion that AppDelegate.returnToDocumentPicker left.
 */
package com.altero.pugpig.products;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.util.RunnableWith;

/**
 * Lists the feed's editions by name. Choosing one opens it in the reader, downloading it first
 * when it is not installed.
 */
public class DocumentPickerViewController extends ViewController {

    private ArrayAdapter<String> editions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        editions = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(editions);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes documents() directly, relying on the rows having been
                // added in that list's order.
                Document doc = DocumentManager.sharedManager().documents().get(position);
                if (doc.state() == Document.NotDownloaded) {
                    PPDocumentUtils.previewDocument(doc);
                }
                ((AppDelegate) Application.delegate()).openDocument(doc, null);
            }
        });
        setContentView(list);
        DocumentManager.sharedManager().loadDocuments(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a repeated load replaces the rows instead of duplicating them.
                editions.clear();
                for (Document doc : DocumentManager.sharedManager().documents()) {
                    editions.add(doc.name());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.setScreen("/Storefront");
            }
        });
        AppDelegate appDelegate = (AppDelegate) Application.delegate();
        // The completion is taken and cleared before it runs, so a later resume does not run it
        // again.
        RunnableWith<ViewController> completion = appDelegate.pickerCompletion;
        appDelegate.pickerCompletion = null;
        if (completion != null) {
            completion.run(this);
        }
    }
}
