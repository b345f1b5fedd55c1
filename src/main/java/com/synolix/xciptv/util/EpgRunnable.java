/*
 * Runnable that calls runEpgJob on the EPGJobService with the JobParameters it was built with, on
 * whichever thread runs it.
 */
package com.synolix.xciptv.util;

import android.app.job.JobParameters;

class EpgRunnable implements Runnable {

    final EPGJobService service;
    final JobParameters params;

    EpgRunnable(EPGJobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        service.runEpgJob(params);
    }
}
