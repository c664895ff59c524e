/*
 * Launches the given intent from the given context each time run is called, so a launch can be
 * handed around as a Runnable.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {
    
    public StartActivityTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
    
    public final void run() {
        context.startActivity(intent);
    }
    
    private final Intent intent;
    private final Context context;
}
