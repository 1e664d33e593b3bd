/*
 * Stand-in for Firebase JobDispatcher's JobParameters, which no registry serves: the job that a
 * JobService is asked to run.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
