// Stand-in for the Nokia UI API's Sound, which no registry serves: it plays nothing, it only keeps
// its tone data, its gain and whether it is playing, as the phone's speaker would.
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private int gain;
    private boolean playing;

    /** The data is a tone sequence in the phone's ringing tone format, the type says so. */
    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /** Plays the tone data; a loop count of 0 repeats it until stop. */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
