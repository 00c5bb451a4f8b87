// Stand-in for the Nokia UI API's Sound, which no registry serves: it plays nothing, it only keeps
// whether it is playing and at what gain, as the phone's speaker would.
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private int type;
    private int gain;
    private boolean playing;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
        this.type = type;
    }

    public void setGain(int gain) {
        this.gain = gain < 0 ? 0 : (gain > 255 ? 255 : gain);
    }

    /** Plays the tone data; a loop count of 0 repeats it until stop. */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
