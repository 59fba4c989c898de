package blink.games.fingerdance;

/**
 * An input queued on MainThread by feedInput; nothing reads it yet.
 */
public class InputObject {
}
