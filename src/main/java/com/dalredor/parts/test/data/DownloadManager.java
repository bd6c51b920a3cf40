/*
 * Keeps a registry of background jobs keyed by a string id so that their threads can be stopped
 * later. One shared instance maps each id to a Job that holds an alive flag, the job's threads and
 * an int notiId. Callers register a job with its first thread, attach more threads, and then
 * stopJob clears the flag and interrupts those threads. Every instance method is synchronized on
 * the shared instance.
 */
package com.dalredor.parts.test.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager {
    public class Job {
        public boolean alive;
        public ArrayList<Thread> threads;
        public int notiId;
    }

    private HashMap<String, Job> jobs;
    private static DownloadManager instance = null;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            // jobs is assigned only here, so the other methods need an instance obtained through
            // getInstance.
            instance.jobs = new HashMap<String, DownloadManager.Job>();
        }
        return instance;
    }

    /**
     * A job already stored under the same id is replaced, and its threads are dropped from the
     * registry without being interrupted.
     */
    public synchronized void addJob(String id, int notiId, Thread t) {
        Job job = new Job();
        job.notiId = notiId;
        job.threads = new ArrayList<Thread>();
        job.threads.add(t);
        job.alive = true;
        jobs.put(id, job);
    }

    /**
     * An unknown id is ignored without any error.
     */
    public synchronized void addThreadToJob(String id, Thread t) {
        if (jobs.containsKey(id)) {
            Job job = jobs.get(id);
            if (job.threads != null) {
                job.threads.add(t);
            }
        }
    }

    /**
     * The job stays in the map after stopping. Interrupting only sets each live thread's interrupt
     * flag, so a thread stops only if it checks that flag. Unknown ids return null.
     */
    public synchronized Job stopJob(String id) {
        if (jobs.containsKey(id)) {
            Job job = jobs.get(id);
            job.alive = false;
            if (job.threads != null) {
                for (int i = 0; i < job.threads.size(); i++) {
                    Thread t = job.threads.get(i);
                    if (t != null && t.isAlive()) {
                        t.interrupt();
                    }
                }
            }
            return job;
        } else {
            return null;
        }

    }

    public synchronized boolean isAlive(String id) {
        if (jobs.containsKey(id)) {
            Job job = jobs.get(id);
            return job.alive;
        }
        // Unregistered ids report true, so work that was never added counts as running.
        return true;
    }
}
