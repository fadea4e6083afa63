/*
 * Wraps one MediaRecorder and one MediaPlayer around a single output path. beginRecording replaces
 * any earlier recorder and file and records from the microphone. stopRecording finalizes and frees
 * the recorder, and playRecording plays the file back.
 */
package it.daldelin.worker.ui.recorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

class Recording {

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private final String OUTPUT_FILE;

    public Recording(String outputfile) { OUTPUT_FILE = outputfile;
    }

    public void beginRecording() {

        // A second begin without a stop frees the old recorder first.
        if (mRecorder != null) {
            mRecorder.release();
        }

        File outputFile = new File(OUTPUT_FILE);

        if (outputFile.exists()) {
            outputFile.delete();
        }

        try {

            // MediaRecorder needs the source set before the format, and the format before the
            // encoder and output file, all before prepare and start. If prepare fails, the
            // unstarted recorder stays in mRecorder, and stopRecording later catches its failing
            // stop.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(OUTPUT_FILE);
            mRecorder.prepare();
            mRecorder.start();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void stopRecording() {

        // stop() finalizes the file; it throws when nothing was recorded yet, or when the
        // recorder never started.
        if(mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }

    }

    public void playRecording() {

        // Frees the previous player so that repeated calls do not leave several players holding
        // the file.
        if (mPlayer != null) {
            mPlayer.release();
        }

        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(OUTPUT_FILE);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
