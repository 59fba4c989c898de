/*
 * Both spinners list every constant of their enum, shown by its toString title, and
 * getSelectedItem hands back the constant itself. A click on Play sends the picks to GameActivity
 * as enum names; any other click opens SettingsActivity.
 */
package blink.games.fingerdance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Launcher: pick a song and a level, then Play starts a round; Settings opens the settings.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    private Spinner songs;
    private Spinner levels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        songs = (Spinner) findViewById(R.id.song);
        // The adapter keeps the Song constants, so the cast in onClick gets a Song, not its title.
        songs.setAdapter(new ArrayAdapter<Song>(this, android.R.layout.simple_spinner_item, Song.values()));
        levels = (Spinner) findViewById(R.id.level);
        levels.setAdapter(new ArrayAdapter<Difficulty>(this, android.R.layout.simple_spinner_item, Difficulty.values()));
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only Play and Settings get this listener, so every click that is not Play is Settings.
        if (v.getId() == R.id.play) {
            Intent intent = new Intent(this, GameActivity.class);
            // The extras carry name(), not the title, because GameActivity rebuilds each pick with
            // valueOf, which throws on a title such as Warm Up.
            intent.putExtra(GameActivity.SONG, ((Song) songs.getSelectedItem()).name());
            intent.putExtra(GameActivity.LEVEL, ((Difficulty) levels.getSelectedItem()).name());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
