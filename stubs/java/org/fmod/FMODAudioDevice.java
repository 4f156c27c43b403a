/* Stand-in for FMOD's audio device (a device this project can't hold): it opens and plays an
   AudioTrack that the sound engine would fill. */
package org.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class FMODAudioDevice {
    private AudioTrack track;

    public void start() {
        Log.d("FMODAudioDevice", "start");
        int size = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.play();
    }

    public void stop() {
        Log.d("FMODAudioDevice", "stop");
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }
}
