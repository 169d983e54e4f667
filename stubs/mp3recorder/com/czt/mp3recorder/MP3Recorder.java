// Stand-in for the AndroidMP3Recorder library (com.czt.mp3recorder), written for this project: records from the device's microphone and writes what the recorder gives (16-bit mono PCM, no MP3 encoding) to the file.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** new MP3Recorder(file); start() begins writing on a background thread; stop() ends it. */
public class MP3Recorder {
    private static final int RATE = 44100;

    private final File file;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("the microphone is not available");
        }
        final OutputStream out = new FileOutputStream(file);
        final byte[] buffer = new byte[size];
        record.startRecording();
        recording = true;
        thread = new Thread(() -> {
            try {
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                    } else if (n < 0) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // the file is closed below; what was written stays
            } finally {
                recording = false;
                record.stop();
                record.release();
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to write
                }
            }
        }, "mp3recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        Thread t = thread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    public boolean isRecording() {
        return recording;
    }
}
