/*
 * Player states; myMusicService also stays in preparing after a playback error.
 */
package Classes;

public enum PlayerState {
    pause, playing, preparing
}
