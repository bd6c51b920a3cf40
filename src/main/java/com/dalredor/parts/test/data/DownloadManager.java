package com.dalredor.parts.test.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManager {
    public class Job {
        public boolean alive;
        public ArrayList<Thread> ts;
        public int notiId;
    }

    private HashMap<String, Job> jobs;
    private static DownloadManager instance = null;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            instance.jobs = new HashMap<String, DownloadManager.Job>();
        }
        return instance;
    }

    public synchronized void addJob(String id, int notiId, Thread t) {
        Job job = new Job();
        job.notiId = notiId;
        job.ts = new ArrayList<Thread>();
        job.ts.add(t);
        job.alive = true;
        jobs.put(id, job);
    }

    public synchronized void addThreadToJob(String id, Thread t) {
        if (jobs.containsKey(id)) {
            Job job = jobs.get(id);
            if (job.ts != null) {
                job.ts.add(t);
            }
        }
    }

    public synchronized Job stopJob(String id) {
        if (jobs.containsKey(id)) {
            Job job = jobs.get(id);
            job.alive = false;
            if (job.ts != null) {
                for (int i = 0; i < job.ts.size(); i++) {
                    Thread t = job.ts.get(i);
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
        return true;
    }
}
