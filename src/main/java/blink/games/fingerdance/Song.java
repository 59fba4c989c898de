package blink.games.fingerdance;

/**
 * The songs a round can be played to: a name, a tempo and a length in ms. There is no audio; the
 * round beats to the tempo.
 */
public enum Song {
    warmUp("Warm Up", 100, 60000),
    discoNight("Disco Night", 120, 90000),
    fastFeet("Fast Feet", 140, 90000);

    private final String title;
    private final int bpm;
    public final long length;

    private Song(String title, int bpm, long length) {
        this.title = title;
        this.bpm = bpm;
        this.length = length;
    }

    public int getBpm() {
        return bpm;
    }

    @Override
    public String toString() {
        return title;
    }
}
