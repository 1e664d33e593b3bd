/*
 * A JobDispatcher job that only logs when started. Returning false from onStartJob means no work
 * goes on, and false from onStopJob asks for no retry.
 */
package ru3ch.ncforza.services;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MessageJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("---- dbg ----", "performing long running message task in scheduled job");
        return false;
    }


    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
