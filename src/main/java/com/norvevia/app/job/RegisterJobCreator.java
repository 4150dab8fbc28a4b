package com.norvevia.app.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates a job based on a tag; returns null for unknown tags.
 */
 public class RegisterJobCreator implements JobCreator
{

    @Override
    public Job create(String tag)
    {
        // The tag is the class simple name the job was scheduled with.
        if (RegisterNotificationJob.TAG.equals(tag))
        {
            return new RegisterNotificationJob();
        }
        return null;
    }
}
