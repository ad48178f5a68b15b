// Stand-in for Samsung's phone audio (com.samsung.util.AudioClip), which no registry serves:
// it opens the named sound of the MIDlet suite and keeps whether it plays, but makes no sound.
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip {
    private boolean playing;

    public AudioClip(int type, String name) throws IOException {
        InputStream in = name.getClass().getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
    }

    public void play(int loop, int volume) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
