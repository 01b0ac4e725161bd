/*
 * Records microphone audio to numbered files under an external "records" directory and reports how
 * long each clip ran. Callers drive it through toggleRecording. Passing true starts a
 * MediaRecorder and stamps the start time. Passing false stops and releases the recorder and
 * stamps the stop time. The method returns whole seconds between the latest start and stop. The
 * recorder field is null before any start, after a stop, and after a failed start.
 */
package com.caltaren.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class VoiceRecorder {
	/**
	 * Both timestamps are 0 until the first start or stop, and they persist across recordings.
	 */
	long recordStartTime;
	long recordStopTime;
	private Context context;
	private MediaRecorder recorder = null;
	private String outputPath = null;
	
	private MediaPlayer player = null;
	
	public VoiceRecorder(Context context){
		this.context = context;
	}
	
	/**
	 * The file index comes from the "recNum" preferences and is read but not advanced here, so the
	 * output path repeats until that counter changes.
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
        try {
            SharedPreferences sp = context.getSharedPreferences("recNum", Context.MODE_PRIVATE);
            int num = sp.getInt("num", 0);
            Log.i("recording sp num", num+"");
            String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/records";
            File dir = new File(dirpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outputPath = dirpath + "/rec_" + num + "";
            // MediaRecorder requires this order: source, output format, encoder and file, prepare,
            // start; any failure along the way lands in the catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                Log.i("MediaRecorder", "doing release");
                // stop() throws when recording never started
                try {
                    recorder.stop();
                } catch (RuntimeException stopError) {
                    Log.w("record", "stopRecord", stopError);
                }
                recorder.release();
                recorder = null;
            }
        }
	}
	
	private void stopRecording() {
        if (recorder != null) {
            Log.i("MediaRecorder", "doing release and stop");
            // The listener and preview surface are cleared before stop is called.
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            // stop throws a RuntimeException when no valid audio was captured, such as after a
            // very short recording; the exception is logged and release still runs.
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                Log.w("record", "stopRecord", e);
            } catch (RuntimeException e) {
                Log.w("record", "stopRecord", e);
            } catch (Exception e) {
                Log.w("record", "stopRecord", e);
            }
            recorder.release();
            recorder = null;
        }
	}
	
	/**
	 * Returns 0 while either stamp is unset or stop is not after start. Example: start at 10000 ms
	 * and stop at 12500 ms give 2500 / 1000 = 2 by long division before Math.round, so fractions
	 * are dropped. Calling with true after an earlier clip makes start later than the old stop,
	 * which also returns 0.
	 */
	public int toggleRecording(boolean record) {
        if (record) {
            startRecording();
            recordStartTime = System.currentTimeMillis();
        } else {
        	stopRecording();
        	recordStopTime = System.currentTimeMillis();
        }
        long seconds = 0;
        if (recordStartTime > 0 && recordStopTime > 0 && recordStopTime > recordStartTime) {
			seconds = Math.round((this.recordStopTime - this.recordStartTime) / 1000);
		}
        return (int) seconds;
	}
}
