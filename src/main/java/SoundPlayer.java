/*
 * Plays background music from five MIDI resources, each loaded and realized once at construction.
 * playTrack stops the current player and starts the one for the requested track, but only while
 * the sound setting is 1, so at most one player is current at a time.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
    private Player player0;
    private Player player1;
    private Player player2;
    private Player player8;
    private Player player9;
    private Player currentPlayer;
    private FarmCanvas game;
    /**
     * Last track requested while sound was on; -1 until then.
     */
    int currentTrack = -1;


    public SoundPlayer(FarmCanvas game) {
        this.game = game;
        this.loadPlayers();
    }

    public void playTrack(int track) {
        // Only tracks 0, 1, 2, 8 and 9 have players; any other number, or sound off, changes
        // nothing.
        if (GameState.soundSetting == 1 && (track < 3 || track >= 8 && track <= 9)) {
            this.currentTrack = track;

            try {
                if (this.currentPlayer != null) {
                    this.currentPlayer.stop();
                }

                this.currentPlayer = null;
                switch (track) {
                    case 0:
                        this.currentPlayer = this.player0;
                        break;
                    case 1:
                        this.currentPlayer = this.player1;
                        break;
                    case 2:
                        this.currentPlayer = this.player2;
                        break;
                    case 8:
                        this.currentPlayer = this.player8;
                        break;
                    case 9:
                        this.currentPlayer = this.player9;
                }

                // A player that failed to load is null here, and the exception is swallowed, so
                // that track stays silent.
                this.currentPlayer.start();
            } catch (Exception exception) {
            }

        }
    }

    private void loadPlayers() {
        try {
            // Any failure ends loading, leaving the players after it null.
            this.player0 = Manager.createPlayer(this.game.getClass().getResourceAsStream("/snd/0.mid"), "audio/midi");
            this.player1 = Manager.createPlayer(this.game.getClass().getResourceAsStream("/snd/1.mid"), "audio/midi");
            this.player2 = Manager.createPlayer(this.game.getClass().getResourceAsStream("/snd/2.mid"), "audio/midi");
            this.player8 = Manager.createPlayer(this.game.getClass().getResourceAsStream("/snd/8.mid"), "audio/midi");
            this.player9 = Manager.createPlayer(this.game.getClass().getResourceAsStream("/snd/9.mid"), "audio/midi");
            this.player0.realize();
            this.player1.realize();
            this.player2.realize();
            this.player8.realize();
            this.player9.realize();
        } catch (Exception exception) {
        }

    }
}
