/*
 * Stand-alone screen showing the wave animation and the circular progress bar. The bar is fixed at
 * 50 in the loading state, and the wave runs only between onStart and onStop.
 */
package com.cyvotor.easyshare.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.view.customview.CircleProgressBar;
import com.cyvotor.easyshare.ui.view.customview.WaveView;

public class TestActivity extends AppCompatActivity {
    WaveView waveView;
    private CircleProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        waveView = (WaveView) findViewById(R.id.waveView);
        progressBar = (CircleProgressBar) findViewById(R.id.cp_progress);
        progressBar.setProgress(50);
        progressBar.setStatus(CircleProgressBar.ProgressState.Loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        waveView.startWave();
    }

    @Override
    protected void onStop() {
        super.onStop();
        waveView.stopWave();
    }
}
