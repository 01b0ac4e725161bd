/*
 * Records microphone audio to numbered .amr files under the records folder on external storage and
 * reports each recording's length. onRecord(true) starts a MediaRecorder and notes the start time.
 * onRecord(false) stops and releases it, notes the stop time and returns the elapsed whole
 * seconds. The recorder field is shared by the two steps and is set back to null whenever the
 * recorder is released.
 */
package com.caltaren.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Recording {

    private Context cx;
    long startRecordTime;
    long stopRecordTime;

    public Recording(Context context){
        cx = context;
    }

    private MediaRecorder mrecorder = null; //录音
    private String mFileName = null; //录音文件
    private MediaPlayer mplayer = null; //播放器

    /**
     * Returns 0 on a start call, because the previous stop time is then older than the new start
     * time, and also before any stop has happened. For example, a start at 1000 ms and a stop at
     * 3500 ms return 2.
     */
    public int onRecord(boolean start) {
        int time = 0;
        if (start) {
            startRecording();

            startRecordTime = System.currentTimeMillis();
        } else {
            stopRecording();

            stopRecordTime = System.currentTimeMillis();
        }
       if(startRecordTime>0 && stopRecordTime>0 && stopRecordTime > startRecordTime){
                // The long division truncates before Math.round, so 2999 ms gives 2.
                time = Math.round((stopRecordTime - startRecordTime)/1000);
            }
        return time;
    }

    private void startRecording() {
        mrecorder = new MediaRecorder();

        try {
            SharedPreferences sp = cx.getSharedPreferences("recNum", Context.MODE_PRIVATE);
            // TalkingView raises num after storing each voice message, so every recording gets its
            // own rec_<num>.amr file.
            int recNum = sp.getInt("num", 0);
            Log.i("recording sp num", "" + recNum);
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/records"; //文件夹路径
            File pfile = new File(path);
            if (!pfile.exists()) {
                pfile.mkdirs();
            }
            // For a stored num of 3 the file is records/rec_3.amr, and it is overwritten if the
            // count has not been raised before the next recording.
            mFileName = path + "/rec_" + recNum + ".amr";
            mrecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mrecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mrecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mrecorder.setOutputFile(mFileName);
            mrecorder.prepare();
            mrecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // 添加录音失败释放资源，如果不释放下次就不能进行录音了
            if (mrecorder != null) {

                Log.i("MediaRecorder", "doing release");
                // stop() throws when recording never started
                try {
                    mrecorder.stop();
                } catch (RuntimeException stopError) {
                    Log.w("record", "stopRecord", stopError);
                }
                mrecorder.release();
                // With the field null, a later stopRecording skips the stop and release steps.
                mrecorder = null;
            }
        }
    }

    private void stopRecording() {
        if (mrecorder != null) {
            Log.i("MediaRecorder", "doing release and stop");
            // stop() may throw if the recorder was never started; it is released either way
            mrecorder.setOnErrorListener(null);
            mrecorder.setPreviewDisplay(null);
            try {
                mrecorder.stop();
            } catch (IllegalStateException e) {
                Log.w("record", "stopRecord", e);
            } catch (RuntimeException e) {
                Log.w("record", "stopRecord", e);
            } catch (Exception e) {
                Log.w("record", "stopRecord", e);
            }
            // Release runs whether or not stop succeeded, and clearing the field lets the next
            // start create a fresh recorder.
            mrecorder.release();
            mrecorder = null;
        }
    }

}
