/*
 * Periodically makes sure GhNoticeService is running. Starting this class as an ordinary service
 * schedules a job. Each run of that job starts the notice service if its class name is not among
 * the running services. A stopped job schedules a fresh one. The received JobParameters are queued
 * in jobParamsMap, which scheduleJob trims from the front.
 */
package com.gh.ts;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

public class GhJob extends JobService {
        private static final String TAG = "ghpushJob";
        /**
         * Incremented by getJobInfo, so each job scheduled by this instance gets a new id,
         * starting at 0.
         */
        private int kJobId = 0;
        private final LinkedList<JobParameters> jobParamsMap = new LinkedList<JobParameters>();
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
          scheduleJob(getJobInfo());
          return START_NOT_STICKY;
        }

        @Override
        public boolean onStartJob(JobParameters params) {
        	boolean isServieStart=isServiceWork(this,
					"com.gh.ts.GhNoticeService");
	   		// Parameters are queued on every run. The queue only shrinks in onStopJob and
	   		// scheduleJob.
	   		jobParamsMap.add(params);
	   		if (!isServieStart) {
				startService(new Intent(this,GhNoticeService.class));
	   		}
          // 服务已启动，这次任务做完：返回 false 即结束，不占着唤醒锁
          return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            jobParamsMap.remove(params);
            scheduleJob(getJobInfo());
            // Returning true asks the scheduler to retry this job, in addition to the new job just
            // scheduled.
            return true;
        }

        @SuppressLint("NewApi")
		public void scheduleJob(JobInfo t) {
            // Once more than 98 parameters are queued, the oldest is removed and reported finished
            // before the new job is scheduled.
            if (jobParamsMap.size() > 98) jobFinished(jobParamsMap.poll(), false);
            ((JobScheduler)getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(t);
        }

        public JobInfo getJobInfo() {
          JobInfo.Builder builder = new JobInfo.Builder(kJobId++, new ComponentName(this,GhJob.class));
          builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
          builder.setPersisted(true);
          builder.setRequiresCharging(false);
          builder.setRequiresDeviceIdle(false);
          // The period is passed as 100 ms; newer platform levels raise periods below their
          // minimum to that minimum. The job persists across reboots and needs only some network.
          builder.setPeriodic(100);
          return builder.build();
        }
        public boolean isServiceWork(Context mContext, String serviceName) {
			boolean isWork = false;
			ActivityManager myAM = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> myList = myAM
					.getRunningServices(100);
			if (myList.size() <= 0) {
				return false;
			}
			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName().toString();
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
			return isWork;
		}
}
