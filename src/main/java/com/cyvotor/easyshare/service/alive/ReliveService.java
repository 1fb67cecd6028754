package com.cyvotor.easyshare.service.alive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cyvotor.easyshare.service.TransferService;
import com.cyvotor.framework.utils.log.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP) public class ReliveService extends JobService {

  @Override public boolean onStartJob(final JobParameters params) {
    Logger.log("ReliveService", "onStartJob");
    Intent wakeIntent = buildWakeIntent(params);

    Logger.log("TransferService", "start Service from JobService");
    TransferService.startForegroundCompat(this, wakeIntent);
    return false;
  }

  @Override public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }

  private Intent buildWakeIntent(JobParameters params) {
    Intent wakeIntent = new Intent(this, TransferService.class);
    Bundle wakeBundle = new Bundle();
    StringBuilder sb = new StringBuilder();
    sb.append("waked_by_jobSchedule_for_");
    switch (params.getJobId()) {
      case 1:
        sb.append("periodic");
        break;
      case 2:
        sb.append("charging");
        break;
      case 3:
        sb.append("idle");
        break;
      case 4:
        sb.append("network");
        break;
      case 5:
        sb.append("restart_service");
        break;
      default:
        break;
    }
    wakeBundle.putString("wake_msg", sb.toString());
    wakeBundle.putBoolean("wake_statis", true);
    wakeIntent.putExtras(wakeBundle);
    return wakeIntent;
  }
}
