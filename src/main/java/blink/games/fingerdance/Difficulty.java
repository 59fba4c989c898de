package blink.games.fingerdance;

/**
 * Levels: timeMultiplier arrows per beat, velocityDivisor slows the rise, and the windows in px
 * around the reference arrow are sensitivity for great and sensitivity - perfectSensitivity for
 * perfect.
 */
public enum Difficulty {
    easy("Easy", 1, 2, 60, 30),
    medium("Medium", 2, 2, 50, 25),
    hard("Hard", 2, 1.5, 45, 25);

    public final String descr;
    public final double timeMultiplier;
    public final double velocityDivisor;
    public final int sensitivity;
    public final int perfectSensitivity;

    private Difficulty(String descr, double timeMultiplier, double velocityDivisor, int sensitivity, int perfectSensitivity) {
        this.descr = descr;
        this.timeMultiplier = timeMultiplier;
        this.velocityDivisor = velocityDivisor;
        this.sensitivity = sensitivity;
        this.perfectSensitivity = perfectSensitivity;
    }

    @Override
    public String toString() {
        return descr;
    }
}
